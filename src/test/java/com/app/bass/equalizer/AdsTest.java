/*
 * Starts the app with different status-server replies and checks three things: which interstitial
 * network loads, what fills the banner slot, and how an action given to MainActivity.show relates
 * to the next ad load. Each test uses StartedApp: start sets the reply and waits for the
 * activity's HTTP calls, field reads private fields by reflection, and touch drives a bar. The
 * last test checks that the tracker counts a download only when the version code changes.
 */
package com.app.bass.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What each status reply puts where, the interstitial gate of each network, and the tracker. */
public class AdsTest extends StartedApp {

    private ViewGroup slot() {
        return activity.findViewById(R.id.adlayout);
    }

    /** Runs an action through the gate as a new interval starts: was the ad loaded when it ran? */
    private boolean loadedWhenTheActionRuns(BooleanSupplier adLoaded) {
        // showad is forced true by reflection, standing for a new interval. The list records each
        // run of the action, and the size check proves show ran it exactly once before returning.
        ReflectionHelpers.setField(activity, "showad", true);
        List<Boolean> loaded = new ArrayList<>();
        MainActivity.show(() -> loaded.add(adLoaded.getAsBoolean()));
        assertEquals(1, loaded.size());
        return loaded.get(0);
    }

    @Test
    public void admobInterstitialWithIShowsOnLoadAndNoBaLeavesTheBannerUnset() throws Exception {
        start("{intersitial:{type:'admob',id:'in-admob',i:1}}");
        assertFalse(this.<Boolean>field("showad"));
        assertTrue(this.<com.google.android.gms.ads.InterstitialAd>field("intersitialAdmob").isLoaded());
        assertEquals(0, slot().getChildCount());
        // A touch 50 pixels above the track pins the knob at its top, and include7 drives band 0,
        // so its level goes to 1500: the app still works with no banner.
        touch(R.id.include7, -50);
        assertEquals(1500, equalizer().getBandLevel((short) 0));
    }

    @Test
    public void facebookInterstitialFallsBackToTheAlternativeAndFillsTheBanner() throws Exception {
        start("{intersitial:{type:'facebook',id:'in-fb',alternative:{type:'admob',id:'in-alt'}},ba:{type:'facebook'}}");
        com.facebook.ads.InterstitialAd ad = field("facebookad");
        assertFalse(this.<Boolean>field("showad"));
        assertEquals("in-alt", ReflectionHelpers.getField(field("intersitialAdmob"), "adUnitId"));
        assertEquals(com.facebook.ads.AdView.class, slot().getChildAt(0).getClass());
        // The banner is the Facebook view, and its text is the interstitial's Facebook id, since
        // the reply's ba carries no id of its own.
        assertEquals("in-fb", ((TextView) slot().getChildAt(0)).getText().toString());
        // The action runs while the ad is not loaded, and the ad is loaded again once show
        // returns.
        assertFalse(loadedWhenTheActionRuns(ad::isAdLoaded));
        assertTrue(ad.isAdLoaded());
    }

    @Test
    public void appnextInterstitialShowsOnLoadAndHoldsTheNextIntervalsAction() throws Exception {
        start("{intersitial:{type:'appnext',id:'in-appnext'},ba:{type:'admob',id:'ba-admob'}}");
        com.appnext.ads.interstitial.Interstitial ad = field("intersitial");
        assertFalse(this.<Boolean>field("showad"));
        assertEquals("ba-admob", ((TextView) slot().getChildAt(0)).getText().toString());
        assertFalse(loadedWhenTheActionRuns(ad::isAdLoaded));
        assertTrue(ad.isAdLoaded());
    }

    @Test
    public void facebookInterstitialWithoutAlternativeLeavesTheBannerUnset() throws Exception {
        start("{intersitial:{type:'facebook',id:'in-fb'},ba:{type:'admob',id:'ba-admob'}}");
        assertTrue(this.<com.facebook.ads.InterstitialAd>field("facebookad").isAdLoaded());
        assertNull(field("intersitialAdmob"));
        assertEquals(0, slot().getChildCount());
    }

    @Test
    public void appRunsOnWithTheServerDown() throws Exception {
        // With the server gone, the status call gets no reply, the app starts with no ads, and a
        // touch below the track still sets band 0 to -1500. startServer in finally brings up a
        // fresh server for later tests of the class.
        server.shutdown();
        try {
            start("{}");
            assertEquals(0, slot().getChildCount());
            touch(R.id.include7, 1000);
            assertEquals(-1500, equalizer().getBandLevel((short) 0));
        } finally {
            startServer();
        }
    }

    @Test
    public void downloadIsCountedOncePerAppVersion() throws Exception {
        start("{}");
        request("/w/piwik.php?idsite=19&rec=1&url=http%3A%2F%2Fcom.app.bass.equalizer%3A1%2F");
        awaitTracker();
        int requests = server.getRequestCount();
        Application app = (Application) RuntimeEnvironment.getApplication();
        // A second onCreate with the same version code must send no tracker request, so the count
        // stays the same.
        app.onCreate();
        awaitTracker();
        assertEquals(requests, server.getRequestCount());
        // Raising the version code in Robolectric's package manager makes the next onCreate count
        // a download again, with :2 in its url.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        app.onCreate();
        request("/w/piwik.php?idsite=19&rec=1&url=http%3A%2F%2Fcom.app.bass.equalizer%3A2%2F");
    }
}
