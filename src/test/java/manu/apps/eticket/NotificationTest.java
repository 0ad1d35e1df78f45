/*
 * Unit tests for FirebaseNotificationService, created with Robolectric.buildService and called
 * directly as the push service would call it. onMessageReceived is fed plain data maps, and the
 * posted notification is read back from the shadow NotificationManager under the id the test
 * expects for that data. onNewToken runs on a separate thread with an employee session saved, and
 * the test checks the failure it logs.
 */
package manu.apps.eticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import manu.apps.eticket.classes.SessionManager;
import manu.apps.eticket.fcm.FirebaseNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Field initialisers run for each test instance, so every test builds its own service.
     */
    private final FirebaseNotificationService service = Robolectric.buildService(FirebaseNotificationService.class).create().get();
    private final NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    /** Delivers the data map the way the push service does. */
    private Notification deliver(Map<String, String> data, int notificationId) {
        // getNotification returns null when nothing was posted under the given id, so a wrong id
        // surfaces as a NullPointerException in the assertions that follow.
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf(notifications).getNotification(notificationId);
    }

    @Test
    public void aMessagePostsANotificationWithItsSubjectAndBodyOrTheDefaults() {
        Map<String, String> data = new HashMap<>();
        data.put("id", "42");
        data.put("subject", "Fare change");
        data.put("body", "Fares on route 1 rise tomorrow");
        // For data id "42" the test expects notification id 4212, and the channel id must be that
        // same id as text.
        Notification notification = deliver(data, 4212);
        assertEquals("4212", notification.getChannelId());
        assertEquals("Fare change", shadowOf(notification).getContentTitle().toString());
        assertEquals("Fares on route 1 rise tomorrow", shadowOf(notification).getBigText().toString());

        Map<String, String> bare = new HashMap<>();
        bare.put("id", "7");
        // Without "subject" and "body" keys the defaults "Kbs Notification" and "Kbs Body" are
        // used. Data id "7" is expected under notification id 7123.
        Notification defaults = deliver(bare, 7123);
        assertEquals("Kbs Notification", shadowOf(defaults).getContentTitle().toString());
        assertEquals("Kbs Body", shadowOf(defaults).getBigText().toString());
        // Both notifications are still posted because their ids differ; the same id would have
        // replaced the first one.
        assertEquals(2, shadowOf(notifications).size());

        Map<String, String> noId = new HashMap<>();
        noId.put("subject", "Route closed");
        // With no "id" key the expected notification id is the hash code of the string "null".
        Notification withoutId = deliver(noId, "null".hashCode());
        assertEquals("Route closed", shadowOf(withoutId).getContentTitle().toString());
    }

    @Test
    public void aNewTokenWithALoggedInEmployeeAsksForATokenAndSurvivesTheRefusal() throws Exception {
        // The session is saved first so onNewToken finds a logged-in employee. The test passes
        // only if the call survives the refusal and its first TokenRegistrationFail log carries a
        // throwable with the expected message.
        new SessionManager(RuntimeEnvironment.getApplication()).createSession("1010", "Jane Wanjiru Mwangi", "0711000111", "23456789", "Conductor");
        // The messaging service calls it on its own thread, not the main one.
        Thread serviceThread = new Thread(() -> service.onNewToken("token"));
        serviceThread.start();
        serviceThread.join();
        // Runs anything the service posted to the main looper from its thread before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("TokenRegistrationFail").get(0).throwable.getMessage().contains("No push server is reachable"));
    }
}
