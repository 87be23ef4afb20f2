// Stand-in for the Appnext interstitial: a load always succeeds at once and a show closes at once,
// with the callbacks run on the calling thread; no ad network is reached.
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {

    private boolean loaded;
    private OnAdLoaded onAdLoaded;
    private OnAdClosed onAdClosed;

    /**
     * Both arguments are dropped here, while the Appnext SDK uses the placement id to request its
     * ad.
     */
    public Interstitial(Context context, String placementId) {
    }

    public void setCreativeType(String creativeType) {
    }

    public void setOnAdLoadedCallback(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void setOnAdClosedCallback(OnAdClosed onAdClosed) {
        this.onAdClosed = onAdClosed;
    }

    // Errors never happen here, so this callback is never called.
    public void setOnAdErrorCallback(OnAdError onAdError) {
    }

    public void loadAd() {
        loaded = true;
        if (onAdLoaded != null)
            onAdLoaded.adLoaded();
    }

    public void showAd() {
        loaded = false;
        if (onAdClosed != null)
            onAdClosed.onAdClosed();
    }

    public boolean isAdLoaded() {
        return loaded;
    }
}
