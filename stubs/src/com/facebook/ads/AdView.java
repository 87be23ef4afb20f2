// Stand-in for the Facebook Audience Network banner: once loaded it shows its placement id as
// text and reports the load; no ad network is reached.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView implements Ad {

    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports success at once; the SDK fetches an ad over the network first.
     */
    public void loadAd() {
        setText(placementId);
        if (listener != null)
            listener.onAdLoaded(this);
    }
}
