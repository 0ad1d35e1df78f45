/*
 * Robolectric tests of the conductor's working day. They cover start of day and start of trip with
 * their validations, cash and M-Pesa sales, printing on the MF919 and CS10 models, syncing
 * payments through WorkManager, and ending the trip and the day. Each test logs in, then drives
 * the screens and dialogs directly or through the Conductor helpers. Results are read from the
 * DAO's unsynced payments, from what the server recorded (days, trips, payments), from
 * WorkManager's work under the sync tag, and from the log tags the printers and worker write. Most
 * checks wait with AppHost.waitUntil because the result comes after the action.
 */
package manu.apps.eticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.textfield.TextInputLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.DayManager;
import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.classes.TripManager;
import manu.apps.eticket.database.AppDatabase;
import manu.apps.eticket.work_manager.TicketingWorkManager;
import masterapi.MasterApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TicketingTest {

    /**
     * Read for the days, trips and payments it recorded; failWith changes its next answers for the
     * STK, sync and error cases.
     */
    private MasterApiServer backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.prepareGranted();
    }

    private void login() {
        // A new activity is launched on every call, so a second login, as in the MF919/CS10 test,
        // replaces the field.
        activity = AppHost.launch().get();
        AppHost.login(activity);
    }

    private Dialog startDay() {
        return Conductor.startDay(activity);
    }

    private void startTrip() {
        Conductor.startTrip(activity);
    }

    private void sell(String fare, String from, String to, String option, String passengers) {
        Conductor.sell(activity, fare, from, to, option, passengers);
    }

    private List<Payment> unsynced() {
        return Conductor.unsynced(activity);
    }

    private List<String> ticketIds(List<Payment> payments) {
        // Ids are sorted so comparisons do not depend on the order the DAO returns rows in.
        return payments.stream().map(Payment::getTicketId).sorted().collect(Collectors.toList());
    }

    @Test
    public void startOfDayAsksForFleetDriverAndOdometerInOrderThenStoresTheDayAndGoesOnToTheTrip() {
        login();
        Dialog day = AppHost.dialogWith(R.id.btn_start_end_of_day);
        day.findViewById(R.id.btn_start_end_of_day).performClick();
        assertEquals("Fleet Number is required", ((TextInputLayout) day.findViewById(R.id.til_fleet_no)).getError());
        ((TextView) day.findViewById(R.id.et_fleet_no)).setText("KBX 123A");
        day.findViewById(R.id.btn_start_end_of_day).performClick();
        assertEquals("Select or enter driver no", ((TextInputLayout) day.findViewById(R.id.til_driver_no)).getError());
        ((TextView) day.findViewById(R.id.actv_driver_no)).setText("D77");
        day.findViewById(R.id.btn_start_end_of_day).performClick();
        assertEquals("Odometer reading is required", ((TextInputLayout) day.findViewById(R.id.til_odometer_reading)).getError());

        Dialog done = startDay();
        assertEquals("Start of day post is successful", AppHost.text(done, R.id.tv_error_exception_dialog_message));
        assertEquals(backend.days().get(0).get("dayId").getAsString(), new Config().returnDayId(activity));
        assertEquals("KBX 123A", new Config().returnFleetNo(activity));
        done.findViewById(R.id.btn_error_exception_retry).performClick();
        assertEquals("Enter the details below to start your trip",
                AppHost.text(AppHost.dialogWith(R.id.btn_start_end_trip), R.id.tv_start_end_of_trip_title));
    }

    @Test
    public void startTripNeedsRouteAndLocationsThenStoresTheTripAndIsRefusedWhileItIsActive() {
        login();
        startDay().findViewById(R.id.btn_error_exception_retry).performClick();
        Dialog trip = AppHost.dialogWith(R.id.btn_start_end_trip);
        trip.findViewById(R.id.btn_start_end_trip).performClick();
        assertEquals("Route has not been selected", ((TextInputLayout) trip.findViewById(R.id.til_route)).getError());
        AppHost.pick(trip.findViewById(R.id.actv_route), "Town - Rongai");
        trip.findViewById(R.id.btn_start_end_trip).performClick();
        assertEquals("Location from has not been selected", ((TextInputLayout) trip.findViewById(R.id.til_location_from)).getError());
        AppHost.pick(trip.findViewById(R.id.actv_location_from), "Town");
        trip.findViewById(R.id.btn_start_end_trip).performClick();
        assertEquals("Location to has not been selected", ((TextInputLayout) trip.findViewById(R.id.til_location_to)).getError());
        AppHost.pick(trip.findViewById(R.id.actv_location_to), "Rongai");
        trip.findViewById(R.id.btn_start_end_trip).performClick();

        AppHost.waitUntil("the start of trip", () -> new TripManager(activity).checkPreference());
        assertEquals(backend.trips().get(0).get("tripId").getAsString(), new Config().returnTripId(activity));
        assertEquals("1", new Config().returnRouteId(activity));
        AutoCompleteTextView saleStages = activity.findViewById(R.id.actv_stage_from);
        AppHost.waitUntil("the sale's stages", () -> saleStages.getAdapter() != null && saleStages.getAdapter().getCount() == 3);

        shadowOf(activity).clickMenuItem(0);
        assertEquals("You must end your trip", AppHost.text(AppHost.dialogWith(R.id.tv_error_exception_dialog_message), R.id.tv_error_exception_dialog_message));
    }

    @Test
    public void cashSaleInsertsOnePaymentAPassengerWithConsecutiveIdsAndSchedulesTheSync() throws Exception {
        login();
        startTrip();
        sell("50Kes", "Town", "Rongai", "Cash", "3");

        AppHost.waitUntil("three payments", () -> unsynced().size() == 3);
        assertEquals(List.of("KB00001", "KB00002", "KB00003"), ticketIds(unsynced()));
        Payment payment = unsynced().get(0);
        assertEquals("50", payment.getTicketAmount());
        assertEquals("Cash", payment.getPaymentOption());
        assertEquals("1", payment.getStageFromId());
        assertEquals("3", payment.getStageToId());
        assertEquals(new Config().returnTripId(activity), payment.getTripId());
        assertEquals("KB00003", Config.returnLastTicketId(activity));
        assertFalse(WorkManager.getInstance(activity).getWorkInfosByTag("postTicketPaymentOneTimeRequest").get().isEmpty());
    }

    @Test
    public void proceedChecksStageFromStageToThatTheyDifferAndThePaymentOptionInThatOrder() {
        login();
        startTrip();
        sell("50Kes", null, null, null, "1");
        TextInputLayout from = activity.findViewById(R.id.til_stage_from);
        TextInputLayout to = activity.findViewById(R.id.til_stage_to);
        assertEquals("Stage from has not been selected", from.getError());
        AppHost.pick(activity.findViewById(R.id.actv_stage_from), "Town");
        activity.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Stage to has not been selected", to.getError());
        AppHost.pick(activity.findViewById(R.id.actv_stage_to), "Town");
        activity.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Stage from is same as stage to", from.getError());
        assertEquals("Stage from is same as stage to", to.getError());
        AppHost.pick(activity.findViewById(R.id.actv_stage_to), "Rongai");
        activity.findViewById(R.id.btn_proceed).performClick();
        assertEquals("Payment option has not been selected", ((TextInputLayout) activity.findViewById(R.id.til_payment_options)).getError());
        assertTrue(unsynced().isEmpty());
    }

    @Test
    public void passengerCountStaysWithinItsBoundsAndTheAmountFollowsIt() {
        login();
        startTrip();
        sell("50Kes", null, null, null, "1");
        TextView passengers = activity.findViewById(R.id.et_no_of_pax);
        TextView amount = activity.findViewById(R.id.tv_payment_amount_for);
        assertEquals("Payment for Ksh 50", amount.getText().toString());
        activity.findViewById(R.id.btn_increment).performClick();
        assertEquals("2", passengers.getText().toString());
        assertEquals("Payment for Ksh 100", amount.getText().toString());
        activity.findViewById(R.id.btn_decrement).performClick();
        activity.findViewById(R.id.btn_decrement).performClick();
        assertEquals("1", passengers.getText().toString());
        passengers.setText("0");
        assertEquals("1", passengers.getText().toString());
        passengers.setText("500");
        assertEquals("201", passengers.getText().toString());
        assertEquals("Payment for Ksh 10,050", amount.getText().toString());
        passengers.setText("200");
        activity.findViewById(R.id.btn_increment).performClick();
        assertEquals("200", passengers.getText().toString());
    }

    @Test
    public void mf919AndCs10TerminalsPrintOneTicketAPassenger() {
        ShadowBuild.setModel("MF919");
        login();
        startTrip();
        sell("80Kes", "Town", "Rongai", "Cash", "2");
        AppHost.waitUntil("the MF919 print job", () -> !ShadowLog.getLogsForTag("MF919Printer").isEmpty());
        String job = ShadowLog.getLogsForTag("MF919Printer").get(0).msg;
        assertTrue(job, job.contains("Fleet No: KBX 123A\nTicket Id: KB00001\n") && job.contains("Ticket Id: KB00002\n"));
        assertTrue(job, job.contains("Stage From: Town\nStage To: Rongai\nPayment Option: Cash\nPayment Amount: 80.0\n"));
        assertTrue(job, job.contains("Posted By: Jane\n"));

        // The app is opened again on a CS10: the login restores the day and the trip from the
        // server, whose last ticket id is behind the unsynced ones, so ids already held are skipped.
        ShadowBuild.setModel("CS10");
        login();
        sell("80Kes", "Town", "Rongai", "Cash", "2");
        AppHost.waitUntil("two CS10 tickets", () -> cs10Tickets().size() == 2);
        assertTrue(cs10Tickets().get(0), cs10Tickets().get(0).contains("Fleet No: KBX 123A\nTicket Id: KB00003\n"));
        assertTrue(cs10Tickets().get(1), cs10Tickets().get(1).contains("Ticket Id: KB00004\n"));
        assertTrue(cs10Tickets().get(1), cs10Tickets().get(1).contains("Payment Amount: 80.0\n"));
    }

    /**
     * Keeps only the PosApiHelper messages that contain a ticket id, so each entry is one printed
     * ticket.
     */
    private List<String> cs10Tickets() {
        return ShadowLog.getLogsForTag("PosApiHelper").stream().map(l -> l.msg).filter(m -> m.contains("Ticket Id")).collect(Collectors.toList());
    }

    /** The customer pays on their phone, which the STK push stands in for. */
    private static void customerPays(String phoneNo, String amount) throws Exception {
        // Posts a form-encoded body to the STK endpoint; the "+" is the form encoding of the space
        // in the fleet number, and only a 200 answer lets the test go on.
        HttpURLConnection push = (HttpURLConnection) new URL(Config.STK_PUSH).openConnection();
        push.setDoOutput(true);
        push.getOutputStream().write(("fleetNo=KBX+123A&phoneNo=" + phoneNo + "&amount=" + amount).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, push.getResponseCode());
    }

    @Test
    public void mpesaSaleVerifiesThePaymentRecordsItWithPhoneAndCodeAndPrintsThePhoneMasked() {
        ShadowBuild.setModel("MF919");
        login();
        startTrip();
        sell("50Kes", "Town", "Rongai", "Mpesa", "2");
        Dialog phone = AppHost.dialogWith(R.id.btn_verify);
        phone.findViewById(R.id.btn_verify).performClick();
        assertEquals("Mpesa phone number is required", ((TextInputLayout) phone.findViewById(R.id.til_phone_number)).getError());
        Conductor.payByMpesa("0712345678");

        AppHost.waitUntil("two M-Pesa payments", () -> unsynced().size() == 2);
        assertEquals(List.of("KB00001", "KB00002"), ticketIds(unsynced()));
        assertEquals("0712345678", unsynced().get(0).getMpesaPhoneNo());
        assertEquals("MP00000003", unsynced().get(0).getMpesaTransactionCode());
        assertEquals("Mpesa", unsynced().get(0).getPaymentOption());
        AppHost.waitUntil("the MF919 print job", () -> !ShadowLog.getLogsForTag("MF919Printer").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("MF919Printer").get(0).msg.contains("Mpesa phone no: 07*****678\n"));
    }

    @Test
    public void unverifiedMpesaShowsTheServersAnswerAndRetryRepeatsTheVerification() throws Exception {
        login();
        startTrip();
        sell("50Kes", "Town", "Rongai", "Mpesa", "1");
        Dialog phone = AppHost.dialogWith(R.id.btn_verify);
        ((TextView) phone.findViewById(R.id.et_mpesa_phone_number)).setText("0722333444");
        phone.findViewById(R.id.btn_verify).performClick();
        Dialog error = AppHost.dialogWith(R.id.tv_error_exception_dialog_message);
        AppHost.waitUntil("the answer", () -> AppHost.text(error, R.id.tv_error_exception_dialog_message).startsWith("No unverified"));
        assertEquals("No unverified M-Pesa payment of 50 from 0722333444", AppHost.text(error, R.id.tv_error_exception_dialog_message));
        assertTrue(unsynced().isEmpty());

        customerPays("0722333444", "50");
        error.findViewById(R.id.btn_error_exception_retry).performClick();
        AppHost.waitUntil("the verified payment", () -> unsynced().size() == 1);
        assertEquals("0722333444", unsynced().get(0).getMpesaPhoneNo());
    }

    @Test
    public void syncPostsTheUnsyncedPaymentsAndMarksThemSynced() throws Exception {
        login();
        startTrip();
        sell("50Kes", "Town", "Rongai", "Cash", "3");
        AppHost.waitUntil("three payments", () -> unsynced().size() == 3);

        runScheduledWork();
        AppHost.waitUntil("the sync", () -> unsynced().isEmpty());
        assertEquals(List.of("KB00001", "KB00002", "KB00003"),
                backend.payments().stream().map(p -> p.get("ticketId").getAsString()).sorted().collect(Collectors.toList()));
    }

    private void runScheduledWork() throws Exception {
        Conductor.runScheduledWork();
    }

    @Test
    public void syncKeepsPaymentsTheServerCantReadAndPostsNothingWhenAllAreSynced() throws Exception {
        login();
        Payment unreadable = new Payment();
        unreadable.setTicketId("KB00009");
        unreadable.setTicketAmount("fifty");
        AppDatabase.getDatabaseInstance(activity).appDao().insertPayment(unreadable);
        // A zero delay makes the run due at once, so the wait below does not depend on time
        // passing.
        TicketingWorkManager.oneTimeRequest(activity, 0, TimeUnit.SECONDS);
        AppHost.waitUntil("the server's refusal", () -> !ShadowLog.getLogsForTag("TicketPaymentMessage").isEmpty());
        assertEquals(1, unsynced().size());
        assertTrue(backend.payments().isEmpty());

        AppDatabase.getDatabaseInstance(activity).appDao().updatePaymentsToSyncedWithServer();
        TicketingWorkManager.oneTimeRequest(activity, 0, TimeUnit.SECONDS);
        AppHost.waitUntil("the run with nothing to post", () -> WorkManager.getInstance(activity)
                .getWorkInfosByTag("postTicketPaymentOneTimeRequest").get().stream()
                .anyMatch(w -> "[]".equals(w.getOutputData().getString("nonSyncedPaymentsListIsEmpty"))));
        assertTrue(backend.payments().isEmpty());
    }

    private Payment payment(String ticketId) {
        Payment payment = new Payment();
        payment.setTicketId(ticketId);
        payment.setTicketAmount("50");
        return payment;
    }

    private List<WorkInfo> syncRuns() throws Exception {
        return WorkManager.getInstance(activity).getWorkInfosByTag("postTicketPaymentOneTimeRequest").get();
    }

    @Test
    public void syncMarksOnlyThePaymentsItSentAndAFailedPostIsTriedAgain() throws Exception {
        login();
        AppDatabase.getDatabaseInstance(activity).appDao().insertPayment(payment("KB00001"));
        long threads = AppHost.requestThreads();
        // A ticket is sold while the post is on its way: the server answers once it has been saved.
        synchronized (backend) {
            TicketingWorkManager.oneTimeRequest(activity, 0, TimeUnit.SECONDS);
            AppHost.waitUntil("the worker's read", () -> !ShadowLog.getLogsForTag("NonSyncedPaymentsList").isEmpty());
            AppDatabase.getDatabaseInstance(activity).appDao().insertPayment(payment("KB00002"));
        }
        AppHost.waitUntil("the sync", () -> syncRuns().get(0).getState() == WorkInfo.State.SUCCEEDED);
        AppHost.waitUntil("the run's request threads to stop", () -> AppHost.requestThreads() <= threads);
        assertEquals(List.of("KB00002"), ticketIds(unsynced()));
        assertEquals("KB00001", backend.payments().get(0).get("ticketId").getAsString());

        backend.failWith(500, "<html><body>Internal Server Error</body></html>");
        TicketingWorkManager.oneTimeRequest(activity, 0, TimeUnit.SECONDS);
        AppHost.waitUntil("the run to be tried again", () -> syncRuns().stream()
                .anyMatch(w -> w.getState() == WorkInfo.State.ENQUEUED && w.getRunAttemptCount() == 1));
        assertEquals(List.of("KB00002"), ticketIds(unsynced()));
    }

    @Test
    public void aSyncStillWaitingCountsAsScheduledAmongFinishedOnes() throws Exception {
        login();
        TicketingWorkManager.oneTimeRequest(activity, 1, TimeUnit.HOURS);
        String waiting = syncRuns().get(0).getId().toString();
        // Finished runs until their ids lie on both sides of the waiting one's, so that one of
        // them comes last in whatever order WorkManager lists the tag's work.
        List<String> finished = new ArrayList<>();
        while (finished.stream().noneMatch(id -> id.compareTo(waiting) < 0) || finished.stream().noneMatch(id -> id.compareTo(waiting) > 0)) {
            TicketingWorkManager.oneTimeRequest(activity, 0, TimeUnit.SECONDS);
            int runs = finished.size() + 1;
            AppHost.waitUntil("finished run " + runs, () -> syncRuns().stream().filter(w -> w.getState().isFinished()).count() == runs);
            finished = syncRuns().stream().filter(w -> w.getState().isFinished()).map(w -> w.getId().toString()).collect(Collectors.toList());
        }
        assertTrue(Config.isWorkScheduled(activity, "postTicketPaymentOneTimeRequest"));
    }

    @Test
    public void aFailedStkPushIsSentAgainToTheTypedNumberOnRetry() {
        login();
        startTrip();
        sell("50Kes", "Town", "Rongai", "Mpesa", "1");
        Dialog phone = AppHost.dialogWith(R.id.btn_send_stk);
        ((TextView) phone.findViewById(R.id.et_mpesa_phone_number)).setText("0712345678");
        backend.failWith(503, "<html><body>Service Unavailable</body></html>");
        phone.findViewById(R.id.btn_send_stk).performClick();
        Dialog error = AppHost.dialogWith(R.id.tv_error_exception_dialog_message);
        assertEquals("We encountered an error while sending stk, please try again", AppHost.text(error, R.id.tv_error_exception_dialog_message));

        backend.failWith(0, null);
        ShadowToast.reset();
        error.findViewById(R.id.btn_error_exception_retry).performClick();
        AppHost.waitUntil("the STK push", () -> "Stk Push Sent".equals(ShadowToast.getTextOfLatestToast()));
        phone.findViewById(R.id.btn_verify).performClick();
        AppHost.waitUntil("the verified payment", () -> unsynced().size() == 1);
        assertEquals("0712345678", unsynced().get(0).getMpesaPhoneNo());
    }

    @Test
    public void endTripIsRefusedWithUnsyncedTicketsAndAfterTheSyncEndsTheTrip() throws Exception {
        login();
        startTrip();
        sell("50Kes", "Town", "Rongai", "Cash", "1");
        AppHost.waitUntil("the payment", () -> unsynced().size() == 1);

        shadowOf(activity).clickMenuItem(1);
        Dialog trip = AppHost.dialogWith(R.id.btn_start_end_trip);
        assertEquals("Tap on End trip to end your trip", AppHost.text(trip, R.id.tv_start_end_of_trip_title));
        trip.findViewById(R.id.btn_start_end_trip).performClick();
        Dialog refused = AppHost.dialogWith(R.id.tv_error_exception_dialog_message);
        assertEquals("We still have tickets not yet synced", AppHost.text(refused, R.id.tv_error_exception_dialog_message));
        assertEquals("Sync", AppHost.text(refused, R.id.btn_error_exception_retry));
        refused.findViewById(R.id.btn_error_exception_retry).performClick();
        runScheduledWork();
        AppHost.waitUntil("the sync", () -> unsynced().isEmpty());

        trip.findViewById(R.id.btn_start_end_trip).performClick();
        AppHost.waitUntil("the end of trip", () -> !new TripManager(activity).checkPreference());
        assertNull(new Config().returnTripId(activity));
        assertEquals("ended", backend.trips().get(0).get("status").getAsString());
    }

    @Test
    public void endDayIsRefusedWithAnActiveTripOrUnsyncedTicketsThenClearsTheSessionsAndReturnsToLogin() {
        login();
        startTrip();
        shadowOf(activity).clickMenuItem(2);
        assertEquals("You must end your trip", AppHost.text(AppHost.dialogWith(R.id.tv_error_exception_dialog_message), R.id.tv_error_exception_dialog_message));
        AppHost.dialogWith(R.id.tv_error_exception_dialog_message).dismiss();
        shadowOf(activity).clickMenuItem(1);
        AppHost.dialogWith(R.id.btn_start_end_trip).findViewById(R.id.btn_start_end_trip).performClick();
        AppHost.waitUntil("the end of trip", () -> !new TripManager(activity).checkPreference());

        shadowOf(activity).clickMenuItem(2);
        Dialog confirm = AppHost.dialogWith(R.id.btn_okay);
        assertEquals("Are you sure you want to end your day?", AppHost.text(confirm, R.id.tv_cancel_proceed_message));
        confirm.findViewById(R.id.btn_okay).performClick();
        Dialog day = AppHost.dialogWith(R.id.btn_start_end_of_day);
        assertEquals("Enter the odometer reading to end your day", AppHost.text(day, R.id.tv_start_end_of_day_title));
        day.findViewById(R.id.btn_start_end_of_day).performClick();
        assertEquals("Odometer reading is required", ((TextInputLayout) day.findViewById(R.id.til_odometer_reading)).getError());
        ((TextView) day.findViewById(R.id.et_odometer_reading)).setText("10800");
        Payment leftOver = new Payment();
        leftOver.setTicketId("KB00001");
        leftOver.setTicketAmount("50");
        AppDatabase.getDatabaseInstance(activity).appDao().insertPayment(leftOver);
        day.findViewById(R.id.btn_start_end_of_day).performClick();
        assertEquals("We still have tickets not yet synced", AppHost.text(AppHost.dialogWith(R.id.tv_error_exception_dialog_message), R.id.tv_error_exception_dialog_message));
        AppHost.dialogWith(R.id.tv_error_exception_dialog_message).dismiss();
        AppDatabase.getDatabaseInstance(activity).appDao().updatePaymentsToSyncedWithServer();

        day.findViewById(R.id.btn_start_end_of_day).performClick();
        AppHost.waitUntil("the end of day", () -> !new DayManager(activity).checkPreference());
        Dialog done = AppHost.dialogWith(R.id.tv_error_exception_dialog_message);
        assertEquals("End of day post is successful", AppHost.text(done, R.id.tv_error_exception_dialog_message));
        assertNull(Config.returnEmployeeNo(activity));
        assertNull(new Config().returnDayId(activity));
        assertEquals("ended", backend.days().get(0).get("status").getAsString());
        done.findViewById(R.id.btn_error_exception_retry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_login_fragment, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }
}
