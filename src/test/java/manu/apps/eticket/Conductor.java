/*
 * Drives the ticketing screen through a real conductor's day, from taps and typed text only, so
 * that tests can reach a sale. startDay fills and submits the start-of-day dialog. startTrip goes
 * on from that result to the trip dialog, so a trip always begins with a new day. sell taps a fare
 * in the grid and fills the payment sheet, and payByMpesa completes the phone dialog that Proceed
 * opened. unsynced and runScheduledWork let a test check what has not yet reached the backend.
 */
package manu.apps.eticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import manu.apps.eticket.classes.DayManager;
import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.classes.TripManager;
import manu.apps.eticket.database.AppDatabase;

import org.robolectric.shadows.ShadowToast;

/** The conductor's steps on the ticketing screen, as the tests take them. */
final class Conductor {

    private Conductor() {
    }

    static Dialog startDay(MainActivity activity) {
        Dialog day = AppHost.dialogWith(R.id.btn_start_end_of_day);
        ((TextView) day.findViewById(R.id.et_fleet_no)).setText("KBX 123A");
        ((TextView) day.findViewById(R.id.actv_driver_no)).setText("D77");
        ((TextView) day.findViewById(R.id.et_odometer_reading)).setText("10500");
        day.findViewById(R.id.btn_start_end_of_day).performClick();
        // The dialog confirming the started day is returned, and its retry button is what moves on
        // to the trip dialog.
        Dialog done = AppHost.dialogWith(R.id.tv_error_exception_dialog_message);
        // The dialog can appear before the day is saved, so the test also waits until DayManager
        // reports a started day.
        AppHost.waitUntil("the start of day", () -> new DayManager(activity).checkPreference());
        return done;
    }

    static void startTrip(MainActivity activity) {
        // Tapping the confirmation's button is what opens the trip dialog, so this call must come
        // before the trip dialog is looked up.
        startDay(activity).findViewById(R.id.btn_error_exception_retry).performClick();
        Dialog trip = AppHost.dialogWith(R.id.btn_start_end_trip);
        // Route, then from, then to: the stage pickers are filled in with a route's stages only
        // after that route is picked.
        AppHost.pick(trip.findViewById(R.id.actv_route), "Town - Rongai");
        AppHost.pick(trip.findViewById(R.id.actv_location_from), "Town");
        AppHost.pick(trip.findViewById(R.id.actv_location_to), "Rongai");
        trip.findViewById(R.id.btn_start_end_trip).performClick();
        AppHost.waitUntil("the start of trip", () -> new TripManager(activity).checkPreference());
        // Closes the dialog shown after the trip starts, so the fare grid can be tapped.
        AppHost.dialogWith(R.id.btn_dismissible_dialog).findViewById(R.id.btn_dismissible_dialog).performClick();
    }

    /** Taps the fare, fills the payment sheet and taps Proceed. */
    static void sell(MainActivity activity, String fare, String from, String to, String option, String passengers) {
        RecyclerView grid = activity.findViewById(R.id.rv_ticketing);
        AppHost.waitUntil("the fare grid", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        // Two drawn frames let the RecyclerView lay out its children. Before layout, getChildCount
        // is 0 and the loop below would tap nothing.
        AppHost.drawFrames(activity, 2);
        // Only children that are laid out are searched, and each one showing the fare is tapped. A
        // fare that is off screen is never found, and one shown twice is tapped twice.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView amount = grid.getChildAt(i).findViewById(R.id.tv_amount);
            if (amount.getText().toString().equals(fare)) {
                grid.getChildAt(i).findViewById(R.id.cv_ticket).performClick();
            }
        }
        // A null argument leaves that picker as the screen set it, so a test can check what the
        // app does with an unpicked field.
        if (from != null) {
            AppHost.pick(activity.findViewById(R.id.actv_stage_from), from);
        }
        if (to != null) {
            AppHost.pick(activity.findViewById(R.id.actv_stage_to), to);
        }
        if (option != null) {
            AppHost.pick(activity.findViewById(R.id.actv_payment_options), option);
        }
        ((TextView) activity.findViewById(R.id.et_no_of_pax)).setText(passengers);
        activity.findViewById(R.id.btn_proceed).performClick();
    }

    /** Pays by M-Pesa in the phone dialog that Proceed opened: STK push, then Verify. */
    static void payByMpesa(String phoneNo) {
        Dialog phone = AppHost.dialogWith(R.id.btn_verify);
        ((TextView) phone.findViewById(R.id.et_mpesa_phone_number)).setText(phoneNo);
        // Cleared so that a toast from earlier in the test can't satisfy the wait for the STK
        // push.
        ShadowToast.reset();
        phone.findViewById(R.id.btn_send_stk).performClick();
        AppHost.waitUntil("the STK push", () -> "Stk Push Sent".equals(ShadowToast.getTextOfLatestToast()));
        // Verify is tapped only after the push toast, because verification looks up the payment
        // the push started.
        phone.findViewById(R.id.btn_verify).performClick();
    }

    static List<Payment> unsynced(MainActivity activity) {
        // Reads the database directly, so a test sees the payments stored on the device and still
        // marked unsynced.
        return AppDatabase.getDatabaseInstance(activity).appDao().getAllNonSyncedPaymentsList();
    }

    /** Lets the scheduled work come due: WorkManager reads the wall clock, the looper its own. */
    static void runScheduledWork() throws Exception {
        // 20 rounds of 100 ms advance the wall clock and the looper clock by about 2 seconds each.
        // WorkManager reads the first and the UI the second, so both must move.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
