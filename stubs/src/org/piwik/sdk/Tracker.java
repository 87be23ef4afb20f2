// Replacement for the Piwik Android SDK's tracker (not served by any registry): each hit is an
// HTTP GET to the tracker URL with idsite, rec=1, url and action_name, sent in the background.
package org.piwik.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Tracker {

    public enum ExtraIdentifier {
        APK_CHECKSUM
    }

    private final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final String trackerUrl;
    private final int siteId;

    Tracker(Context context, String trackerUrl, int siteId) {
        this.context = context;
        this.trackerUrl = trackerUrl;
        this.siteId = siteId;
    }

    public void trackScreenView(String path, String title) {
        send("http://" + context.getPackageName() + path, title);
    }

    /**
     * Counts the app's download once per version code: the hit's url names the package and the
     * version code, and ends with the MD5 of the APK.
     */
    public void trackAppDownload(Context app, ExtraIdentifier extra) {
        int versionCode;
        try {
            versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences preferences = app.getSharedPreferences("piwik", Context.MODE_PRIVATE);
        if (preferences.getInt("downloaded", -1) == versionCode)
            return;
        preferences.edit().putInt("downloaded", versionCode).apply();
        send("http://" + app.getPackageName() + ":" + versionCode + "/" + md5(app.getPackageCodePath()), "application/downloaded");
    }

    private static String md5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                digest.update(buffer, 0, n);
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each hit goes out right away as one GET with only these four parameters; the Piwik SDK
     * queues hits, dispatches them in batches and adds visitor and session fields.
     */
    private void send(String url, String actionName) {
        HttpUrl hit = HttpUrl.get(trackerUrl).newBuilder()
                .addQueryParameter("idsite", String.valueOf(siteId))
                .addQueryParameter("rec", "1")
                .addQueryParameter("url", url)
                .addQueryParameter("action_name", actionName)
                .build();
        client.newCall(new Request.Builder().url(hit).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
