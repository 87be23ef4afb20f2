// Stand-in for the Google Mobile Ads interstitial: a load always succeeds at once and a show
// closes at once, with the callbacks run on the calling thread; no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null)
            listener.onAdLoaded();
    }

    /**
     * Closes at once; the SDK shows a full-screen ad until the user closes it.
     */
    public void show() {
        loaded = false;
        if (listener != null)
            listener.onAdClosed();
    }

    public boolean isLoaded() {
        return loaded;
    }
}
