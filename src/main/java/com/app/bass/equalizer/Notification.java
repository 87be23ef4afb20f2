/*
 * Posts and removes the app's ongoing notification, which reopens MainActivity when tapped. Both
 * methods use notification id 0, so closeNotification() cancels what showNotification() posted.
 */
package com.app.bass.equalizer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class Notification {

    Context context;

    public Notification(Context context)
    {
        this.context = context;
    }

    public void showNotification(){
        Intent viewIntent = new Intent(context,MainActivity.class);
        // Uses request code 0 and no flags; tapping the notification starts MainActivity through
        // this intent.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context,0,viewIntent,0);
        // Marked ongoing, so the user cannot swipe it away; it stays until closeNotification()
        // runs.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Bass Equalizer")
                .setContentText("Open the Equalizer")
                .setContentIntent(viewPendingIntent)
                .setOngoing(true);
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        notificationManager.notify(0, mBuilder.build());
    }

    public void closeNotification()
    {
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        notificationManager.cancel(0);
    }

}
