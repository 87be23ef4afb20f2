// Stand-in for the Facebook Audience Network SDK: what every ad is; no ad network is reached.
package com.facebook.ads;

/**
 * Empty here, while the SDK's Ad declares methods such as loadAd and destroy.
 */
public interface Ad {
}
