// Stand-in for the Appnext SDK callback of the same name; no ad network is reached.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
