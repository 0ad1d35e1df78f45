/*
 * Turns each incoming Firebase data message into a high-priority system notification with a short
 * vibration. onMessageReceived hands the message's data map to setUpNotification. That method
 * takes the id, subject and body keys, registers a channel on Android 8 and later, starts the
 * vibration, then builds and posts the notification. onNewToken checks the employee and token
 * state through Config before passing the token on to the superclass.
 */
package manu.apps.eticket.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Map;

import manu.apps.eticket.R;
import manu.apps.eticket.classes.Config;

public class FirebaseNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Only the data payload is read, and a notification payload's title and body are not used.
        // An empty map falls through to the default title and body below.
        Map<String, String> notificationDataMap = remoteMessage.getData();
        setUpNotification(notificationDataMap);

    }

    @Override
    public void onNewToken(@NonNull String token) {

        if (new Config().doesEmployeeExist(getApplicationContext()) && !new Config().tokenInstanceState()){
            new Config().tokenInstanceState();
        }
        super.onNewToken(token);
    }

    //Method to setup notification
    private void setUpNotification(Map<String, String> notificationDataMap) {
        // The id is padded with "1234" and cut to four characters, and it serves as both channel
        // id and notification id. "42" gives "4212" and "123456" gives "1234", so messages sharing
        // a four-character prefix replace each other. One that isn't digits, such as the "null"
        // of a message without an id, is notified under its hash code.
        String kbsChannelId = (notificationDataMap.get("id") + "1234").substring(0, 4);

        String notificationTitle = notificationDataMap.get("subject");
        String notificationBody = notificationDataMap.get("body");

        if (notificationTitle == null) {
            notificationTitle = "Kbs Notification";
        }

        if (notificationBody == null) {
            notificationBody = "Kbs Body";
        }

        //Here we print the notificationDataMap
        System.out.print("NotificationHashmap" + Collections.singletonList(notificationDataMap));
        // Log.wtf writes at assert level; the whole map is also printed to standard output and
        // then logged entry by entry below.
        Log.wtf("NotificationBody", notificationBody);
        Log.wtf("NotificationTitle", notificationTitle);


        //Here we log every entry of the notificationDataMap
        for (Map.Entry<String, String> entry : notificationDataMap.entrySet()) {
            Log.wtf("NotificationMap", entry.getKey() + ": " + entry.getValue());
        }

        //Here we set up the channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the title and described by the body. Creating it again
            // under an existing id updates that channel's name and description, while the high
            // importance applies only when the channel is first made.
            NotificationChannel channel = new NotificationChannel(kbsChannelId, notificationTitle, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(notificationBody);
            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        // On Android 8 and later the channel decides sound, lights and importance, so setSound,
        // setLights and setPriority take effect only on older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), kbsChannelId)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_info))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(notificationTitle)
                .setTicker(notificationTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationBody))
                .setAutoCancel(true)
                .setLights(Color.GREEN, 500, 500)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        }

        vibration();

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(getApplicationContext());
        managerCompat.notify(TextUtils.isDigitsOnly(kbsChannelId) ? Integer.parseInt(kbsChannelId) : kbsChannelId.hashCode(), notificationBuilder.build());
    }

    private void vibration() {
        Vibrator v = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        // Timings are in milliseconds: no delay, 300 on, 300 off. Repeat index 0 loops the whole
        // pattern, so before the cancel at 1000 ms it gives two pulses, at 0 to 300 and 600 to
        // 900.
        long[] pattern = {0, 300, 300};

        if (v.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                v.vibrate(VibrationEffect.createWaveform(pattern, 0));
            } else {
                //deprecated in API 26
                v.vibrate(pattern, 0);
            }
        }

        // Stop the repeating vibration after one second
        Handler handler = new Handler(Looper.getMainLooper());
        // The main looper is used because onMessageReceived runs on a worker thread that may not
        // have a looper of its own.
        handler.postDelayed(v::cancel, 1000);
    }
}
