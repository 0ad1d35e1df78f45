package manu.apps.eticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @Test
    public void startShowsTheLoginFullScreenAndAsksForTheLatestVersion() {
        MainActivity activity = AppHost.launch().get();

        assertFalse(activity.getSupportActionBar().isShowing());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        AppHost.waitUntil("the version answer", () -> ShadowLog.getLogsForTag("DataAvailabilityStatus").stream().anyMatch(l -> l.msg.contains("true")));
        AppHost.waitUntil("the topic outcome", () -> !ShadowLog.getLogsForTag("NotificationSuccessStatus").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("NotificationSuccessStatus").get(0).msg.contains("Failed"));
    }
}
