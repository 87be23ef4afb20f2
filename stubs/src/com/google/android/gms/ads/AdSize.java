// Stand-in for the Google Mobile Ads SDK: the banner size MainActivity asks for.
package com.google.android.gms.ads;

public enum AdSize {
    SMART_BANNER
}
