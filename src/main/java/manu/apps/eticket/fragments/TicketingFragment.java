/*
 * Runs the ticket sale screen: it walks the user through starting a day and a trip, shows a grid
 * of tickets, and turns a chosen ticket, stage pair, passenger count and payment option into
 * payment records and printed tickets. Data comes from the view model's LiveData into adapters and
 * dialogs. From the form it goes into shared fields such as the stage ids, amounts and
 * finalNoOfPax, and from those into Volley posts, local inserts through the view model, background
 * sync work and the device printer. Day and trip state live in DayManager and TripManager
 * preferences, which sales and menu actions check first. One progress dialog, one reused error
 * dialog and one lazily created request queue are shared by all methods, and the print service
 * bound in onViewCreated is unbound in onDestroy.
 */
package manu.apps.eticket.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.morefun.yapi.device.printer.MulPrintStrEntity;
import com.morefun.yapi.device.printer.MultipleAppPrinter;
import com.morefun.yapi.device.printer.OnPrintListener;
import com.morefun.yapi.engine.DeviceServiceEngine;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import manu.apps.eticket.R;
import manu.apps.eticket.adapters.TicketAdapter;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.CustomTextWatcher;
import manu.apps.eticket.classes.DayManager;
import manu.apps.eticket.classes.DaySessionManager;
import manu.apps.eticket.classes.ErrorException;
import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.classes.PaymentOptions;
import manu.apps.eticket.classes.Route;
import manu.apps.eticket.classes.SessionManager;
import manu.apps.eticket.classes.Stage;
import manu.apps.eticket.classes.Ticket;
import manu.apps.eticket.classes.TicketIdSession;
import manu.apps.eticket.classes.TripManager;
import manu.apps.eticket.classes.TripSessionManager;
import manu.apps.eticket.database.AppDatabase;
import manu.apps.eticket.view_models.FetchingViewModel;
import manu.apps.eticket.work_manager.TicketingWorkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vpos.apipackage.PosApiHelper;
import vpos.apipackage.Print;

/**
 * Implements View.OnClickListener so one onClick handles the retry, proceed, decrement and
 * increment buttons, told apart by view id. Most state is kept in fields because dialogs,
 * observers, Volley callbacks and the error dialog's retry buttons all read the same values later.
 */
public class TicketingFragment extends Fragment implements View.OnClickListener {
    private RecyclerView rvTicketing;
    private RelativeLayout rlNoData;
    private TextView tvNoData, tvPaymentAmount;
    private AutoCompleteTextView actvPaymentOptions, actvStageFrom, actvStageTo;
    private TextInputLayout tilPaymentOptions, tilStageFrom, tilStageTo;
    private TextInputEditText etNoOfPax;
    MaterialButton btnDecrement, btnIncrement, btnProceed;
    /**
     * mpesaVerificationDialog is built fresh on every Mpesa proceed. The other four are built on
     * first use and reused, and their show methods re-bind views, text and listeners on each call.
     */
    private Dialog cancelProceedDialog, startEndOfDayDialog, mpesaVerificationDialog, startEndOfTripDialog, errorExceptionDialog;
    private ProgressDialog progressDialog;
    private NavController navController;
    private SwipeRefreshLayout srlTicketing;
    private FetchingViewModel fetchingViewModel;
    /**
     * stringRequest holds the request most recently built by any post method. requestQueue is
     * created by the first post that runs and then shared by all later posts.
     */
    private StringRequest stringRequest;
    private RequestQueue requestQueue;
    private AppDatabase appDatabase;
    private SessionManager sessionManager;

    /**
     * noOfPax mirrors the passenger field as text and starts at "1". The watcher in onViewCreated
     * keeps it non-empty and no higher than maxNoOfPax, and onClick parses it with
     * Integer.parseInt for the plus, minus and double-click checks.
     */
    private String startEndOfDayType, startEndOfTripType, mpesaPhoneNumber, noOfPax = "1";
    /**
     * tripStageFromId and tripStageToId come from the trip dialog and are sent only with start of
     * trip. paymentStageFromId and paymentStageToId come from the sale form and go into each
     * payment. routeId is set when a route is picked in the trip dialog and is kept for the trip
     * retry.
     */
    private String routeId, tripStageFromId, tripStageToId, paymentStageFromId, paymentStageToId;
    /**
     * ticketAmountFromAdapter is the price of one ticket, set when a ticket is tapped.
     * currentTicketAmount is that price times the passenger count, e.g. 50 × 3 passengers = 150.
     */
    double currentTicketAmount, ticketAmountFromAdapter;
    /**
     * Records whether the last Mpesa request was a push (true) or a verify (false), so the error
     * dialog's retry repeats the same kind of request.
     */
    boolean isStkRequest;
    /**
     * Filled when Proceed passes validation. finalTicketAmount is the one-ticket price and
     * finalTicketAmountForMpesa the total, both formatted with "0.##". finalNoOfPax is the
     * passenger count, which sets how many payment records and ticket ids are made.
     */
    private String selectedPaymentOption, stageFrom, stageTo, odometerReading, finalTicketAmount, finalTicketAmountForMpesa, finalNoOfPax;

    /**
     * Behaviour of the sheet holding the sale form. It is hidden at start, expanded when a ticket
     * is tapped, and hidden again on Mpesa proceed and whenever the options menu is prepared.
     */
    private BottomSheetBehavior<View> paymentOptionsSheetBehavior;

    /**
     * The decrement button acts only while count − 1 stays above this, so the buttons never take
     * the count below 1. The text watcher handles a typed "0" by writing "1".
     */
    private static final int minNoOfPax = 0;
    /**
     * Set per device model in onViewCreated. The text watcher clamps typed values to this number,
     * while the increment button stops one below it.
     */
    private int maxNoOfPax;

    /**
     * Assigned in onServiceConnected and null until the print service has bound. printMF919 calls
     * it directly.
     */
    private MultipleAppPrinter printer;
    private DeviceServiceEngine deviceServiceEngine;

    /**
     * Turns on the options menu so onCreateOptionsMenu adds the start trip, end trip and end day
     * items. The layout is then inflated without attaching it to the container, as a fragment view
     * requires.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Config.printInitialisation(requireActivity());

        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.ticketing_fragment, container, false);
    }

    /**
     * Wires the whole screen. It sets the passenger limit, creates shared helpers, registers the
     * data observers, starts the day and trip checks, binds views and listeners, and binds the
     * print service.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passenger limit by Build.MODEL: MF919 allows 10, CS10 101, any other model 201. With 10,
        // typing can reach 10 but increment stops at 9, because 9 + 1 < 10 fails.
        if (Build.MODEL.equalsIgnoreCase("MF919")) {
            maxNoOfPax = 10;
        } else if (Build.MODEL.equalsIgnoreCase("CS10")) {
            maxNoOfPax = 101;
        } else {
            maxNoOfPax = 201;
        }
        appDatabase = AppDatabase.getDatabaseInstance(requireActivity());
        // Shown before the fetch calls because every observer ends with dismissProgressDialog,
        // which dereferences progressDialog without a null check.
        initializeShowProgressDialog();
        navController = Navigation.findNavController(view);
        fetchingViewModel = new ViewModelProvider(this).get(FetchingViewModel.class);
        sessionManager = new SessionManager(requireActivity());

        // These calls only register observers tied to the view lifecycle. LiveData delivers
        // nothing until that lifecycle is started, after this method returns, so the views looked
        // up below are set before any observer runs.
        fetchAllTickets();
        fetchPaymentOptions();
        // Opens the start of day dialog, or moves on to the trip check and then to loading stages.
        // This decides which step the user faces first.
        startEndOfDayChecker();

        srlTicketing = view.findViewById(R.id.srl_ticketing);
        rvTicketing = view.findViewById(R.id.rv_ticketing);
        tvPaymentAmount = view.findViewById(R.id.tv_payment_amount_for);
        actvPaymentOptions = view.findViewById(R.id.actv_payment_options);
        tilPaymentOptions = view.findViewById(R.id.til_payment_options);
        tilStageFrom = view.findViewById(R.id.til_stage_from);
        tilStageTo = view.findViewById(R.id.til_stage_to);
        actvStageFrom = view.findViewById(R.id.actv_stage_from);
        actvStageTo = view.findViewById(R.id.actv_stage_to);
        btnProceed = view.findViewById(R.id.btn_proceed);
        rlNoData = view.findViewById(R.id.rl_no_data);
        MaterialButton btnRetry = view.findViewById(R.id.btn_retry_swipe_down_to_refresh);
        tvNoData = view.findViewById(R.id.tv_no_data);

        etNoOfPax = view.findViewById(R.id.et_no_of_pax);
        btnDecrement = view.findViewById(R.id.btn_decrement);
        btnIncrement = view.findViewById(R.id.btn_increment);

        new Config().swipeRefreshLayoutColorScheme(requireActivity(), srlTicketing);
        // Pull to refresh asks the view model for tickets again with true. The tickets observer,
        // or the availability observer on a false status, stops the spinner.
        srlTicketing.setOnRefreshListener(() -> {
            fetchingViewModel.fetchTickets(true);
        });

        View paymentOptionsSheet = view.findViewById(R.id.payment_options_sheet);
        paymentOptionsSheetBehavior = BottomSheetBehavior.from(paymentOptionsSheet);
        // Kept hidden until a ticket is tapped, so the sale form cannot be used before a ticket
        // price is set.
        paymentOptionsSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Each CustomTextWatcher receives the field's layout. onClick sets its validation errors
        // on these same layouts.
        actvPaymentOptions.addTextChangedListener(new CustomTextWatcher(tilPaymentOptions));
        actvStageFrom.addTextChangedListener(new CustomTextWatcher(tilStageFrom));
        actvStageTo.addTextChangedListener(new CustomTextWatcher(tilStageTo));
        // Picking a suggestion stores the stage id and name. The id drives validation and the
        // payment record, and the name goes on the printed ticket. Typing text without picking
        // keeps the values from the last pick.
        actvStageFrom.setOnItemClickListener((parent, view1, position, id) -> {
            paymentStageFromId = ((Stage) parent.getItemAtPosition(position)).getStageId();
            stageFrom = ((Stage) parent.getItemAtPosition(position)).getStageName();
        });
        actvStageTo.setOnItemClickListener((parent, view1, position, id) -> {
            paymentStageToId = ((Stage) parent.getItemAtPosition(position)).getStageId();
            stageTo = ((Stage) parent.getItemAtPosition(position)).getStageName();
        });
        // Only the option name is kept. onClick and the print code compare it to "Cash" and
        // "Mpesa", ignoring case.
        actvPaymentOptions.setOnItemClickListener((parent, view12, position, id) -> {
            selectedPaymentOption = ((PaymentOptions) parent.getItemAtPosition(position)).getPaymentOptionName();
        });
        btnRetry.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
        btnDecrement.setOnClickListener(this);
        btnIncrement.setOnClickListener(this);
        etNoOfPax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Normalises the count: "0" becomes "1" in the field, empty counts as 1 without
            // writing to the field so the user can keep typing, and values over maxNoOfPax are
            // clamped. The setText calls re-enter this watcher once with the corrected text, which
            // then passes unchanged.
            @Override
            public void afterTextChanged(Editable s) {
                noOfPax = etNoOfPax.getText().toString().trim();
                if (noOfPax.equalsIgnoreCase("0")) {
                    etNoOfPax.setText("1");
                    noOfPax = String.valueOf(1);
                } else if (TextUtils.isEmpty(noOfPax)) {
                    noOfPax = "1";
                } else if (Integer.parseInt(noOfPax) > maxNoOfPax) {
                    etNoOfPax.setText(String.valueOf(maxNoOfPax));
                    noOfPax = String.valueOf(maxNoOfPax);
                }
                // Recomputes the total for the sheet label, e.g. "4" with a price of 25 gives 100,
                // formatted by Config.numberFormatter after the payment and currency strings.
                currentTicketAmount = Double.parseDouble(noOfPax) * ticketAmountFromAdapter;
                tvPaymentAmount.setText(String.format("%s%s%s%s%s",
                        getString(R.string.payment_for), getString(R.string.space), getString(R.string.ksh),
                        getString(R.string.space), Config.numberFormatter(currentTicketAmount))
                );
            }
        });

        // Binds the device print service by action and package. The connection callbacks set
        // deviceServiceEngine and printer, and onDestroy unbinds the service.
        Intent intent = new Intent("com.morefun.ysdk.service");
        intent.setPackage("com.morefun.ysdk");
        requireActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps deviceServiceEngine, and through it printer, in step with the service. Both are set on
     * connect, and the engine is cleared on disconnect or binder death.
     */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deviceServiceEngine = null;
            Log.e("Transaction Fragment", "======onServiceDisconnected======");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("Transaction Fragment", "======onServiceConnected======");
            // asInterface wraps the raw binder in the service's AIDL interface. getDeviceService
            // then returns that interface for the printer lookup.
            deviceServiceEngine = DeviceServiceEngine.Stub.asInterface(service);
            try {
                System.out.println("Service Connected");
                // If the printer lookup throws, the failure is only logged. printer stays null,
                // and the link to death is still set up below.
                printer = getDeviceService().getMultipleAppPrinter();
                Config.showSnackBar(requireActivity(), "Printer Connected", Snackbar.LENGTH_LONG);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Registered after the lookup so that if the service process dies, the screen rebinds
            // without user action.
            linkToDeath(service);
        }

        // The death recipient runs on a binder thread when the service process dies. Flags 0 is
        // the usual value for linkToDeath.
        private void linkToDeath(IBinder service) {
            try {
                // The engine is cleared before rebinding because bindDeviceService returns early
                // while deviceServiceEngine is non-null.
                service.linkToDeath(() -> {
                    Log.d("Transaction Fragment", "======binderDied======");
                    deviceServiceEngine = null;
                    bindDeviceService();
                }, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the employee number of the logged in user
     */
    private String returnEmployeeNo() {
        // Used as conductorEmployeeNo in the day and trip posts. Payment records get their
        // employee number through Config.returnEmployeeNo instead.
        SessionManager sessionManager = new SessionManager(requireActivity());
        return sessionManager.getUserDetails().get(SessionManager.EMPLOYEE_NO);
    }

    /**
     * First step of the startup chain. When the day has not started, the start of day dialog
     * opens, and its success notice's Close button later calls startEndOfTripChecker to continue
     * the chain.
     */
    private void startEndOfDayChecker() {
        /*
         * Checks if day has started
         */
        DayManager dayManager = new DayManager(requireActivity());
        if (dayManager.checkPreference()) {//If day has started
            startEndOfTripChecker();
        } else {//If day has not started
            startEndOfDayType = "start";
            showStartEndOfDayDialog(startEndOfDayType);// Shows start of day dialog
        }
    }

    /**
     * Second step of the chain. With an active trip, the stages of the stored route are loaded
     * with isReFetching false. Otherwise routes are loaded, and the routes observer opens the
     * start of trip dialog.
     */
    private void startEndOfTripChecker() {
        TripManager tripManager = new TripManager(requireActivity());
        if (tripManager.checkPreference()) {//If trip has started
            fetchStages(new Config().returnRouteId(requireActivity()), false);
        } else {//If trip has not started
            startEndOfTripType = "start";
            fetchRouteDetails(startEndOfTripType);//Fetches route details to use in start end of trip
        }
    }

    /**
     * This method is used to initialize and show ProgressDialog if only ProgressDialog is null
     */
    private void initializeShowProgressDialog() {
        // Built on first use and kept for the fragment's life. Because it is not cancelable, only
        // dismissProgressDialog or onDestroyView closes it. Later calls only show it again if it
        // is hidden.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireActivity());
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Each branch checks a different view id, so only one of these ifs acts on any click.
     */
    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.btn_retry_swipe_down_to_refresh) {
            fetchingViewModel.fetchTickets(true);
        }
        if (itemId == R.id.btn_proceed) {
            // The proceed checks run in a fixed order and stop at the first failure: from stage,
            // to stage, distinct stages, payment option, amount, then passenger text. Each failure
            // sets an error or shows a snackbar and creates no payment.
            if (TextUtils.isEmpty(paymentStageFromId)) {
                tilStageFrom.setError("Stage from has not been selected");
                actvStageFrom.requestFocus();
            } else if (TextUtils.isEmpty(paymentStageToId)) {
                tilStageTo.setError("Stage to has not been selected");
                actvStageTo.requestFocusFromTouch();
            } else if (paymentStageFromId.equalsIgnoreCase(paymentStageToId)) {
                tilStageFrom.setError("Stage from is same as stage to");
                tilStageTo.setError("Stage from is same as stage to");
            } else if (TextUtils.isEmpty(selectedPaymentOption)) {
                tilPaymentOptions.setError("Payment option has not been selected");
                actvPaymentOptions.requestFocus();
            } else if (TextUtils.isEmpty(String.valueOf(currentTicketAmount))) {
                Config.showSnackBar(requireActivity(), "Try Again No Amount", Snackbar.LENGTH_LONG);
            } else if (TextUtils.isEmpty(etNoOfPax.getText().toString())) {
                Config.showSnackBar(requireActivity(), "Enter No of Passengers", Snackbar.LENGTH_LONG);
            } else {
                // Focus is cleared before the count is read so editing is finished. An empty field
                // is treated as one passenger and "1" is written back.
                etNoOfPax.clearFocus();
                String paxNo = etNoOfPax.getText().toString().trim();
                if (TextUtils.isEmpty(paxNo)) {
                    etNoOfPax.setText("1");
                    paxNo = "1";
                }
                // Recomputed here in case the field changed since the watcher last ran. For
                // example, a price of 50 with "3" gives 150, stored as finalTicketAmount "50" and
                // finalTicketAmountForMpesa "150".
                currentTicketAmount = Double.parseDouble(paxNo) * ticketAmountFromAdapter;
                // The "0.##" pattern drops a zero fraction and keeps at most two decimals: 50.0
                // becomes "50" and 33.333 becomes "33.33". The decimal separator follows the
                // default locale.
                finalTicketAmount = new DecimalFormat("0.##").format(ticketAmountFromAdapter);
                finalTicketAmountForMpesa = new DecimalFormat("0.##").format(currentTicketAmount);
                finalNoOfPax = paxNo;
                // Cash sales are recorded and printed at once. Mpesa sales are recorded only after
                // a successful Verify in requestVerifyStk.
                if (selectedPaymentOption.equalsIgnoreCase("Cash")) {
                    // New ticket ids continue from the last stored id and carry this device's
                    // prefix.
                    String prefix = Config.returnPosPrefix(requireActivity());
                    String tId = Config.returnLastTicketId(requireActivity());
                    List<String> ticketIds = new ArrayList<>();
                    // Creates one payment per passenger. Each has its own id, noOfPax "1" and the
                    // one-ticket price, so 3 passengers give 3 records, 3 ids and 3 printed
                    // tickets rather than one record for the total.
                    for (int i = 1; i <= Integer.parseInt(finalNoOfPax); i++) {
                        Payment payment = new Payment();
                        // Each generated id seeds the next one, so the ids run in sequence and
                        // skip any that already exist in the local database.
                        tId = incrementLastTicketId(tId, prefix);
                        payment.setTicketId(tId);
                        payment.setEmployeeNo(Config.returnEmployeeNo(requireActivity()));
                        payment.setFleetNo(new Config().returnFleetNo(requireActivity()));
                        payment.setTripId(new Config().returnTripId(requireActivity()));
                        // Cash records carry a single space in the Mpesa phone and transaction
                        // code fields.
                        payment.setMpesaPhoneNo(" ");
                        payment.setMpesaTransactionCode(" ");
                        payment.setImeiNo(new Config().returnDeviceId(requireActivity()));
                        payment.setPaymentOption(selectedPaymentOption);
                        payment.setStageFromId(paymentStageFromId);
                        payment.setStageFromId(paymentStageFromId);
                        payment.setStageToId(paymentStageToId);
                        payment.setTicketAmount(finalTicketAmount);
                        payment.setNoOfPax("1");
                        payment.setAddedOn(new Config().currentDateTime());
                        payment.setSerialNo(new Config().returnSerialNo());
                        // Stored locally through the view model. Sending to the server is left to
                        // the TicketingWorkManager work scheduled below.
                        fetchingViewModel.insertPayment(payment);
                        ticketIds.add(tId);
                    }
                    // Saves the last id used, with its prefix, so the next sale continues after
                    // it.
                    new TicketIdSession(requireActivity()).createSession(tId, prefix);
                    // LinkedHashMap keeps insertion order. printMF919 walks the map in that order,
                    // so stage from, stage to, option and amount print in the order they were put.
                    LinkedHashMap<String, String> paymentMap = new LinkedHashMap<>();
                    // The ticket ids travel as a JSON array string, and printMF919 parses them
                    // back with Gson.
                    paymentMap.put("ticketIds", new Gson().toJson(ticketIds));
                    paymentMap.put("printPayment", "true");
                    paymentMap.put("stageFrom", "Stage From: " + stageFrom);
                    paymentMap.put("stageTo", "Stage To: " + stageTo);
                    paymentMap.put("paymentOption", "Payment Option: " + selectedPaymentOption);
                    // On these two models the ids are only logged. No ticket is printed and no
                    // sync work is scheduled.
                    if (Build.MODEL.equalsIgnoreCase("ANE-LX1")
                            |
                            Build.MODEL.equalsIgnoreCase("SM-G950U")
                    ) {
                        Log.wtf("CashTicketIds", new Gson().toJson(ticketIds));
                    } else {
                        // MF919 adds the one-ticket price to the map and prints every id in one
                        // job. CS10 prints from the id list on a background thread and reads the
                        // stage and option fields itself.
                        if (Build.MODEL.equalsIgnoreCase("MF919")) {
                            paymentMap.put("paymentAmount", "Payment Amount: " + ticketAmountFromAdapter);
                            printMF919(paymentMap);
                        } else if (Build.MODEL.equalsIgnoreCase("CS10")) {
                            printPaymentsCS10C(ticketIds, "", false);
                        }

                        // If the upload work named here is already scheduled, a periodic request
                        // every 15 minutes is enqueued. Otherwise a one-time request runs after a
                        // 1 second delay.
                        if (Config.isWorkScheduled(requireActivity(), "postTicketPaymentOneTimeRequest")) {
                            TicketingWorkManager.periodicRequest(requireActivity(), 1, TimeUnit.SECONDS, 15, TimeUnit.MINUTES);
                        } else {
                            TicketingWorkManager.oneTimeRequest(requireActivity(), 1, TimeUnit.SECONDS);
                        }
                    }
                } else if (selectedPaymentOption.equalsIgnoreCase("Mpesa")) {
                    // The sheet is hidden before the Mpesa dialog opens. The dialog receives the
                    // total for all passengers, not the one-ticket price.
                    paymentOptionsSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    showMpesaVerificationDialog(finalTicketAmountForMpesa);
                }
            }
            // Runs after every Proceed tap, whether or not it passed validation, and passes the
            // current passenger count.
            new Config().disableDoubleClick(v, Integer.parseInt(noOfPax));
        }
        if (itemId == R.id.btn_decrement) {
            // Acts only while the new count stays above minNoOfPax, e.g. from 2 to 1 but not from
            // 1 to 0.
            if (Integer.parseInt(noOfPax) - 1 > minNoOfPax) {
                decreaseInput();
            }
        }
        if (itemId == R.id.btn_increment) {
            // Acts only while the new count stays below maxNoOfPax, so with a limit of 201 the
            // buttons reach 200 and typing reaches 201.
            if (Integer.parseInt(noOfPax) + 1 < maxNoOfPax) {
                increaseInput();
            }
        }
    }

    /**
     * If the field is empty it is first set to "1" and then read again, so increment on an empty
     * field gives 2. Each setText runs the passenger watcher, which updates noOfPax and the shown
     * total.
     */
    public void increaseInput() {
        String paxNo = etNoOfPax.getText().toString().trim();
        if (TextUtils.isEmpty(paxNo)) {
            etNoOfPax.setText("1");
        }
        display(Integer.parseInt(etNoOfPax.getText().toString().trim()) + 1, etNoOfPax);
    }

    /**
     * Same as increaseInput but subtracts one. The lower bound is checked in onClick before this
     * is called.
     */
    public void decreaseInput() {
        String paxNo = etNoOfPax.getText().toString().trim();
        if (TextUtils.isEmpty(paxNo)) {
            etNoOfPax.setText("1");
        }
        display(Integer.parseInt(etNoOfPax.getText().toString().trim()) - 1, etNoOfPax);
    }

    /**
     * Writing the field is enough, because the passenger watcher recomputes noOfPax and the
     * payment amount from the new text.
     */
    private void display(int number, TextInputEditText editText) {
        editText.setText(String.valueOf(number));

    }

    /**
     * This method is used to observe route details data and set adapter
     */
    private void fetchRouteDetails(String startEndOfTripType) {
        // Both start and end of trip go through this route fetch, since the trip dialog is opened
        // from the routes observer in the mode given here. Each emission shows the dialog again
        // and dismisses the progress dialog.
        initializeShowProgressDialog();
        fetchingViewModel.observeRoutes(false).observe(getViewLifecycleOwner(), observedRoutes -> {
            showStartEndOfTripDialog(startEndOfTripType, observedRoutes);
            dismissProgressDialog();
        });

        /*
         * Updates UI with recent data availability status
         */
        fetchingViewModel.observeDataAvailabilityStatus().observe(getViewLifecycleOwner(), status -> {
            // Only a false status acts here. It shows the route error, whose Retry fetches routes
            // again and whose Cancel goes back to the login screen.
            if (!status) {
                showErrorExceptionDialog("routeAvailabilityStatusFalse", "Routes data availability is false", "We don't have any routes yet", R.drawable.ic_error);
                dismissProgressDialog();
            }
        });
        // Errors reported by the view model are shown through the shared error dialog.
        observeErrorsExceptions();
    }

    /**
     * This method is used to observe ticket details data and set adapter
     */
    private void fetchAllTickets() {
        // Each ticket emission hides the empty-state layout, rebuilds the ticket grid and stops
        // both the refresh spinner and the progress dialog.
        initializeShowProgressDialog();
        fetchingViewModel.observeTickets(false).observe(getViewLifecycleOwner(), observedTickets -> {
            hideDataAvailabilityStatusLayout();
            setUpTicketsAdapter(observedTickets);
            setRefreshingFalse();
            dismissProgressDialog();
        });
        // A false availability status shows the "no tickets" layout in place of the grid.
        observeDataAvailabilityStatus();
    }

    /**
     * This method is used to observe stage details data and set adapter
     */
    private void fetchStages(String routeId, boolean isReFetching) {
        // isReFetching is passed to the view model: startEndOfTripChecker passes false, and a
        // successful start of trip passes true. Each emission replaces both stage adapters.
        initializeShowProgressDialog();
        fetchingViewModel.observeStages(isReFetching, routeId).observe(getViewLifecycleOwner(), observedStages -> {
            setUpStagesAdapter(observedStages);
            setRefreshingFalse();
            dismissProgressDialog();
        });
        observeErrorsExceptions();
    }

    /**
     * This method is used to observe Payment options details data and set adapter
     */
    private void fetchPaymentOptions() {
        initializeShowProgressDialog();
        // Each emission replaces the payment options adapter, and the previous selection string
        // stays in selectedPaymentOption.
        fetchingViewModel.observePaymentOptions(false).observe(getViewLifecycleOwner(), observedPaymentOptions -> {
            setUpPaymentOptionsAdapter(observedPaymentOptions);
            setRefreshingFalse();
            dismissProgressDialog();
        });
        observeErrorsExceptions();
    }

    /**
     * This method is used to set Payment options adapter on observing data
     */
    private void setUpPaymentOptionsAdapter(List<PaymentOptions> observedPaymentOptions) {
        // The ArrayAdapter shows each option by its toString and filters suggestions on the typed
        // text. The item click listener reads the name from the selected object.
        ArrayAdapter<PaymentOptions> paymentOptionsArrayAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, observedPaymentOptions);
        actvPaymentOptions.setAdapter(paymentOptionsArrayAdapter);
    }

    /**
     * This method is used to set stage from and stage to adapter on observing data
     */
    private void setUpStagesAdapter(List<Stage> observedStages) {
        // One adapter serves both stage fields, so they offer the same list. Threshold 1 shows
        // suggestions after a single typed character.
        ArrayAdapter<Stage> stagesArrayAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, observedStages);
        actvStageFrom.setAdapter(stagesArrayAdapter);
        actvStageFrom.setThreshold(1);
        actvStageTo.setAdapter(stagesArrayAdapter);
        actvStageTo.setThreshold(1);
    }

    /**
     * This method is used to observe data availability status and update UI
     */
    private void observeDataAvailabilityStatus() {
        /*
         * Updates UI with recent data availability status
         */
        fetchingViewModel.observeDataAvailabilityStatus().observe(getViewLifecycleOwner(), status -> {
            // Only a false status changes the UI. A true status is left to the ticket observer,
            // which hides the empty-state layout when data arrives.
            if (!status) {
                showDataAvailabilityStatusLayout();
                setRefreshingFalse();
                dismissProgressDialog();
            }
        });
        observeErrorsExceptions();
    }

    /**
     * This method is used to set ticket details adapter on observing data
     */
    private void setUpTicketsAdapter(List<Ticket> observedTickets) {
        // A new adapter and grid manager are set on every ticket emission. The click handler
        // allows a sale only when both the day and the trip have started; otherwise it shows an
        // error whose button starts the missing step.
        TicketAdapter ticketAdapter = new TicketAdapter(requireActivity(), observedTickets,
                (ticket, position) -> {
                    DayManager dayManager = new DayManager(requireActivity());
                    if (dayManager.checkPreference()) {//If day has started
                        TripManager tripManager = new TripManager(requireActivity());
                        if (tripManager.checkPreference()) {//If trip has started
                            // The price is stored before the field is set to "1" because that
                            // setText runs the passenger watcher, which multiplies by
                            // ticketAmountFromAdapter. In the other order the watcher would use
                            // the previous ticket's price.
                            currentTicketAmount = ticket.getTicketAmount();
                            ticketAmountFromAdapter = ticket.getTicketAmount();
                            etNoOfPax.setText("1");
                            tvPaymentAmount.setText(String.format("%s%s%s%s%s", getString(R.string.payment_for), getString(R.string.space), getString(R.string.ksh), getString(R.string.space), Config.numberFormatter(ticketAmountFromAdapter)));
                            paymentOptionsSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);//Pulls paymentOptions bottomSheet up
                        } else {//If trip has not started
                            showErrorExceptionDialog("mustStartTrip", "Trip has not been started", "You must start your trip", R.drawable.ic_error);
                        }
                    } else {//If day has not started
                        showErrorExceptionDialog("mustStartDay", "Day has not been started", "You must start your day", R.drawable.ic_error);
                    }
                }
        );

        // Tickets are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvTicketing.setLayoutManager(gridLayoutManager);
        rvTicketing.setAdapter(ticketAdapter);
    }

    /**
     * This method is used to post payment details
     */
    private void postPayment(String mpesaPhoneNumber, String ticketAmount, String noOfPax) {
        initializeShowProgressDialog();
        // Called from Retry in the payment error dialog. The server assigns and returns the ticket
        // ids, which are then printed. Unlike the Proceed path, no local payment record is stored
        // here.
        stringRequest = new StringRequest(Request.Method.POST, Config.POST_PAYMENT, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseStatus = jsonObject.getString("responseStatus");
                String responseMessage = jsonObject.getString("responseMessage");
                // "1" means the payment was accepted and its ids are in ticketIds. "0" carries a
                // message that is shown in the dialog. Any other status only dismisses the
                // progress dialog.
                if (responseStatus.equals("1")) {
                    JSONArray ticketIdsArray = jsonObject.getJSONArray("ticketIds");
                    List<String> ticketIds = new ArrayList<>();
                    for (int ticketIdsArrayCount = 0; ticketIdsArrayCount < ticketIdsArray.length(); ticketIdsArrayCount++) {
                        String ticketId = ticketIdsArray.getString(ticketIdsArrayCount);
                        ticketIds.add(ticketId);
                    }
                    LinkedHashMap<String, String> paymentMap = new LinkedHashMap<>();
                    paymentMap.put("ticketIds", new Gson().toJson(ticketIds));
                    paymentMap.put("printPayment", "true");
                    // A stage line is added only when its id is set. The printed names come from
                    // the sale form fields.
                    if (paymentStageFromId != null) {
                        paymentMap.put("stageFrom", "Stage From: " + stageFrom);
                    }
                    if (paymentStageToId != null) {
                        paymentMap.put("stageTo", "Stage To: " + stageTo);
                    }
                    paymentMap.put("paymentOption", "Payment Option: " + selectedPaymentOption);
                    // The print branches match the Proceed path by model. This path schedules no
                    // sync work because the server already has the payment.
                    if (selectedPaymentOption.equalsIgnoreCase("Cash")) {
                        if (Build.MODEL.equalsIgnoreCase("ANE-LX1")
                                |
                                Build.MODEL.equalsIgnoreCase("SM-G950U")
                        ) {
                            Log.wtf("CashTicketIds", new Gson().toJson(ticketIds));
                        } else {
                            if (Build.MODEL.equalsIgnoreCase("MF919")) {
                                paymentMap.put("paymentAmount", "Payment Amount: " + ticketAmountFromAdapter);
                                printMF919(paymentMap);
                            } else if (Build.MODEL.equalsIgnoreCase("CS10")) {
                                printPaymentsCS10C(ticketIds, "", false);
                            }
                        }
                    } else if (selectedPaymentOption.equals("Mpesa")) {
                        if (Build.MODEL.equalsIgnoreCase("ANE-LX1")
                                |
                                Build.MODEL.equalsIgnoreCase("SM-G950U")
                        ) {
                            Log.wtf("MpesaTicketIds", new Gson().toJson(ticketIds));
                        } else {
                            if (Build.MODEL.equalsIgnoreCase("MF919")) {
                                int mpesaPhoneNoLength = mpesaPhoneNumber.length();
                                // The masked number keeps all but the last 8 characters, then five
                                // stars, then the last 3 characters. A 12-character number
                                // therefore keeps its first 4 and last 3 characters. The number
                                // needs at least 8 characters for these substring bounds.
                                paymentMap.put("mpesaPhoneNo", "Mpesa phone no: " + mpesaPhoneNumber.substring(0, mpesaPhoneNoLength - 8) + "*****" + mpesaPhoneNumber.substring((mpesaPhoneNoLength - 3), mpesaPhoneNoLength));
                                paymentMap.put("paymentAmount", "Payment Amount: " + ticketAmountFromAdapter);
                                printMF919(paymentMap);
                            } else if (Build.MODEL.equalsIgnoreCase("CS10")) {
                                printPaymentsCS10C(ticketIds, mpesaPhoneNumber, true);
                            }
                        }
                    }
                } else if (responseStatus.equals("0")) {
                    /*
                     * If response status equals 0
                     */
                    showErrorExceptionDialog("postPaymentStatusResponseZeroError", responseMessage, responseMessage, R.drawable.ic_info);
                }
                dismissProgressDialog();
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgressDialog();
                showErrorExceptionDialog("postPaymentJsonExceptionError", e.toString(), "We encountered an error while posting, please try again", R.drawable.ic_error);
            }
        }, error -> {
            error.printStackTrace();
            // Dismisses the progress dialog directly, the same effect as dismissProgressDialog,
            // before the error dialog opens.
            progressDialog.dismiss();
            showErrorExceptionDialog("postPaymentVolleyError", error.toString(), "We encountered an error while posting, please try again", R.drawable.ic_error);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String employeeNo = Config.returnEmployeeNo(requireActivity());
                params.put("employeeNo", employeeNo);
                String fleetNo = new Config().returnFleetNo(requireActivity());
                params.put("fleetNo", fleetNo);
                String tripId = new Config().returnTripId(requireActivity());
                // tripId is left out of the params when it is empty.
                if (!TextUtils.isEmpty(tripId)) {
                    params.put("tripId", tripId);
                }
                params.put("paymentAmount", ticketAmount);
                params.put("paymentOption", selectedPaymentOption);
                // For Mpesa the phone passed in is sent. For other options the phone is sent as an
                // empty string.
                if (selectedPaymentOption.equalsIgnoreCase("Mpesa")) {
                    params.put("mpesaPhoneNumber", mpesaPhoneNumber);
                } else {
                    params.put("mpesaPhoneNumber", "");
                }
                params.put("paymentStageFromId", paymentStageFromId);
                params.put("paymentStageToId", paymentStageToId);
                String imeiNo = new Config().returnDeviceId(requireActivity());
                params.put("imeiNo", imeiNo);
                // An empty count is sent as "1".
                if (TextUtils.isEmpty(noOfPax)) {
                    params.put("noOfPax", "1");
                } else {
                    params.put("noOfPax", noOfPax);
                }
                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());
                return params;
            }
        };

        // 20 second timeout and 0 retries, so Volley makes one attempt and a slow reply ends in
        // the error dialog rather than a second post.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue is created by the first post and reused by later ones. Its cache is cleared
        // before each add so no stored response is served.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireActivity());
        }
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * This method is used to print the tickets held in the payment map on the MF919 printer
     */
    private void printMF919(LinkedHashMap<String, String> paymentMap) {
        // Builds the lines for every ticket id into one list and sends them in a single printStr
        // call. The graylevel value in the bundle is passed along with the job.
        Bundle bundle = new Bundle();
        bundle.putInt("graylevel", 200);

        List<MulPrintStrEntity> mulPrintStrEntityList = new ArrayList<>();

        //Extracts the ticket id list array stored as a json string
        String[] ticketIds = new GsonBuilder().create().fromJson(paymentMap.get("ticketIds"), String[].class);

        //Loops through and print all the ticket Ids
        for (String ticketId : ticketIds) {
            Calendar calendar = Calendar.getInstance();
            // The pattern "h:mma, MMM d, yyyy" with the UK locale gives the hour and minutes with
            // an AM/PM marker, then a short month name, the day and the year.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mma, MMM d, yyyy", Locale.UK);

            MulPrintStrEntity mulPrintStrEntity = new MulPrintStrEntity("Sample Transit Company", 1, 1);
            mulPrintStrEntity.setGravity(Gravity.CENTER);
            mulPrintStrEntity.setUnderline(true);
            mulPrintStrEntityList.add(mulPrintStrEntity);

            mulPrintStrEntityList.add(new MulPrintStrEntity("Time: " + simpleDateFormat.format(calendar.getTime()), 1));

            mulPrintStrEntityList.add(new MulPrintStrEntity("Fleet No: " + new Config().returnFleetNo(requireActivity()), 1));

            // The id line is printed only when printPayment is in the map; every map built in this
            // class sets it to "true".
            if (paymentMap.containsKey("printPayment")) {
                mulPrintStrEntityList.add(new MulPrintStrEntity("Ticket Id: " + ticketId, 1));
            }

            mulPrintStrEntityList.add(new MulPrintStrEntity("Serial No: " + new Config().returnSerialNo(), 1));

            mulPrintStrEntityList.add(new MulPrintStrEntity("----------------------------------------------------", 1));

            // Walks the map in insertion order and prints only the five display keys. ticketIds
            // and printPayment are not printed as lines.
            for (Map.Entry<String, String> map : paymentMap.entrySet()) {
                if (map.getKey().equalsIgnoreCase("stageFrom")) {
                    mulPrintStrEntityList.add(new MulPrintStrEntity(map.getValue(), 1));
                }
                if (map.getKey().equalsIgnoreCase("stageTo")) {
                    mulPrintStrEntityList.add(new MulPrintStrEntity(map.getValue(), 1));
                }
                if (map.getKey().equalsIgnoreCase("paymentOption")) {
                    mulPrintStrEntityList.add(new MulPrintStrEntity(map.getValue(), 1));
                }
                if (map.getKey().equalsIgnoreCase("mpesaPhoneNo")) {
                    mulPrintStrEntityList.add(new MulPrintStrEntity(map.getValue(), 1));
                }
                if (map.getKey().equalsIgnoreCase("paymentAmount")) {
                    mulPrintStrEntityList.add(new MulPrintStrEntity(map.getValue(), 1));
                }
            }
            mulPrintStrEntityList.add(new MulPrintStrEntity("----------------------------------------------------", 1));
            mulPrintStrEntityList.add(new MulPrintStrEntity("Posted By: " + new Config().getFirstName(new Config().returnEmployeeName(requireActivity())), 1));
            mulPrintStrEntityList.add(new MulPrintStrEntity("Powered by Example Software Co.", 1));
            mulPrintStrEntityList.add(new MulPrintStrEntity("\n", 1));
            mulPrintStrEntityList.add(new MulPrintStrEntity("\n", 1));
        }

        try {
            // printStr returns at once and the service reports back through onPrintResult on a
            // binder thread, so the snackbar is posted to the UI thread. A result of 0 is shown as
            // printer not ready.
            printer.printStr(mulPrintStrEntityList, new OnPrintListener.Stub() {
                @Override
                public void onPrintResult(int i) {
                    if (i == 0) {
                        requireActivity().runOnUiThread(() -> Config.showSnackBar(requireActivity(), "Printer not ready please wait....", Snackbar.LENGTH_LONG));
                    }
                }
            }, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Resets the count for the next sale. The passenger watcher then recomputes the shown
        // amount for one passenger.
        etNoOfPax.setText("1");
    }

    /**
     * This method is used to print multiple payments on the MF919 printer
     */
    private void printPaymentsMF919(List<String> ticketIds, String mpesaPhoneNumber, boolean isMpesaPayment) {
        // Same ticket layout as printMF919, but it takes the id list directly and reads stages,
        // option and amount from fields instead of a map. The phone line is masked in the same way
        // when isMpesaPayment is true.
        Bundle bundle = new Bundle();
        bundle.putInt("graylevel", 200);

        List<MulPrintStrEntity> mulPrintStrEntityList = new ArrayList<>();

        //Loops through and print all the ticket Ids
        for (String ticketId : ticketIds) {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mma, MMM d, yyyy", Locale.UK);

            MulPrintStrEntity mulPrintStrEntity = new MulPrintStrEntity("Sample Transit Company", 1, 1);
            mulPrintStrEntity.setGravity(Gravity.CENTER);
            mulPrintStrEntity.setUnderline(true);
            mulPrintStrEntityList.add(mulPrintStrEntity);

            mulPrintStrEntityList.add(new MulPrintStrEntity("Time: " + simpleDateFormat.format(calendar.getTime()), 1));

            mulPrintStrEntityList.add(new MulPrintStrEntity("Fleet No: " + new Config().returnFleetNo(requireActivity()), 1));

            mulPrintStrEntityList.add(new MulPrintStrEntity("Ticket Id: " + ticketId, 1));

            mulPrintStrEntityList.add(new MulPrintStrEntity("Serial No: " + new Config().returnSerialNo(), 1));

            mulPrintStrEntityList.add(new MulPrintStrEntity("----------------------------------------------------", 1));

            // Stage and option lines are added only when their values are set, matching the checks
            // in printPaymentsCS10C.
            if (paymentStageFromId != null) {
                mulPrintStrEntityList.add(new MulPrintStrEntity("Stage From: " + stageFrom, 1));
            }
            if (paymentStageToId != null) {
                mulPrintStrEntityList.add(new MulPrintStrEntity("Stage To: " + stageTo, 1));
            }
            if (selectedPaymentOption != null) {
                mulPrintStrEntityList.add(new MulPrintStrEntity("Payment Option: " + selectedPaymentOption, 1));
            }
            if (isMpesaPayment) {
                if (selectedPaymentOption != null) {
                    int mpesaPhoneNoLength = mpesaPhoneNumber.length();
                    mulPrintStrEntityList.add(new MulPrintStrEntity("Mpesa phone no: " + mpesaPhoneNumber.substring(0, mpesaPhoneNoLength - 8) + "*****" + mpesaPhoneNumber.substring((mpesaPhoneNoLength - 3), mpesaPhoneNoLength), 1));
                }
            }
            String amount = String.valueOf(ticketAmountFromAdapter);
            if (!TextUtils.isEmpty(amount)) {
                mulPrintStrEntityList.add(new MulPrintStrEntity("Payment Amount: " + ticketAmountFromAdapter, 1));
            }
            mulPrintStrEntityList.add(new MulPrintStrEntity("----------------------------------------------------", 1));

            mulPrintStrEntityList.add(new MulPrintStrEntity("Posted By: " + new Config().getFirstName(new Config().returnEmployeeName(requireActivity())), 1));
            mulPrintStrEntityList.add(new MulPrintStrEntity("Powered by Example Software Co.", 1));
            mulPrintStrEntityList.add(new MulPrintStrEntity("\n", 1));
            mulPrintStrEntityList.add(new MulPrintStrEntity("\n", 1));
        }

        try {
            printer.printStr(mulPrintStrEntityList, new OnPrintListener.Stub() {
                @Override
                public void onPrintResult(int i) {
                    if (i == 0) {
                        requireActivity().runOnUiThread(() -> Config.showSnackBar(requireActivity(), "Printer not ready please wait....", Snackbar.LENGTH_LONG));
                    }
                }
            }, bundle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        etNoOfPax.setText("1");
    }

    /**
     * This method is used to print multiple payments on the CS10 printer
     */
    private void printPaymentsCS10C(List<String> ticketIds, String mpesaPhoneNumber, boolean isMpesaPayment) {
        // Printing runs on a new thread so the UI thread is not held while the printer works. Each
        // ticket is its own init, buffer, PrintStart and PrintClose cycle.
        new Thread(() -> {
            //Loops through and print all the ticket Ids
            for (String ticketId : ticketIds) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mma, MMM d, yyyy", Locale.UK);
                PosApiHelper posApiHelper = PosApiHelper.getInstance();
                // Initialises the printer: left indent, line space, letter space, gray
                if (0 != posApiHelper.PrintInit(0, 16, 16, 0)) {
                    return;
                }
                // Sets print gray level
                posApiHelper.PrintSetGray(1);
                // Sets text alignment
                posApiHelper.PrintSetAlign(0);
                // Sets print font
                if (0 != posApiHelper.PrintSetFont((byte) 16, (byte) 16, (byte) 51)) {
                    return;
                }

                Print.Lib_PrnSetAlign(1);// 0 left 1center 2right
                posApiHelper.PrintStr("\n");
                Print.Lib_PrnSetAlign(0);// 0 left 1center 2right
                /*
                 * Add to print buffer
                 */
                posApiHelper.PrintStr("Sample Transit Company");
                // Body lines use the 24 size values with the third argument 0. The font is set
                // back to the opening 16, 16, 51 values before the footer.
                posApiHelper.PrintSetFont((byte) 24, (byte) 24, (byte) 0);
                posApiHelper.PrintStr("- - - - - - - - - - - - - - - - - - - - -\n");
                posApiHelper.PrintStr("Time: " + simpleDateFormat.format(calendar.getTime()));
                posApiHelper.PrintStr("- - - - - - - - - - - - - - - - - - - - -\n");
                posApiHelper.PrintStr("Fleet No: " + new Config().returnFleetNo(requireActivity()));

                posApiHelper.PrintStr("Ticket Id: " + ticketId);

                posApiHelper.PrintStr("Serial No: " + new Config().returnSerialNo());

                posApiHelper.PrintStr("- - - - - - - - - - - - - - - - - - - - -\n");

                // Fields are read on the print thread as each ticket is built, so they show the
                // form as it is at that moment.
                if (paymentStageFromId != null) {
                    posApiHelper.PrintStr("Stage From: " + stageFrom);
                }
                if (paymentStageToId != null) {
                    posApiHelper.PrintStr("Stage To: " + stageTo);
                }
                if (selectedPaymentOption != null) {
                    posApiHelper.PrintStr("Payment Option: " + selectedPaymentOption);
                }
                if (isMpesaPayment) {
                    if (selectedPaymentOption != null) {
                        int mpesaPhoneNoLength = mpesaPhoneNumber.length();
                        posApiHelper.PrintStr("Mpesa phone no: " + mpesaPhoneNumber.substring(0, mpesaPhoneNoLength - 8) + "*****" + mpesaPhoneNumber.substring((mpesaPhoneNoLength - 3), mpesaPhoneNoLength));
                    }
                }
                String amount = String.valueOf(ticketAmountFromAdapter);
                if (!TextUtils.isEmpty(amount)) {
                    posApiHelper.PrintStr("Payment Amount: " + ticketAmountFromAdapter);
                }
                posApiHelper.PrintStr("- - - - - - - - - - - - - - - - - - - - -\n");

                // The poster's first name comes from the stored employee name through
                // Config.getFirstName.
                posApiHelper.PrintStr("Posted by: " + new Config().getFirstName(new Config().returnEmployeeName(requireActivity())));
                posApiHelper.PrintStr("\n");
                posApiHelper.PrintSetFont((byte) 16, (byte) 16, (byte) 51);

                posApiHelper.PrintStr("- - - - - - - - - - - - - - - - - - - - -\n");
                posApiHelper.PrintStr("Powered by Example Software Co.\n");
                // Adds blank lines so the printed ticket clears the paper cutter
                posApiHelper.PrintStr("\n");
                posApiHelper.PrintStr("\n");
                posApiHelper.PrintStr("\n");
                posApiHelper.PrintStr("\n");
                posApiHelper.PrintStr("\n");
                posApiHelper.PrintStr("\n");
                posApiHelper.PrintStr("\n");
                posApiHelper.PrintStr("\n");

                /*
                 * Start printing
                 */
                posApiHelper.PrintStart();
                posApiHelper.PrintClose();
            }
        }).start();
        // Runs right after the thread starts, not after printing ends, so the form resets while
        // tickets are still printing.
        etNoOfPax.setText("1");
    }

    /**
     * This method is used to show mpesa number verification Dialog
     */
    private void showMpesaVerificationDialog(String finalTicketAmountForMpesa) {
        // A new dialog is built on every call. The amount passed is the total for all passengers
        // and is sent unchanged with both push and verify.
        mpesaVerificationDialog = new Dialog(requireActivity());
        mpesaVerificationDialog.setContentView(R.layout.layout_mpesa_payment);
        mpesaVerificationDialog.show();
        mpesaVerificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mpesaVerificationDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        /*Mpesa dialog views*/
        TextInputLayout tilPhoneNumber = mpesaVerificationDialog.findViewById(R.id.til_phone_number);
        TextInputEditText etMpesaPhoneNumber = mpesaVerificationDialog.findViewById(R.id.et_mpesa_phone_number);
        MaterialButton btnVerify = mpesaVerificationDialog.findViewById(R.id.btn_verify);
        MaterialButton btnSendStk = mpesaVerificationDialog.findViewById(R.id.btn_send_stk);

        btnVerify.setOnClickListener((v) -> {
            String phoneNumber = etMpesaPhoneNumber.getText().toString().trim();
            // Verify and Send STK store the number in mpesaPhoneNumber. The error dialog's retry
            // and postPayment read that field.
            mpesaPhoneNumber = phoneNumber;
            if (TextUtils.isEmpty(phoneNumber)) {
                tilPhoneNumber.setError("Mpesa phone number is required");
                etMpesaPhoneNumber.requestFocus();
            } else {
                // Verify posts to STK_VERIFY. A "1" reply makes requestVerifyStk write the payment
                // records and print the tickets.
                isStkRequest = false;
                requestVerifyStk(phoneNumber, finalTicketAmountForMpesa, isStkRequest);
            }
        });

        btnSendStk.setOnClickListener((v) -> {
            String phoneNumber = etMpesaPhoneNumber.getText().toString().trim();
            if (TextUtils.isEmpty(phoneNumber)) {
                tilPhoneNumber.setError("Mpesa phone number is required");
                etMpesaPhoneNumber.requestFocus();
            } else if (TextUtils.isEmpty(finalTicketAmountForMpesa)) {
                Config.showSnackBar(requireActivity(), "Select ticket again", Snackbar.LENGTH_LONG);
            } else {
                // Send STK posts to STK_PUSH. Success only reports that the push was sent; the
                // tickets come from a later Verify.
                mpesaPhoneNumber = phoneNumber;
                isStkRequest = true;
                requestVerifyStk(phoneNumber, finalTicketAmountForMpesa, isStkRequest);
            }
        });
    }

    /**
     * This method is used to verify mpesa phone number request
     */
    private void requestVerifyStk(String phoneNumber, String finalTicketAmountForMpesa, boolean isStkRequest) {
        // The isStkRequest parameter chooses the URL and the success path. The error dialog's
        // retry passes the field of the same name, set by the button that started the request.
        initializeShowProgressDialog();
        String url;
        if (isStkRequest) {
            url = Config.STK_PUSH;
        } else {
            url = Config.STK_VERIFY;
        }
        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseStatus = jsonObject.getString("responseStatus");
                String responseMessage = jsonObject.getString("responseMessage");

                if (responseStatus.equals("1")) {
                    // Stays empty if the verify reply has no mpesaTransId. The records are then
                    // written with an empty transaction code, and the exception is only logged.
                    String mpesaTransactionId = "";
                    if (isStkRequest) {
                        Config.showSnackBar(requireActivity(), "Stk Push Sent", Snackbar.LENGTH_LONG);
                        Toast.makeText(requireActivity(), "Stk Push Sent", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            mpesaTransactionId = jsonObject.getString("mpesaTransId");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Config.showSnackBar(requireActivity(), "Transaction Verified", Snackbar.LENGTH_LONG);
                        Toast.makeText(requireActivity(), "Transaction Verified", Toast.LENGTH_LONG).show();
                        // The Mpesa dialog closes before the records are written and printed.
                        mpesaVerificationDialog.dismiss();

                        String prefix = Config.returnPosPrefix(requireActivity());
                        String tId = Config.returnLastTicketId(requireActivity());
                        List<String> ticketIds = new ArrayList<>();
                        // The same per-passenger loop as the cash path: one record and one id per
                        // passenger at the one-ticket price, with the verified phone and
                        // transaction code filled in.
                        for (int i = 1; i <= Integer.parseInt(finalNoOfPax); i++) {
                            Payment payment = new Payment();
                            tId = incrementLastTicketId(tId, prefix);
                            payment.setTicketId(tId);
                            payment.setEmployeeNo(Config.returnEmployeeNo(requireActivity()));
                            payment.setFleetNo(new Config().returnFleetNo(requireActivity()));
                            payment.setTripId(new Config().returnTripId(requireActivity()));
                            payment.setMpesaPhoneNo(phoneNumber);
                            payment.setMpesaTransactionCode(mpesaTransactionId);
                            payment.setImeiNo(new Config().returnDeviceId(requireActivity()));
                            payment.setPaymentOption(selectedPaymentOption);
                            payment.setStageFromId(paymentStageFromId);
                            payment.setStageFromId(paymentStageFromId);
                            payment.setStageToId(paymentStageToId);
                            payment.setTicketAmount(finalTicketAmount);
                            payment.setNoOfPax("1");
                            payment.setAddedOn(new Config().currentDateTime());
                            payment.setSerialNo(new Config().returnSerialNo());
                            fetchingViewModel.insertPayment(payment);
                            ticketIds.add(tId);
                        }
                        // Saves the last id so the next sale, cash or Mpesa, continues after it.
                        new TicketIdSession(requireActivity()).createSession(tId, prefix);
                        LinkedHashMap<String, String> paymentMap = new LinkedHashMap<>();
                        paymentMap.put("ticketIds", new Gson().toJson(ticketIds));
                        paymentMap.put("printPayment", "true");
                        paymentMap.put("stageFrom", "Stage From: " + stageFrom);
                        paymentMap.put("stageTo", "Stage To: " + stageTo);
                        paymentMap.put("paymentOption", "Payment Option: " + selectedPaymentOption);
                        // Print and sync follow the same model rules as the cash path on Proceed.
                        // The branch taken depends on selectedPaymentOption at the moment the
                        // reply arrives.
                        if (selectedPaymentOption.equalsIgnoreCase("Cash")) {
                            if (Build.MODEL.equalsIgnoreCase("ANE-LX1") | Build.MODEL.equalsIgnoreCase("SM-G950U")) {
                                Log.wtf("CashTicketIds", new Gson().toJson(ticketIds));
                            } else {
                                if (Build.MODEL.equalsIgnoreCase("MF919")) {
                                    paymentMap.put("paymentAmount", "Payment Amount: " + ticketAmountFromAdapter);
                                    printMF919(paymentMap);
                                } else if (Build.MODEL.equalsIgnoreCase("CS10")) {
                                    printPaymentsCS10C(ticketIds, "", false);
                                }

                                if (Config.isWorkScheduled(requireActivity(), "postTicketPaymentOneTimeRequest")) {
                                    TicketingWorkManager.periodicRequest(requireActivity(), 1, TimeUnit.SECONDS, 15, TimeUnit.MINUTES);
                                } else {
                                    TicketingWorkManager.oneTimeRequest(requireActivity(), 1, TimeUnit.SECONDS);
                                }
                            }
                        } else if (selectedPaymentOption.equalsIgnoreCase("Mpesa")) {
                            if (Build.MODEL.equalsIgnoreCase("ANE-LX1") | Build.MODEL.equalsIgnoreCase("SM-G950U")) {
                                Log.wtf("MpesaTicketIds", new Gson().toJson(ticketIds));
                            } else {
                                if (Build.MODEL.equalsIgnoreCase("MF919")) {
                                    int mpesaPhoneNoLength = phoneNumber.length();
                                    // The phone is masked the same way as in postPayment: all but
                                    // the last 8 characters, five stars, then the last 3.
                                    paymentMap.put("mpesaPhoneNo", "Mpesa phone no: " + phoneNumber.substring(0, mpesaPhoneNoLength - 8) + "*****" + phoneNumber.substring((mpesaPhoneNoLength - 3), mpesaPhoneNoLength));
                                    paymentMap.put("paymentAmount", "Payment Amount: " + ticketAmountFromAdapter);
                                    printMF919(paymentMap);
                                } else if (Build.MODEL.equalsIgnoreCase("CS10")) {
                                    printPaymentsCS10C(ticketIds, phoneNumber, true);
                                }

                                // Sync work is scheduled by the same rule: periodic if the
                                // one-time upload work is already scheduled, otherwise one-time
                                // after 1 second.
                                if (Config.isWorkScheduled(requireActivity(), "postTicketPaymentOneTimeRequest")) {
                                    TicketingWorkManager.periodicRequest(requireActivity(), 1, TimeUnit.SECONDS, 15, TimeUnit.MINUTES);
                                } else {
                                    TicketingWorkManager.oneTimeRequest(requireActivity(), 1, TimeUnit.SECONDS);
                                }
                            }
                        }
                    }
                    // Dismissed after both success paths. On a push the Mpesa dialog stays open so
                    // the user can press Verify next.
                    dismissProgressDialog();
                } else if (responseStatus.equals("0")) {
                    /*
                     *if responseStatus equals 0
                     */
                    showErrorExceptionDialog("stkPushRequestError", responseMessage, responseMessage, R.drawable.ic_error);
                    dismissProgressDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgressDialog();
                showErrorExceptionDialog("stkPushJsonException", e.toString(), "We encountered an error while sending stk, please try again", R.drawable.ic_error);
            }
        }, error -> {
            error.printStackTrace();
            dismissProgressDialog();
            showErrorExceptionDialog("stkPushVolleyError", error.toString(), "We encountered an error while sending stk, please try again", R.drawable.ic_error);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String fleetNo = new Config().returnFleetNo(requireActivity());
                params.put("fleetNo", fleetNo);
                // Push and verify send the same three values: fleet, phone and the total amount.
                params.put("phoneNo", phoneNumber);
                params.put("amount", finalTicketAmountForMpesa);
                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());
                return params;
            }
        };

        // The retry policy comes from Config and is the same one used by the day post.
        new Config().setAllStringRequestRetryPolicy(stringRequest);
        // Caching is off and the queue's cache is cleared, so every tap reaches the server.
        stringRequest.setShouldCache(false);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireActivity());
        }
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * This method is used to post start and end of trip details
     */
    private void postStartEndOfTrip(String startEndTripType, String routeId, String stageFromId, String stageToId) {
        // Trip state changes only after a "1" reply. Start writes the trip preference and session,
        // and end clears them. Other replies and failures leave the state unchanged and show the
        // trip error, whose Retry repeats this post.
        initializeShowProgressDialog();
        stringRequest = new StringRequest(Request.Method.POST, Config.ADD_START_END_OF_TRIP, response -> {
            Log.wtf("startEndTripType", startEndTripType);
            Log.wtf("startEndTripResponse", response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseStatus = jsonObject.getString("responseStatus");
                String responseMessage = jsonObject.getString("responseMessage");
                TripManager tripManager = new TripManager(requireActivity());
                TripSessionManager tripSessionManager = new TripSessionManager(requireActivity());
                if (responseStatus.equals("1")) {
                    if (startEndTripType.equalsIgnoreCase("start")) {
                        Config.showDismissibleDialog(requireActivity(), "Start of trip post is successful", "Close", ContextCompat.getDrawable(requireActivity(), R.drawable.ic_thumbs_up));
                        // Reloads the stages for the chosen route with isReFetching true, so the
                        // sale form offers them once the trip has started.
                        fetchStages(routeId, true);
                        //Reads the trip id from the response in order to write preference
                        try {
                            //if trip id on status responseStatus equals 1 is null
                            if (jsonObject.isNull("tripId")) {
                                showErrorExceptionDialog("postStartOfTripIdNull", "Trip id is null", "We encountered an error while fetching trip id", R.drawable.ic_error);
                                //Clears TripManager preference if trip id on status responseStatus equals 1 is null
                                tripManager.clearPreference();
                            } else {
                                //if trip id is not null
                                String sTripId = String.valueOf(jsonObject.getInt("tripId"));
                                Log.wtf("Called", sTripId);
                                //Writes TripManager preference when start of trip post is successful
                                tripManager.writePreference();
                                //creates trip session to be used in refilling stage from and stage to on start of trip
                                tripSessionManager.createStartOfTripSession(sTripId, routeId, tripStageFromId, tripStageToId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorExceptionDialog("postStartOfTripIdException", e.toString(), "We encountered an error while fetching trip id", R.drawable.ic_error);
                        }
                    } else if (startEndTripType.equalsIgnoreCase("end")) {
                        //Clears TripManager preference when end of trip post is successful
                        tripManager.clearPreference();
                        // Clearing through the session editor removes everything
                        // createStartOfTripSession stored. commit writes the change synchronously.
                        tripSessionManager.editor.clear();
                        tripSessionManager.editor.commit();
                        Config.showDismissibleDialog(requireActivity(), "End of trip post is successful", "Close", ContextCompat.getDrawable(requireActivity(), R.drawable.ic_thumbs_up));
                    }
                    // The trip dialog closes only on "1"; on "0" it stays open for another try.
                    startEndOfTripDialog.dismiss();
                    dismissProgressDialog();
                } else if (responseStatus.equals("0")) {
                    /*
                     *if responseStatus equals 0
                     */
                    showErrorExceptionDialog("postStartEndOfTripStatusZeroException", responseMessage, responseMessage, R.drawable.ic_error);
                    dismissProgressDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgressDialog();
                showErrorExceptionDialog("postStartEndOfTripJsonException", e.toString(), "We encountered an error while posting, please try again", R.drawable.ic_error);
            }
        }, error -> {
            error.printStackTrace();
            dismissProgressDialog();
            showErrorExceptionDialog("postStartEndOfTripVolleyError", error.toString(), "We encountered an error while posting, please try again", R.drawable.ic_error);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Start of trip
                if (startEndTripType.equalsIgnoreCase("start")) {
                    // Start sends the route, fleet, both stage ids and the employee number.
                    params.put("routeId", routeId);
                    String fleetNo = new Config().returnFleetNo(requireActivity());
                    params.put("fleetNo", fleetNo);
                    params.put("stageFromId", stageFromId);
                    params.put("stageToId", stageToId);
                    String conductorEmployeeNo = returnEmployeeNo();
                    params.put("conductorEmployeeNo", conductorEmployeeNo);
                    // "start" + "ed" sends "started", and the end branch below sends "ended".
                    params.put("tripStatus", startEndTripType + "ed");

                    // End of trip
                } else if (startEndTripType.equalsIgnoreCase("end")) {
                    /*
                     *On end of trip, only send the trip id if it is not null
                     */
                    String tripId = new Config().returnTripId(requireActivity());
                    // With no stored trip id, only batteryPercentage goes in the params, and the
                    // trip error dialog is shown.
                    if (tripId != null) {
                        params.put("tripStatus", startEndTripType + "ed");
                        params.put("tripId", tripId);
                    } else {
                        //Shows error exception dialog if trip id is null
                        showErrorExceptionDialog("updateTripIdIsNull", "Trip id for updating end trip is null", "We encountered an error while posting, please try again", R.drawable.ic_error);
                    }
                }
                // The battery level is sent with both start and end.
                params.put("batteryPercentage", String.valueOf(Config.returnBatteryPercentage(requireActivity())));
                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());
                return params;
            }
        };

        new Config().criticalRetryPolicy(stringRequest);
        stringRequest.setShouldCache(false);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireActivity());
        }
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * This method is used to show start and end trip Dialog
     */
    private void showStartEndOfTripDialog(String startEndTripType, List<Route> observedRoutes) {
        // Built once and reused for start and end. Each call re-binds the adapters and listeners
        // and switches field visibility by trip type.
        if (startEndOfTripDialog == null) {
            startEndOfTripDialog = new Dialog(requireActivity());
            startEndOfTripDialog.setContentView(R.layout.start_end_trip_layout);
            startEndOfTripDialog.show();
        } else if (!startEndOfTripDialog.isShowing()) {
            startEndOfTripDialog.show();
        }
        startEndOfTripDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        startEndOfTripDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        /*Start and end of trip dialog views*/
        TextView tvTitle = startEndOfTripDialog.findViewById(R.id.tv_start_end_of_trip_title);
        TextInputLayout tilRoute = startEndOfTripDialog.findViewById(R.id.til_route);
        TextInputLayout tilLocationFrom = startEndOfTripDialog.findViewById(R.id.til_location_from);
        TextInputLayout tilLocationTo = startEndOfTripDialog.findViewById(R.id.til_location_to);
        AutoCompleteTextView actvRoute = startEndOfTripDialog.findViewById(R.id.actv_route);
        AutoCompleteTextView actvLocationFrom = startEndOfTripDialog.findViewById(R.id.actv_location_from);
        AutoCompleteTextView actvLocationTo = startEndOfTripDialog.findViewById(R.id.actv_location_to);
        MaterialButton btnStartEndTrip = startEndOfTripDialog.findViewById(R.id.btn_start_end_trip);

        actvRoute.addTextChangedListener(new CustomTextWatcher(tilRoute));
        actvLocationFrom.addTextChangedListener(new CustomTextWatcher(tilLocationFrom));
        actvLocationTo.addTextChangedListener(new CustomTextWatcher(tilLocationTo));
        //Sets route and stages adapter
        ArrayAdapter<Route> routeArrayAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, observedRoutes);
        actvRoute.setAdapter(routeArrayAdapter);
        actvRoute.setOnItemClickListener((parent, view, position, id) -> {
            // Choosing a route stores routeId and loads that route's stages into both location
            // fields, passing true to re-fetch them.
            routeId = ((Route) parent.getItemAtPosition(position)).getId();
            //Shows progress dialog while stages of the selected route load
            initializeShowProgressDialog();
            //Fetches stages of the selected route and sets location adapters
            fetchingViewModel.observeStages(true, routeId).observe(getViewLifecycleOwner(), locations -> {
                ArrayAdapter<Stage> stageArrayAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, locations);
                actvLocationFrom.setAdapter(stageArrayAdapter);
                actvLocationTo.setAdapter(stageArrayAdapter);
                //Stops swipe refreshing (stopRefreshingIndicator) after data (observedLocations)has been observed
                setRefreshingFalse();
                //Dismisses Progress Dialog (stopShowingIndicator) after data (observedLocations)has been observed
                dismissProgressDialog();
            });
            //Observes error exceptions
            observeErrorsExceptions();
        });

        // These ids are separate from the sale form's stage ids and go only into the start of trip
        // post and its retry.
        actvLocationFrom.setOnItemClickListener((parent, view, position, id) -> {
            tripStageFromId = ((Stage) parent.getItemAtPosition(position)).getStageId();
        });
        actvLocationTo.setOnItemClickListener((parent, view, position, id) -> {
            tripStageToId = ((Stage) parent.getItemAtPosition(position)).getStageId();
        });

        if (startEndTripType.equalsIgnoreCase("start")) {
            tvTitle.setText(requireActivity().getString(R.string.enter_below_details_to_start_your_trip));
            tilRoute.setVisibility(View.VISIBLE);
            tilLocationFrom.setVisibility(View.VISIBLE);
            tilLocationTo.setVisibility(View.VISIBLE);
            btnStartEndTrip.setText(requireActivity().getString(R.string.start_trip));
        } else if (startEndTripType.equalsIgnoreCase("end")) {
            tvTitle.setText(requireActivity().getString(R.string.tap_on_end_trip_to_end_your_trip));
            tilRoute.setVisibility(View.GONE);
            tilLocationFrom.setVisibility(View.GONE);
            tilLocationTo.setVisibility(View.GONE);
            btnStartEndTrip.setText(requireActivity().getString(R.string.end_trip));
        }

        btnStartEndTrip.setOnClickListener(view -> {
            if (startEndTripType.equalsIgnoreCase("start")) {
                // Start needs a route and both locations. Their ids are set only by picking from
                // the lists, so typed text alone does not pass these checks.
                if (TextUtils.isEmpty(routeId)) {
                    tilRoute.setError("Route has not been selected");
                    actvRoute.requestFocus();
                } else if (TextUtils.isEmpty(tripStageFromId)) {
                    tilLocationFrom.setError("Location from has not been selected");
                    actvLocationFrom.requestFocus();
                } else if (TextUtils.isEmpty(tripStageToId)) {
                    tilLocationTo.setError("Location to has not been selected");
                    actvLocationTo.requestFocus();
                } else {
                    postStartEndOfTrip(startEndTripType, routeId, tripStageFromId, tripStageToId);
                    // The fields are cleared as soon as the post is queued, before the reply
                    // arrives. The ids stay set so the error dialog's retry can send them again.
                    actvRoute.setText("");
                    actvLocationFrom.setText("");
                    actvLocationTo.setText("");
                }
            } else if (startEndTripType.equalsIgnoreCase("end")) {
                // Trip can only end once all tickets are synced
                if (appDatabase.appDao().getAllNonSyncedPaymentsList().size() > 0) {
                    showErrorExceptionDialog("ticketsNotSynced", "Tickets Not Yet Synced", "We still have tickets not yet synced", R.drawable.ic_info);
                } else {
                    // End sends empty route and stage values; getParams reads the trip id through
                    // Config.
                    postStartEndOfTrip(startEndTripType, "", "", "");
                }
            }
        });
    }

    /**
     * This method is used to show start and end of day Dialog
     */
    private void showStartEndOfDayDialog(String startEndOfDayType) {
        // Start shows the fleet and driver fields. End hides them, and the post then uses the
        // fleet, driver and day id stored at start of day.
        if (startEndOfDayDialog == null) {
            startEndOfDayDialog = new Dialog(requireActivity());
            startEndOfDayDialog.setContentView(R.layout.start_end_of_day_layout);
            startEndOfDayDialog.show();
        } else if (!startEndOfDayDialog.isShowing()) {
            startEndOfDayDialog.show();
        }
        startEndOfDayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        startEndOfDayDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        /*Start and end of day dialog views*/
        TextView tvTitle = startEndOfDayDialog.findViewById(R.id.tv_start_end_of_day_title);
        TextInputLayout tilFleetNo = startEndOfDayDialog.findViewById(R.id.til_fleet_no);
        TextInputLayout tilDriverNo = startEndOfDayDialog.findViewById(R.id.til_driver_no);
        TextInputLayout tilOdometerReading = startEndOfDayDialog.findViewById(R.id.til_odometer_reading);
        TextInputEditText et_fleet_no = startEndOfDayDialog.findViewById(R.id.et_fleet_no);
        AutoCompleteTextView actv_driver_no = startEndOfDayDialog.findViewById(R.id.actv_driver_no);
        TextInputEditText etOdometerReading = startEndOfDayDialog.findViewById(R.id.et_odometer_reading);
        MaterialButton btnStartEndOfDay = startEndOfDayDialog.findViewById(R.id.btn_start_end_of_day);

        if (startEndOfDayType.equalsIgnoreCase("start")) {
            tvTitle.setText(requireActivity().getString(R.string.enter_below_details_to_start_your_day));
            tilFleetNo.setVisibility(View.VISIBLE);
            tilDriverNo.setVisibility(View.VISIBLE);
            btnStartEndOfDay.setText(requireActivity().getString(R.string.start_day));
        } else if (startEndOfDayType.equalsIgnoreCase("end")) {
            tvTitle.setText(requireActivity().getString(R.string.enter_below_details_to_end_your_day));
            tilFleetNo.setVisibility(View.GONE);
            tilDriverNo.setVisibility(View.GONE);
            btnStartEndOfDay.setText(requireActivity().getString(R.string.end_day));
        }
        et_fleet_no.addTextChangedListener(new CustomTextWatcher(tilFleetNo));
        etOdometerReading.addTextChangedListener(new CustomTextWatcher(tilOdometerReading));
        actv_driver_no.addTextChangedListener(new CustomTextWatcher(tilDriverNo));

        btnStartEndOfDay.setOnClickListener(view -> {
            String fleetNo = et_fleet_no.getText().toString().trim();
            String driverNo = actv_driver_no.getText().toString().trim();
            // The odometer value is stored in the field odometerReading as well as being passed to
            // the post.
            odometerReading = etOdometerReading.getText().toString().trim();
            if (startEndOfDayType.equalsIgnoreCase("start")) {
                if (TextUtils.isEmpty(fleetNo)) {
                    tilFleetNo.setError("Fleet Number is required");
                    et_fleet_no.requestFocus();
                } else if (TextUtils.isEmpty(driverNo)) {
                    tilDriverNo.setError("Select or enter driver no");
                    actv_driver_no.requestFocus();
                } else if (TextUtils.isEmpty(odometerReading)) {
                    tilOdometerReading.setError("Odometer reading is required");
                    etOdometerReading.requestFocus();
                } else {
                    postStartEndOfDay(fleetNo, odometerReading, driverNo, startEndOfDayType, etOdometerReading);
                }
            } else if (startEndOfDayType.equalsIgnoreCase("end")) {
                // End needs only the odometer reading, then checks that all payments are synced
                // before posting.
                if (TextUtils.isEmpty(odometerReading)) {
                    tilOdometerReading.setError("Odometer reading is required");
                    etOdometerReading.requestFocus();
                } else {
                    // Day can only end once all tickets are synced
                    if (appDatabase.appDao().getAllNonSyncedPaymentsList().size() > 0) {
                        showErrorExceptionDialog("ticketsNotSynced", "Tickets Not Yet Synced", "We still have tickets not yet synced", R.drawable.ic_info);
                    } else {
                        postStartEndOfDay(fleetNo, odometerReading, driverNo, startEndOfDayType, etOdometerReading);
                    }
                }
            }
        });
    }

    /**
     * This method is used to post start and end of day details
     */
    private void postStartEndOfDay(String fleetNo, String odometerReading, String driverNo, String startEndOfDayType, TextInputEditText etOdometerReading) {
        // Day state changes only after a "1" reply. Start writes the day flag and day session, and
        // end clears the login session, the day session and the day flag. The success notices
        // reuse the error dialog with a thumbs-up icon.
        initializeShowProgressDialog();
        stringRequest = new StringRequest(Request.Method.POST, Config.ADD_START_END_OF_DAY, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String responseStatus = jsonObject.getString("responseStatus");
                String responseMessage = jsonObject.getString("responseMessage");
                DayManager dayManager = new DayManager(requireActivity());
                DaySessionManager daySessionManager = new DaySessionManager(requireActivity());
                if (responseStatus.equals("1")) {
                    if (startEndOfDayType.equalsIgnoreCase("start")) {
                        // This notice's Close button runs startEndOfTripChecker, which moves the
                        // user on to starting a trip.
                        showErrorExceptionDialog("startOfDayPostSuccess", "Posting start of day is successful",
                                "Start of day post is successful", R.drawable.ic_thumbs_up);
                        etOdometerReading.setText("");
                        //Writes DayManager preference when start of day post is successful
                        dayManager.writePreference();
                        //Creates daysession when start of day post is successful
                        daySessionManager.createStartOfDaySession(jsonObject.getString("dayId"), fleetNo, driverNo, odometerReading);
                    } else if (startEndOfDayType.equalsIgnoreCase("end")) {
                        showErrorExceptionDialog("endOfDayPostSuccess", "Posting end of day is successful",
                                "End of day post is successful", R.drawable.ic_thumbs_up);
                        //Clears sessionManager preference when end of day post is successful
                        sessionManager.editor.clear();
                        sessionManager.editor.commit();
                        //Clears DaySessionManager preference when end of day post is successful
                        daySessionManager.editor.clear();
                        daySessionManager.editor.commit();
                        //Clears DayManager preference when end of day post is successful
                        dayManager.clearPreference();
                    }
                    // The day dialog closes only on "1"; on "0" it stays open.
                    startEndOfDayDialog.dismiss();
                    dismissProgressDialog();
                } else if (responseStatus.equals("0")) {
                    /*
                     *if responseStatus equals 0
                     */
                    showErrorExceptionDialog("postStartEndOfDayStatusZeroError", responseMessage, responseMessage, R.drawable.ic_error);
                    dismissProgressDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgressDialog();
                showErrorExceptionDialog("postStartEndOfDayJsonExceptionError", e.toString(),
                        "We encountered an error while posting, please try again", R.drawable.ic_error
                );
            }
        }, error -> {
            error.printStackTrace();
            dismissProgressDialog();
            showErrorExceptionDialog("postStartEndOfDayVolleyError", error.toString(), "We encountered an error while posting, please try again", R.drawable.ic_error);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Start sends the typed fleet and driver numbers. End reads the fleet, driver and
                // day id through Config, and those local names hide the method's parameters.
                Map<String, String> params = new HashMap<>();
                params.put("odometerReading", odometerReading);
                String conductorEmployeeNo = returnEmployeeNo();
                params.put("conductorEmployeeNo", conductorEmployeeNo);
                if (startEndOfDayType.equalsIgnoreCase("start")) {
                    params.put("fleetNo", fleetNo);
                    params.put("driverNo", driverNo);
                } else if (startEndOfDayType.equalsIgnoreCase("end")) {
                    String fleetNo = new Config().returnFleetNo(requireActivity());
                    params.put("fleetNo", fleetNo);
                    String driverNo = new Config().returnDriverNo(requireActivity());
                    params.put("driverNo", driverNo);
                    String dayId = new Config().returnDayId(requireActivity());
                    params.put("dayId", dayId);
                }
                // The day type is sent as given, "start" or "end".
                params.put("postStartEndOfDayType", startEndOfDayType);
                String imeiNo = new Config().returnDeviceId(requireActivity());
                params.put("imeiNo", imeiNo);
                params.put("batteryPercentage", String.valueOf(Config.returnBatteryPercentage(requireActivity())));
                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());
                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);
        stringRequest.setShouldCache(false);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireActivity());
        }
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * This method is used to show cancel proceed Dialog
     */
    private void showCancelProceedDialog() {
        // Confirmation before ending the day. Okay sets the type to "end" and opens the day dialog
        // in end mode; Cancel only closes.
        if (cancelProceedDialog == null) {
            cancelProceedDialog = new Dialog(requireActivity());
            cancelProceedDialog.setContentView(R.layout.layout_cancel_proceed);
            cancelProceedDialog.show();
            cancelProceedDialog.setCancelable(true);
        } else if (!cancelProceedDialog.isShowing()) {
            cancelProceedDialog.show();
        }
        cancelProceedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancelProceedDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        /*Cancel proceed dialog views*/
        TextView tvMessage = cancelProceedDialog.findViewById(R.id.tv_cancel_proceed_message);
        MaterialButton btnCancel = cancelProceedDialog.findViewById(R.id.btn_cancel);
        MaterialButton btnOkay = cancelProceedDialog.findViewById(R.id.btn_okay);

        tvMessage.setText(requireActivity().getString(R.string.are_you_sure_you_want_to_end_your_day));
        btnCancel.setOnClickListener(v -> {
            cancelProceedDialog.dismiss();
        });
        btnOkay.setOnClickListener(v -> {
            cancelProceedDialog.dismiss();
            startEndOfDayType = "end";
            showStartEndOfDayDialog(startEndOfDayType);
        });
    }

    /**
     * This method is used to dismiss progress Dialog
     */
    private void dismissProgressDialog() {
        // Depends on initializeShowProgressDialog having run, which onViewCreated does before any
        // observer or request can call this.
        progressDialog.dismiss();
    }

    /**
     * This method is used to set {@link SwipeRefreshLayout#setRefreshing(boolean)} to false
     */
    private void setRefreshingFalse() {
        // Called by every observer and by the error observer, whether or not a refresh was in
        // progress.
        srlTicketing.setRefreshing(false);
    }

    /**
     * This method is used to show Data Availability Status Layout
     */
    private void showDataAvailabilityStatusLayout() {
        // Shows the empty-state layout with the no-tickets text. The retry button inside it
        // fetches tickets again.
        rlNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(requireActivity().getString(R.string.we_dont_have_any_tickets_this_time));
    }

    /**
     * This method is used to hide Data Availability Status Layout
     */
    private void hideDataAvailabilityStatusLayout() {
        rlNoData.setVisibility(View.GONE);
    }

    /**
     * Hides the sale sheet each time the menu is prepared, so opening the menu closes any sale in
     * progress.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        /*
         * Pulls paymentOptions bottomSheet down
         */
        paymentOptionsSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Item ids 0, 1 and 2 are the ones matched in onOptionsItemSelected: start trip, end trip and
     * end day.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.add(0, 0, 0, new Config().menuIconWithText(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_start_trip), requireActivity().getString(R.string.start_trip)));
        menu.add(1, 1, 1, new Config().menuIconWithText(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_end_of_trip), requireActivity().getString(R.string.end_trip)));
        menu.add(2, 2, 2, new Config().menuIconWithText(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_end_of_day), getResources().getString(R.string.end_day)));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        TripManager tripManager = new TripManager(requireActivity());
        // End day requires no active trip and a started day, and then asks for confirmation.
        if (item.getItemId() == 2) {
            if (!tripManager.checkPreference()) {
                DayManager dayManager = new DayManager(requireActivity());
                if (dayManager.checkPreference()) {//If day has started
                    showCancelProceedDialog();
                } else {//If day has not started
                    showErrorExceptionDialog("mustStartDay", "Day has not been started", "You must start your day", R.drawable.ic_error);
                }
            } else {
                showErrorExceptionDialog("mustEndTrip", "Trip has not been ended", "You must end your trip", R.drawable.ic_error);
            }
        } else if (item.getItemId() == 0) {
            // Start trip is allowed only when no trip is active. Routes are fetched and the dialog
            // opens in start mode.
            if (!tripManager.checkPreference()) {
                startEndOfTripType = "start";
                fetchRouteDetails(startEndOfTripType);
            } else {
                showErrorExceptionDialog("mustEndTrip", "Trip has not been ended", "You must end your trip", R.drawable.ic_error);
            }
        } else if (item.getItemId() == 1) {
            // End trip is allowed only when a trip is active. The route fetch opens the same
            // dialog in end mode.
            if (tripManager.checkPreference()) {
                startEndOfTripType = "end";
                fetchRouteDetails(startEndOfTripType);
            } else {
                showErrorExceptionDialog("mustStartTrip", "Trip has not been started", "You must start your trip", R.drawable.ic_error);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when the view goes away. The progress and error dialogs are closed here; the other
     * dialogs are not touched.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs belong to this view's window, so they go with it; the next view shows them
        // again as it needs them.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (errorExceptionDialog != null) {
            errorExceptionDialog.dismiss();
        }
    }

    /**
     * Runs when the fragment itself is destroyed, after onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every post goes through the screen's one queue, which stops here; stringRequest holds
        // the most recent request, which is cancelled.
        if (requestQueue != null) {
            requestQueue.cancelAll(stringRequest);
            requestQueue.stop();
        }
        // The print service bound at view creation is released with the screen.
        requireActivity().unbindService(connection);
    }

    /**
     * Returns null until the service connects, and again after it disconnects or its process dies.
     */
    public DeviceServiceEngine getDeviceService() {
        return deviceServiceEngine;
    }

    public void bindDeviceService() {
        // Binding is skipped while an engine is held. The death recipient clears the engine first,
        // so a rebind after death goes through.
        if (deviceServiceEngine != null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.morefun.ysdk.service");
        intent.setPackage("com.morefun.ysdk");
        requireActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * This method is used to observe error exceptions
     */
    private void observeErrorsExceptions() {
        //Observes error exceptions
        fetchingViewModel.observeErrorsExceptions().observe(getViewLifecycleOwner(), errorExceptionList -> {
            // Every error in the list goes to the one shared dialog. Each call replaces the
            // previous content, so the last entry in the list is the one left on screen.
            for (ErrorException ee : errorExceptionList) {
                String statType = ee.getStatType();
                String stats = ee.getStat();
                String tvMessage = ee.getTvMessage();
                int drawableId = ee.getDrawableId();
                showErrorExceptionDialog(statType, stats, tvMessage, drawableId);
            }
            setRefreshingFalse();
        });
    }

    /**
     * This method is used to show error exception Dialog
     */
    private void showErrorExceptionDialog(String statType, String stats, String tvMessage, int drawableId) {
        // One dialog is reused for errors and for success notices. statType chooses which actions
        // the Retry and Cancel buttons get in the branches below.
        if (errorExceptionDialog == null) {
            errorExceptionDialog = new Dialog(requireActivity());
            errorExceptionDialog.setContentView(R.layout.error_exception_dialog_layout);
            errorExceptionDialog.setCancelable(true);
            errorExceptionDialog.show();
        } else if (!errorExceptionDialog.isShowing()) {
            errorExceptionDialog.show();
        }
        errorExceptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorExceptionDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        /*Error exception dialog views*/
        ImageView imvIcon = errorExceptionDialog.findViewById(R.id.imv_error_exception_dialog);
        TextView tvErrorMessage = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_message);
        TextView tvStatsType = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds_type);
        TextView tvStats = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds);
        MaterialButton btnCancel = errorExceptionDialog.findViewById(R.id.btn_error_exception_cancel);
        MaterialButton btnRetry = errorExceptionDialog.findViewById(R.id.btn_error_exception_retry);

        imvIcon.setImageDrawable(ContextCompat.getDrawable(requireActivity(), drawableId));
        tvErrorMessage.setText(tvMessage);
        // An empty type or detail text leaves the text set by an earlier call in place.
        if (!TextUtils.isEmpty(statType)) {
            tvStatsType.setText(statType);
        }
        if (!TextUtils.isEmpty(stats)) {
            tvStats.setText(stats);
        }
        // Tapping the icon reveals the type and the technical detail text.
        imvIcon.setOnClickListener(v -> {
            tvStatsType.setVisibility(View.VISIBLE);
            tvStats.setVisibility(View.VISIBLE);
        });

        // Cancel dismisses unless a branch below gives it another action.
        btnCancel.setOnClickListener(v -> {
            errorExceptionDialog.dismiss();
        });
        // Errors from fetching tickets retry by fetching tickets again.
        if (statType.equalsIgnoreCase("ticketIdException")
                |
                statType.equalsIgnoreCase("ticketAmountException")
                |
                statType.equalsIgnoreCase("fetchTicketsJsonExceptionError")
                |
                statType.equalsIgnoreCase("fetchTicketsVolleyError")) {
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                fetchAllTickets();
            });
        } else if (statType.equalsIgnoreCase("routeAvailabilityStatusFalse")) {
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                fetchRouteDetails(startEndOfTripType);
            });
            btnCancel.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                navController.popBackStack();
                navController.navigate(R.id.nav_login_fragment);
            });
        } else if (statType.equalsIgnoreCase("postStartEndOfDayStatusZeroError")
                |
                statType.equalsIgnoreCase("postStartEndOfDayJsonExceptionError")
                |
                statType.equalsIgnoreCase("postStartEndOfDayVolleyError")) {
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
            });
            btnCancel.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                navController.popBackStack();
                navController.navigate(R.id.nav_login_fragment);
            });
        } else if (
                statType.equalsIgnoreCase("postPaymentStatusResponseZeroError")
                        |
                        statType.equalsIgnoreCase("postPaymentJsonExceptionError")
                        |
                        statType.equalsIgnoreCase("postPaymentVolleyError")
        ) {
            // Retry sends postPayment with the stored one-ticket amount and passenger count. Cash
            // sends an empty phone and Mpesa sends the stored one.
            btnRetry.setText(R.string.retry);
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                if (selectedPaymentOption.equalsIgnoreCase("Cash")) {
                    postPayment("", finalTicketAmount, finalNoOfPax);
                } else if (selectedPaymentOption.equalsIgnoreCase("Mpesa")) {
                    postPayment(mpesaPhoneNumber, finalTicketAmount, finalNoOfPax);
                }
            });
            btnCancel.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
            });
        } else if (statType.equalsIgnoreCase("postStartEndOfTripStatusZeroException")
                |
                statType.equalsIgnoreCase("postStartEndOfTripJsonException")
                |
                statType.equalsIgnoreCase("updateTripIdIsNull")
                |
                statType.equalsIgnoreCase("postStartEndOfTripVolleyError")) {
            // Retry repeats the trip post with the last trip type, route and stage ids.
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                postStartEndOfTrip(startEndOfTripType, routeId, tripStageFromId, tripStageToId);
            });
        } else if (statType.equalsIgnoreCase("startOfDayPostSuccess")) {
            btnRetry.setText(requireActivity().getString(R.string.close));
            btnCancel.setVisibility(View.GONE);
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                startEndOfTripChecker();
            });
        } else if (statType.equalsIgnoreCase("endOfDayPostSuccess")) {
            btnRetry.setText(requireActivity().getString(R.string.close));
            btnCancel.setVisibility(View.GONE);
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                navController.popBackStack();
                navController.navigate(R.id.nav_login_fragment);
            });
        } else if (statType.equalsIgnoreCase("mustStartDay")) {
            // The button starts the missing step directly: the day dialog here, and the route
            // fetch for the trip cases below.
            btnRetry.setText(requireActivity().getString(R.string.start_day));
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                showStartEndOfDayDialog("start");// Shows start of day dialog
            });
        } else if (statType.equalsIgnoreCase("mustStartTrip")) {
            btnRetry.setText(requireActivity().getString(R.string.start_trip));
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                fetchRouteDetails("start");//Fetches route details to use in start end of trip
            });
        } else if (statType.equalsIgnoreCase("mustEndTrip")) {
            btnRetry.setText(requireActivity().getString(R.string.end_trip));
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                fetchRouteDetails("end");//Fetches route details to use in start end of trip
            });
        } else if (
                statType.equalsIgnoreCase("stkPushRequestError")
                        |
                        statType.equalsIgnoreCase("stkPushJsonException")
                        |
                        statType.equalsIgnoreCase("stkPushVolleyError")
        ) {
            btnRetry.setText(requireActivity().getString(R.string.retry));
            btnCancel.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
            });
            // Retry repeats the last Mpesa request with the stored phone, total and request kind.
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                requestVerifyStk(mpesaPhoneNumber, finalTicketAmountForMpesa, isStkRequest);
            });
        } else if (statType.equalsIgnoreCase("ticketsNotSynced")) {
            // Sync schedules the upload work by the same rule used after a sale, so that ending
            // the day or trip can pass once the work has sent the payments.
            btnRetry.setText(requireActivity().getString(R.string.sync));
            btnRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                if (Config.isWorkScheduled(requireActivity(), "postTicketPaymentOneTimeRequest")) {
                    TicketingWorkManager.periodicRequest(requireActivity(), 1, TimeUnit.SECONDS, 15, TimeUnit.MINUTES);
                } else {
                    TicketingWorkManager.oneTimeRequest(requireActivity(), 1, TimeUnit.SECONDS);
                }
            });
        }
    }

    /**
     * Strips the prefix, adds 1 and pads the number back to its old width: prefix "T" with "T0099"
     * gives "T0100". If that id already exists locally, it recurses from the new id, so it returns
     * the first free one. replace removes every occurrence of the prefix in the id.
     */
    public String incrementLastTicketId(String lastTicketIdWithPrefix, String prefix) {
        int lastIdWithoutPrefix = Integer.parseInt(lastTicketIdWithPrefix.replace(prefix, ""));
        Integer incremented = lastIdWithoutPrefix + 1;
        int lastTicketIdLength = lastTicketIdWithPrefix.length();
        int prefixLength = prefix.length();
        // The width is the old length minus the prefix length. A number that outgrows it prints in
        // full, e.g. "T9999" gives "T10000", and later ids keep the longer width.
        String newGeneratedTicketId = prefix + String.format("%0" + (lastTicketIdLength - prefixLength) + "d", incremented);
        // Skips ids that already exist locally
        if (appDatabase.appDao().ifTicketExists(newGeneratedTicketId).size() > 0) {
            return incrementLastTicketId(newGeneratedTicketId, prefix);
        }
        return newGeneratedTicketId;
    }
}
