/*
 * Stands for Firebase Cloud Messaging's FirebaseMessagingService, a service these machines cannot
 * reach: a plain Service whose subclass gets onNewToken/onMessageReceived. Nothing delivers messages
 * by itself; a caller hands one to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
