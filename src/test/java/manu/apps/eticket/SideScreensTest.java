/*
 * Robolectric tests for the screens reached from the drawer: trips and end of day, refund,
 * expenses, M-Pesa transactions and revenue return. They cover each screen's list cards, its
 * no-data and error states, what happens when the activity is recreated, and row reuse in two
 * adapters. setUp keeps the server and the activity controller so tests can change the server's
 * answers and recreate the activity. sellAndSync builds the shared data, and the small helpers
 * open a screen, wait for a list or no-data layout, and read texts. Waits are used wherever a
 * result arrives after the action that caused it.
 */
package manu.apps.eticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;

import manu.apps.eticket.adapters.ExpenseAdapter;
import manu.apps.eticket.adapters.MpesaTransactionsAdapter;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.DaySessionManager;
import manu.apps.eticket.classes.Expense;
import manu.apps.eticket.classes.MpesaTransactions;
import masterapi.MasterApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {

    /**
     * An HTML page answered with status 200 where a list is expected. Screens therefore hit their
     * parse errors, whose types end in GsonConversionError or JsonExceptionError, rather than a
     * network error.
     */
    private static final String ERROR_PAGE = "<html><body><b>Fatal error</b>: the database is down</body></html>";

    private MasterApiServer backend;
    /**
     * The controller is kept so a test can recreate the activity; activity must then be read again
     * from it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The returned server lets tests change its answers with failWith and read what it holds.
        backend = AppHost.prepareGranted();
        controller = AppHost.launch();
        activity = controller.get();
        AppHost.login(activity);
    }

    /** Two cash tickets at 50 and one M-Pesa ticket at 80 on a trip, synced. */
    private void sellAndSync() throws Exception {
        // Totals follow from this data: 2 × 50 = 100 cash, 80 by M-Pesa, 180 in all, and 3
        // passengers with ids KB00001 to KB00003. Each wait counts the unsynced rows, because a
        // sale's rows appear only after the sale. An empty unsynced list after the scheduled work
        // has run shows the sync finished.
        Conductor.startTrip(activity);
        Conductor.sell(activity, "50Kes", "Town", "Rongai", "Cash", "2");
        AppHost.waitUntil("the cash payments", () -> Conductor.unsynced(activity).size() == 2);
        Conductor.sell(activity, "80Kes", "Town", "Langata", "Mpesa", "1");
        Conductor.payByMpesa("0712345678");
        AppHost.waitUntil("the M-Pesa payment", () -> Conductor.unsynced(activity).size() == 3);
        Conductor.runScheduledWork();
        AppHost.waitUntil("the sync", () -> Conductor.unsynced(activity).isEmpty());
    }

    /**
     * Selects a drawer entry as a tap would, then idles the looper so the navigation completes
     * before the screen's views are looked up.
     */
    private void open(int screen) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(screen, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card views of a list, once the answer has filled it. */
    private View card(int list, int count, int index) {
        // Waits until the adapter exists and holds exactly count items. It then draws two frames
        // so the RecyclerView lays out its children. getChildAt indexes laid-out children only, so
        // it returns null for a row that is not on screen.
        RecyclerView recycler = activity.findViewById(list);
        AppHost.waitUntil(count + " cards", () -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count);
        AppHost.drawFrames(activity, 2);
        return recycler.getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void waitForNoData(String message) {
        // Waits until the no-data layout is visible, then requires its message to match exactly.
        AppHost.waitUntil("the no-data layout", () -> activity.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals(message, ((TextView) activity.findViewById(R.id.tv_no_data)).getText().toString());
    }

    @Test
    public void tripsAndEndOfDayShowACardATripWithTheDaysTotals() throws Exception {
        sellAndSync();
        open(R.id.nav_trips_end_of_day_fragment);
        View card = card(R.id.rv_end_of_day, 1, 0);
        assertEquals("Route Town - Rongai", text(card, R.id.tv_route));
        assertEquals("Town", text(card, R.id.tv_location_from));
        assertEquals("Rongai", text(card, R.id.tv_location_to));
        assertEquals("KB00001", text(card, R.id.tv_first_ticket_id));
        assertEquals("KB00003", text(card, R.id.tv_last_ticket_id));
        assertEquals("KES 100", text(card, R.id.tv_paid_amount_cash));
        assertEquals("KES 80", text(card, R.id.tv_paid_amount_mpesa));
        assertEquals("KES 180", text(card, R.id.tv_paid_amount_total));
        assertEquals("3", text(card, R.id.tv_total_pax));
        assertEquals("started", text(card, R.id.c_trip_status));
        assertEquals("KES 180", ((TextView) activity.findViewById(R.id.tv_end_of_day_total)).getText().toString());
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_end_of_day_pax)).getText().toString());

        // The details button toggles the card's details section, and the end-of-day button
        // switches its own label between View and Hide on each tap.
        card.findViewById(R.id.btn_view_trip_details).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_view_trip_details).getVisibility());
        card.findViewById(R.id.btn_view_trip_details).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.rl_view_trip_details).getVisibility());
        TextView totals = activity.findViewById(R.id.btn_view_end_of_day);
        totals.performClick();
        assertEquals("Hide end of day total", totals.getText().toString());
        totals.performClick();
        assertEquals("View end of day total", totals.getText().toString());
    }

    @Test
    public void tripsAndEndOfDayWithoutTripsShowTheNoDataLayout() {
        open(R.id.nav_trips_end_of_day_fragment);
        waitForNoData("We don't have any trip and end of day information at this time");
    }

    @Test
    public void refundNeedsTicketAndAmountThenPostsAndTheListShowsIt() throws Exception {
        sellAndSync();
        open(R.id.nav_refund_fragment);
        waitForNoData("We don't have any information at this time");
        TextView ticketId = activity.findViewById(R.id.et_ticket_id);
        TextView amount = activity.findViewById(R.id.et_refund_amount);
        activity.findViewById(R.id.btn_refund).performClick();
        assertEquals("Ticket id is required", ((TextInputLayout) activity.findViewById(R.id.til_ticket_id)).getError());
        ticketId.setText("KB00002");
        activity.findViewById(R.id.btn_refund).performClick();
        assertEquals("Refund amount is required", ((TextInputLayout) activity.findViewById(R.id.til_refund_amount)).getError());

        amount.setText("70");
        activity.findViewById(R.id.btn_refund).performClick();
        Dialog refused = AppHost.dialogWith(R.id.tv_error_exception_dialog_message);
        assertEquals("Ticket KB00002 can be refunded at most 50", AppHost.text(refused, R.id.tv_error_exception_dialog_message));
        refused.dismiss();

        // Both fields are set again so the accepted refund does not depend on what the refused
        // attempt left in them.
        ticketId.setText("KB00002");
        amount.setText("20");
        activity.findViewById(R.id.btn_refund).performClick();
        assertEquals("Refunded 20 on ticket KB00002", AppHost.text(AppHost.dialogWith(R.id.tv_dismissible_dialog_message), R.id.tv_dismissible_dialog_message));
        View card = card(R.id.rv_refunds, 1, 0);
        assertEquals("KES 20", text(card, R.id.tv_refund_amount));
        assertEquals("KES 50", text(card, R.id.tv_payment_amount));
        assertEquals("FleetNo KBX 123A", text(card, R.id.tv_fleet_no));
    }

    @Test
    public void expenseNeedsATypeAndAnAmountThenPostsAndTheListShowsIt() {
        // A started day is needed here. The description is checked before the amount. After the
        // post, the card shows 1500 with a thousands separator, and the expense-type dropdown
        // holds three entries.
        Conductor.startDay(activity);
        open(R.id.nav_expenses_fragment);
        activity.findViewById(R.id.btn_post_expense).performClick();
        assertEquals("Expense description is required", ((TextInputLayout) activity.findViewById(R.id.til_expense_description)).getError());
        AppHost.pick(activity.findViewById(R.id.actv_expense), "Fuel");
        activity.findViewById(R.id.btn_post_expense).performClick();
        assertEquals("Expense amount is required", ((TextInputLayout) activity.findViewById(R.id.til_expense_amount)).getError());

        ((TextView) activity.findViewById(R.id.et_expense_amount)).setText("1500");
        activity.findViewById(R.id.btn_post_expense).performClick();
        assertEquals("Fuel expense of 1500 posted", AppHost.text(AppHost.dialogWith(R.id.tv_dismissible_dialog_message), R.id.tv_dismissible_dialog_message));
        View card = card(R.id.rv_expenses, 1, 0);
        assertEquals("Fuel", text(card, R.id.tv_expense_description));
        assertEquals("KES 1,500", text(card, R.id.tv_expense_amount));
        assertEquals(3, ((AutoCompleteTextView) activity.findViewById(R.id.actv_expense)).getAdapter().getCount());
    }

    @Test
    public void mpesaTransactionsShowNameIdTimeAmountAndVerification() throws Exception {
        sellAndSync();
        open(R.id.nav_mpesa_transactions_fragment);
        View card = card(R.id.rv_mpesa_transactions, 1, 0);
        assertEquals("Mary Akinyi", text(card, R.id.tv_name));
        assertEquals("MP00000003", text(card, R.id.tv_transaction_id));
        assertEquals(new Config().dateFormatter(new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.UK).format(new java.util.Date())),
                text(card, R.id.tv_transaction_time));
        assertEquals("KES 80", text(card, R.id.tv_transaction_amount));
        assertEquals("Verified", text(card, R.id.c_verification_status));
    }

    @Test
    public void revenueReturnShowsTheFleetsTotalsFromPaymentsAndExpenses() throws Exception {
        sellAndSync();
        open(R.id.nav_revenue_return_fragment);
        View card = card(R.id.rv_fetch_lists, 1, 0);
        assertEquals("3", text(card, R.id.tv_total_tickets_issued));
        assertEquals("Kes 180", text(card, R.id.tv_total_money_collected));
        assertEquals("Kes 18", text(card, R.id.tv_commission_amount));
        assertEquals("Kes 1,500", text(card, R.id.tv_lease_fee));
        assertEquals("Kes -4,338", text(card, R.id.tv_variance));
    }

    @Test
    public void aFailedFetchShowsTheErrorDialogWithDetailsAndRetryFetchesAgain() {
        // No day started: the fleet number the request needs is missing.
        open(R.id.nav_revenue_return_fragment);
        Dialog error = AppHost.dialogWith(R.id.tv_error_exception_dialog_message);
        assertEquals("We encountered an error while fetching, please try again", AppHost.text(error, R.id.tv_error_exception_dialog_message));
        View details = error.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds_type);
        assertEquals(View.GONE, details.getVisibility());
        error.findViewById(R.id.imv_error_exception_dialog).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("fetchListsVolleyError", ((TextView) details).getText().toString());

        new DaySessionManager(activity).createStartOfDaySession("1", "KBX 123A", "D77", "10500");
        error.findViewById(R.id.btn_error_exception_retry).performClick();
        waitForNoData("We don't have any revenue return at this time");
        assertFalse(error.isShowing());
    }

    /** The error dialog of a failed fetch, with one of its types, once no progress dialog is left over it. */
    private Dialog fetchError(String... types) {
        // The type text may not be set yet when the dialog is first found, so the helper waits
        // until it equals one of the allowed types. It then requires that no ProgressDialog is
        // still showing over the error.
        Dialog error = AppHost.dialogWith(R.id.tv_error_exception_dialog_message);
        AppHost.waitUntil("the error " + List.of(types), () -> List.of(types).contains(AppHost.text(error, R.id.tv_error_exception_dialog_stats_for_nerds_type)));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return error;
    }

    @Test
    public void anErrorPageInPlaceOfAListShowsTheErrorDialogWithoutTheProgressOnEveryListScreen() {
        new DaySessionManager(activity).createStartOfDaySession("1", "KBX 123A", "D77", "10500");
        backend.failWith(200, ERROR_PAGE);
        open(R.id.nav_mpesa_transactions_fragment);
        Dialog error = fetchError("mpesaTransactionsGsonConversionError");
        // Retries go through the screen's one request queue; no new threads start.
        long threads = AppHost.requestThreads();
        for (int i = 0; i < 2; i++) {
            error.findViewById(R.id.btn_error_exception_retry).performClick();
            AppHost.waitUntil("the error again", error::isShowing);
        }
        assertTrue(AppHost.requestThreads() + " request threads, " + threads + " before", AppHost.requestThreads() <= threads);
        error.findViewById(R.id.btn_error_exception_cancel).performClick();

        open(R.id.nav_revenue_return_fragment);
        fetchError("fetchListsGsonConversionError").findViewById(R.id.btn_error_exception_cancel).performClick();
        open(R.id.nav_expenses_fragment);
        // The screen fetches the expense types and the expenses; either error may come last.
        fetchError("expensesListGsonConversionError", "expensesJsonExceptionError").findViewById(R.id.btn_error_exception_cancel).performClick();
        open(R.id.nav_trips_end_of_day_fragment);
        fetchError("endOfDayJsonExceptionError");
    }

    @Test
    public void recreatingTheActivityClosesTheScreensDialogsAndDropsTheRefundAnswerOnItsWay() throws Exception {
        new DaySessionManager(activity).createStartOfDaySession("1", "KBX 123A", "D77", "10500");
        backend.failWith(200, ERROR_PAGE);
        open(R.id.nav_mpesa_transactions_fragment);
        Dialog error = fetchError("mpesaTransactionsGsonConversionError");
        backend.failWith(0, null);
        controller.recreate();
        activity = controller.get();
        assertFalse(error.isShowing());
        AppHost.dialogWith(R.id.tv_error_exception_dialog_message).findViewById(R.id.btn_error_exception_cancel).performClick();

        open(R.id.nav_refund_fragment);
        waitForNoData("We don't have any information at this time");
        ((TextView) activity.findViewById(R.id.et_ticket_id)).setText("KB00001");
        ((TextView) activity.findViewById(R.id.et_refund_amount)).setText("50");
        // The click and the recreation both happen while this thread holds the server object's
        // lock, so the refund request is under way while the activity is replaced.
        synchronized (backend) {
            activity.findViewById(R.id.btn_refund).performClick();
            controller.recreate();
        }
        // Ten rounds of real sleep and looper idling give the late refund answer time to arrive
        // and be handled before the destination is read.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(R.id.nav_refund_fragment, Navigation.findNavController(controller.get(), R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void aRecycledRowShowsNoDateOrFleetNumberLeftFromTheRowBefore() {
        Expense dated = new Expense();
        dated.setExpenseDescription("Fuel");
        dated.setExpenseDate("2026-12-17 08:00:00");
        Expense undated = new Expense();
        undated.setExpenseDescription("Parking");
        ExpenseAdapter expenses = new ExpenseAdapter(activity, List.of(dated, undated), (expense, position) -> { });
        // A bare FrameLayout serves as the parent for inflation, and view type 0 is passed because
        // both adapters are used with one row type.
        ExpenseAdapter.ViewHolder expenseRow = expenses.onCreateViewHolder(new FrameLayout(activity), 0);
        expenses.onBindViewHolder(expenseRow, 0);
        expenses.onBindViewHolder(expenseRow, 1);
        assertEquals("", text(expenseRow.itemView, R.id.tv_expense_date));

        // Gson's default lenient parsing accepts the unquoted keys and single-quoted values. The
        // second transaction has no fleetNo, so its field stays null.
        List<MpesaTransactions> transactions = List.of(new Gson().fromJson("[{fleetNo: 'KBX 123A', verified: '1', transactionTime: '20261217080000'},"
                + " {verified: '0', transactionTime: '20261217080500'}]", MpesaTransactions[].class));
        MpesaTransactionsAdapter mpesa = new MpesaTransactionsAdapter(activity, transactions, (transaction, position) -> { });
        MpesaTransactionsAdapter.ViewHolder mpesaRow = mpesa.onCreateViewHolder(new FrameLayout(activity), 0);
        mpesa.onBindViewHolder(mpesaRow, 0);
        assertEquals("FleetNo KBX 123A", text(mpesaRow.itemView, R.id.tv_fleet_no));
        mpesa.onBindViewHolder(mpesaRow, 1);
        assertEquals("", text(mpesaRow.itemView, R.id.tv_fleet_no));
    }
}
