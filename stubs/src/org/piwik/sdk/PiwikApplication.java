// Replacement for the Piwik Android SDK's application base (not served by any registry): it makes
// the app's one Tracker from getTrackerUrl() and getSiteId().
package org.piwik.sdk;

import android.app.Application;

public abstract class PiwikApplication extends Application {

    private Tracker tracker;

    public abstract String getTrackerUrl();

    public abstract Integer getSiteId();

    public synchronized Tracker getTracker() {
        if (tracker == null)
            tracker = new Tracker(this, getTrackerUrl(), getSiteId());
        return tracker;
    }
}
