/*
 * Robolectric tests that drive MainActivity after AppHost.prepareGranted, mostly once
 * AppHost.login has run, and check the drawer and back-press handling, the app-details dialog,
 * both outcomes of logout and the screen shown before login. Each test launches its own activity.
 * Checks are made through the views, the latest toast or dialog, WorkManager's work under the sync
 * tag, and Config's stored employee number. Where navigation or animation must finish first, the
 * test idles the main looper or draws frames before it asserts.
 */
package manu.apps.eticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.work.WorkManager;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.database.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs before every test, so each one starts from the state AppHost.prepareGranted sets up;
     * the server it returns is not needed by these tests.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.prepareGranted();
    }

    /**
     * Three behaviours run in one sequence. Back closes an open drawer without finishing the
     * activity. A second back press within two seconds of the exit toast finishes it. Finally each
     * drawer menu entry navigates to its screen.
     */
    @Test
    public void backClosesTheDrawerAndExitsOnASecondPressWithinTwoSecondsAndTheDrawerOpensEveryScreen() throws Exception {
        MainActivity activity = AppHost.launch().get();
        NavController navController = AppHost.login(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        TextView header = navigationView.getHeaderView(0).findViewById(R.id.tv_nav_header_full_name);
        // The header shows the full name of the employee whose session AppHost.login created.
        assertEquals("Jane Wanjiru Mwangi", header.getText().toString());

        drawer.openDrawer(GravityCompat.START, false);
        // The drawer opens without animation, and the looper is idled so the open state settles
        // before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        activity.onBackPressed();
        // Drawing frames lets the drawer's close animation run to its end; until then isDrawerOpen
        // could still report it open.
        AppHost.drawFrames(activity, 60);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, the first press does not finish the activity; it only shows the
        // toast and starts the two-second window.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // The looper clock moves 3 s and real time 2.1 s, so the window has lapsed on both clocks
        // and the press below counts as a new first press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press falls inside the window opened by the press just above it, so the activity
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The drawer is reopened on every pass so each selection starts from the same open state;
        // performIdentifierAction fires the menu item as a tap would, and idling lets the
        // navigation complete before the destination is compared.
        for (int screen : new int[]{R.id.nav_trips_end_of_day_fragment, R.id.nav_refund_fragment, R.id.nav_expenses_fragment,
                R.id.nav_mpesa_transactions_fragment, R.id.nav_revenue_return_fragment, R.id.nav_ticketing_fragment}) {
            drawer.openDrawer(GravityCompat.START, false);
            navigationView.getMenu().performIdentifierAction(screen, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screen, navController.getCurrentDestination().getId());
        }
    }

    @Test
    public void appDetailsShowTheVersionDeviceIdAndSerial() {
        MainActivity activity = AppHost.launch().get();
        AppHost.login(activity);

        // Options-menu item 4 opens the app details. Only the start of the message is compared, so
        // whatever follows "Serial No: " is not checked; the message itself is the failure text.
        shadowOf(activity).clickMenuItem(4);
        String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(details, details.startsWith("App Version Name: 1.0.9\nApp Version Code: 9\nImeiNo: " + AppHost.IMEI + "\nSerial No: "));
    }

    @Test
    public void logoutIsRefusedWithUnsyncedTicketsAndItsSyncSchedulesTheWork() throws Exception {
        MainActivity activity = AppHost.launch().get();
        AppHost.login(activity);
        Payment payment = new Payment();
        payment.setTicketId("KB00001");
        AppDatabase.getDatabaseInstance(activity).appDao().insertPayment(payment);

        shadowOf(activity).clickMenuItem(3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("We still have tickets not yet synced", ((TextView) dialog.findViewById(R.id.tv_error_exception_dialog_message)).getText().toString());
        dialog.findViewById(R.id.btn_error_exception_retry).performClick();
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosByTag("postTicketPaymentOneTimeRequest").get().size());
        assertEquals("1010", Config.returnEmployeeNo(activity));
    }

    /**
     * With no unsynced payments, logout goes back to the login destination, clears the stored
     * employee number to null and hides the action bar.
     */
    @Test
    public void logoutClearsTheSessionsAndReturnsToLogin() {
        MainActivity activity = AppHost.launch().get();
        NavController navController = AppHost.login(activity);

        shadowOf(activity).clickMenuItem(3);
        // Idling runs the pending navigation so the current destination is the new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_login_fragment, navController.getCurrentDestination().getId());
        assertNull(Config.returnEmployeeNo(activity));
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    /**
     * Before any login the action bar is hidden and the drawer is locked closed. The test then
     * waits for a DataAvailabilityStatus log containing "true" and for the first
     * NotificationSuccessStatus log. In this environment that log is expected to report a failed
     * topic subscription.
     */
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
