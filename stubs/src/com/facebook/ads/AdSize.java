// Stand-in for the Facebook Audience Network SDK: the banner size MainActivity asks for.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
