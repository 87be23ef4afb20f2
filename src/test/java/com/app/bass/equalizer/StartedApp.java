/*
 * The shared base of AdsTest, ControlsTest and JobsTest. One MockWebServer per class answers the
 * status path with the reply the current test set, and every other path with 204. start builds
 * MainActivity and blocks until the activity's client has no running calls. The @After hook waits
 * for the Application's tracker client and drains the recorded requests, so request in the next
 * test sees only that test's own requests.
 */
package com.app.bass.equalizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the status and tracker servers on the address of the `server` setting,
 * the app started as the launcher starts it, and touches on its views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedApp {

    /** Started once for the class, so that it is there when each test's Application starts. */
    protected static MockWebServer server;
    /**
     * start writes this on the test thread and the server's dispatcher thread reads it, hence
     * volatile.
     */
    private static volatile String reply;
    protected MainActivity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        // Each call makes a new server, so a test that shut the old one down can start another on
        // the same port.
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Later than the interstitial timer's first tick, as a real server is.
                if (request.getPath().equals("/status.php"))
                    return new MockResponse().setBody(reply).setHeadersDelay(100, TimeUnit.MILLISECONDS);
                return new MockResponse().setResponseCode(204);
            }
        });
        // The port is the part after the colon of the server system property, and the server binds
        // to loopback only.
        server.start(InetAddress.getByName("127.0.0.1"), Integer.parseInt(System.getProperty("server").split(":")[1]));
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.shutdown();
    }

    /** Lets this test's tracker hits arrive, then drops every request of this test. */
    @After
    public void dropRequests() throws InterruptedException {
        // Once the tracker calls are done, zero-second takes empty whatever the server still holds
        // without waiting.
        awaitTracker();
        while (server.takeRequest(0, TimeUnit.SECONDS) != null) ;
    }

    protected static void awaitTracker() throws InterruptedException {
        awaitCalls(ReflectionHelpers.getField(Application.get(), "client"));
    }

    /** Waits until every call the client made has been answered and handled. */
    private static void awaitCalls(OkHttpClient client) throws InterruptedException {
        // Reaching zero running calls means no call is still executing. Work those calls posted to
        // the main looper is run by the idling in await.
        await(() -> client.dispatcher().runningCallsCount() == 0);
    }

    /** Starts MainActivity and waits until the status server's reply has been handled. */
    protected void start(String reply) throws InterruptedException {
        // Set before the activity is built, because the status request goes out during setup.
        StartedApp.reply = reply;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCalls(field("client"));
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds in all, idling the main looper each
        // round so posted work runs. A last idle and assert fail the test on a timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The first request to the path, of those the server has not handed out yet. */
    protected RecordedRequest request(String path) throws InterruptedException {
        // Waits up to five seconds for each request. Requests to other paths are taken and
        // discarded, and startsWith lets the path end in a query.
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; )
            if (request.getPath().startsWith(path))
                return request;
        throw new AssertionError("no request to " + path);
    }

    protected <T> T field(String name) {
        return ReflectionHelpers.getField(activity, name);
    }

    protected Equalizer equalizer() {
        return this.<EQ>field("equalizer").getEqualizer();
    }

    protected View line(int bar) {
        return activity.findViewById(bar).findViewById(R.id.line);
    }

    protected View knob(int bar) {
        return activity.findViewById(bar).findViewById(R.id.button);
    }

    /** The knob's lowest Y: the track's height less the knob's. */
    protected float end(int bar) {
        // For a 300-pixel track and a 60-pixel knob, end is 240 and the middle is 120.
        return line(bar).getHeight() - knob(bar).getHeight();
    }

    /** A touch on the bar's track at y, pressed and released there. */
    protected void touch(int bar, float y) {
        // Events go straight to the track view at x 10, so y is in track coordinates: -50 lies
        // above the track and 1000 below it, pinning the knob at an end.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            line(bar).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }
}
