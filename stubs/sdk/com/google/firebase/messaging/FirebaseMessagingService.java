// Stand-in for Firebase Cloud Messaging's service. Firebase delivers a message by calling
// onMessageReceived on the app's subclass; with no push server here, only a caller that plays
// the push service does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
