/*
 * Receives Firebase Cloud Messaging callbacks and turns a message's notification payload into a
 * system notification that opens SalPostActivity when tapped. onMessageReceived passes the body
 * and title to showNotification. On Android O and later, showNotification first registers the
 * "channel01" channel, then posts what buildNotification returns. Messages without a notification
 * payload produce nothing, and any exception while handling them is swallowed. A new token is only
 * logged, without its value.
 */
package com.callavex.women.salawar.photo.suit.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.salactivities.SalPostActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String body, String title) {

        NotificationManager mNotifyManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chanelName = getString(R.string.app_name);
            // Creating a channel whose id already exists does not add a second channel, so this
            // can run before every notification.
            NotificationChannel notificationChannel = new NotificationChannel("channel01", chanelName, NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }
        // The id is the current time in whole seconds, taken modulo Integer.MAX_VALUE so the int
        // cast stays non-negative. For example, 1,700,000,000,500 ms becomes 1,700,000,000, which
        // is under 2,147,483,647 and so is unchanged. Two notifications in the same second share
        // an id, and the later one replaces the earlier.
        long time = (System.currentTimeMillis() / 1000) % Integer.MAX_VALUE;
        if (mNotifyManager != null)
            mNotifyManager.notify((int) time, this.buildNotification(body, title));
    }

    private Notification buildNotification(String body, String title) {

        // FLAG_ONE_SHOT lets this pending intent be sent only once, so only the first tap opens
        // SalPostActivity through it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SalPostActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // The channel id must match the one created in showNotification, or the notification is
        // not shown on Android O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel01")
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(pendingIntent).setContentTitle(title)
                .setAutoCancel(true).setPriority(4)
                .setSmallIcon(R.mipmap.ic_launcher).setTicker(body)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channel01");
        }
        return builder.build();
    }

    @Override
    public void onNewToken(@NonNull String token) {
        if (!token.isEmpty()) {
            Log.d("FCMTOKEN", "onNewToken");
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        try {
            Log.d("onMessageReceived", "onMessageReceived: " + remoteMessage);
            if (remoteMessage.getNotification() != null) {
                showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
            }
        } catch (Exception e) {
            // Ignore unkown exceptions
        }
    }
}
