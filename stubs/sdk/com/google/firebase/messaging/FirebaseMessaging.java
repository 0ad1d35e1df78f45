// Stand-in for Firebase Cloud Messaging. No push server is reachable from here, so topic
// subscriptions and token requests complete unsuccessfully, with an exception that says so.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forException(new IOException("No push server is reachable: topic " + topic + " was not subscribed"));
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("No push server is reachable: no token was issued"));
    }
}
