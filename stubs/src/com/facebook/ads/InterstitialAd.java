// Stand-in for the Facebook Audience Network interstitial: a load always succeeds at once and a
// show is displayed and dismissed at once, with the callbacks run on the calling thread; no ad
// network is reached.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private boolean loaded;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null)
            listener.onAdLoaded(this);
    }

    /**
     * Displays and dismisses at once; the SDK opens a full-screen ad and dismisses it when the
     * user does.
     */
    public void show() {
        loaded = false;
        InterstitialAdListener shown = listener;
        if (shown != null) {
            shown.onInterstitialDisplayed(this);
            shown.onInterstitialDismissed(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }
}
