/*
 * Sets up analytics tracking for the app: on start it stores itself as the shared instance,
 * reports the app download keyed by the APK checksum, and points the tracker at a fixed server
 * path and site id.
 */
package com.app.bass.equalizer;

import org.piwik.sdk.PiwikApplication;
import org.piwik.sdk.Tracker;

public class Application extends PiwikApplication {

    private static Application appInstance;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() and the download report, so the static get() already
        // resolves to this instance when they run.
        Application.appInstance = this;
        super.onCreate();
        Application.get().trackAppDownload(this, Tracker.ExtraIdentifier.APK_CHECKSUM);
    }

    @Override
    public String getTrackerUrl() {
        // The host comes from the "server" system property when set, otherwise from the built-in
        // default.
        return "http://" + System.getProperty("server", "203.0.113.10") + "/w/piwik.php";
    }

    @Override
    public Integer getSiteId() {
        return 19;
    }

    public static Tracker get() {
        return appInstance.getTracker();
    }
}
