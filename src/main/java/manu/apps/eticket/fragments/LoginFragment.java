/*
 * Signs a conductor in. When the view is created it wipes the stored login, day and trip sessions,
 * asks FetchingViewModel for the server's app-version map, and wires up the login form. A click
 * validates the two fields, then login() posts them with a device id through Volley. A success
 * response rebuilds the day, trip, user and ticket-id sessions before navigating to ticketing.
 * Failures go through one reusable error dialog whose Retry reruns either the update fetch or
 * login, and the update dialog's button starts a download once storage permissions hold.
 */
package manu.apps.eticket.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import manu.apps.eticket.BuildConfig;
import manu.apps.eticket.R;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.CustomTextWatcher;
import manu.apps.eticket.classes.DayManager;
import manu.apps.eticket.classes.DaySessionManager;
import manu.apps.eticket.classes.DownloadUpdate;
import manu.apps.eticket.classes.ErrorException;
import manu.apps.eticket.classes.SessionManager;
import manu.apps.eticket.classes.TicketIdSession;
import manu.apps.eticket.classes.TripManager;
import manu.apps.eticket.classes.TripSessionManager;
import manu.apps.eticket.view_models.FetchingViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick reacts only to the login button's id.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    NavController navController;
    TextInputLayout tilEmployeeNo, tilPassword;
    TextInputEditText etEmployeeNo, etPassword;
    MaterialButton btnLogin;
    /**
     * Created lazily by the first login() and reused by every later attempt until onDestroy stops
     * it.
     */
    RequestQueue requestQueue;
    /**
     * Holds only the most recent login request; each login() call replaces it.
     */
    StringRequest stringRequest;
    /**
     * Driven by the view model's loading flag: created on the first true value and reused
     * afterwards. It is separate from the local dialog that login() shows.
     */
    private ProgressDialog progressDialog;
    private FetchingViewModel fetchingViewModel;
    /**
     * A single dialog reused for every error, exception and update notice;
     * showErrorExceptionDialog rebinds its contents on each call.
     */
    private Dialog errorExceptionDialog;
    private SessionManager sessionManager;

    private DayManager dayManager;
    private DaySessionManager daySessionManager;

    private TripManager tripManager;
    private TripSessionManager tripSessionManager;

    // Storage Permissions code
    private final String[] MY_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Passed with MY_PERMISSIONS when both storage permissions are requested through the host
     * activity.
     */
    public static final int REQUEST_PERMISSIONS_CODE = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.login_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the same view model instance is returned for as long as the
        // fragment lives.
        fetchingViewModel = new ViewModelProvider(this).get(FetchingViewModel.class);
        // Passes false here; the error dialog's Retry for update-fetch errors calls this again
        // with true.
        observeUpdates(false);

        // Resolved from the view; login() uses it to move to ticketing after a successful
        // response.
        navController = Navigation.findNavController(view);
        sessionManager = new SessionManager(requireActivity());

        // day preference manager
        dayManager = new DayManager(requireActivity());
        daySessionManager = new DaySessionManager(requireActivity());

        // trip preference manager
        tripManager = new TripManager(requireActivity());
        tripSessionManager = new TripSessionManager(requireActivity());

        // clearing session...
        sessionManager.editor.clear();
        // commit() writes synchronously, so the wiped login state is on disk before any login
        // response can write a new session. Every time this view is created, the previous user is
        // therefore signed out.
        sessionManager.editor.commit();

        // clearing day session...
        daySessionManager.editor.clear();
        // The day session is cleared the same way, so a stale day id cannot outlive the login it
        // came from.
        daySessionManager.editor.commit();

        // clearing trip session...
        tripSessionManager.editor.clear();
        // Trip data is wiped too; login() rewrites the day and trip sessions only when the server
        // reports them as started.
        tripSessionManager.editor.commit();


        // clearing day preferences...
        dayManager.clearPreference();

        // clearing trip preferences...
        tripManager.clearPreference();

        // login widgets...
        tilEmployeeNo = view.findViewById(R.id.til_employee_no);
        tilPassword = view.findViewById(R.id.til_password);
        etEmployeeNo = view.findViewById(R.id.et_employee_no);
        etPassword = view.findViewById(R.id.et_password);
        btnLogin = view.findViewById(R.id.btn_login);

        // presets the text fields for testing on specific devices...
        String model = Build.MODEL;

        // Only these two device models get prefilled fields; the comparison ignores case, and on
        // any other model both fields start empty.
        if (model.equalsIgnoreCase("ANE-LX1")) {
            etEmployeeNo.setText("1010");
            etPassword.setText("TEST_PASSWORD");
        } else if (model.equalsIgnoreCase("SM-G950U")) {
            etEmployeeNo.setText("1010");
            etPassword.setText("TEST_PASSWORD");
        }

        // setting listeners...
        btnLogin.setOnClickListener(this);

        // Each watcher receives the layout that wraps its field, which is the same layout that
        // validateInput sets errors on.
        etEmployeeNo.addTextChangedListener(new CustomTextWatcher(tilEmployeeNo));
        etPassword.addTextChangedListener(new CustomTextWatcher(tilPassword));
    }

    @Override
    public void onClick(View view) {
        // Only the login button's id is handled; a click from any other view is ignored.
        if (view.getId() == R.id.btn_login) {
            Log.wtf("BtnLoginClicked", String.valueOf(true));
            validateInput();
        }
    }

    /**
     * Checks the employee number first, then the password. The first blank field gets an error and
     * focus, and login() runs only when both hold non-whitespace text. For example, "   " in the
     * employee field trims to empty, so validation stops there even if a password is filled in.
     */
    private void validateInput() {
        Editable employeeNo = etEmployeeNo.getText();
        if (employeeNo.toString().trim().isEmpty()) {
            tilEmployeeNo.setError("Employee Number is required");
            tilEmployeeNo.requestFocus();
            return;
        }
        Editable password = etPassword.getText();
        if (password.toString().trim().isEmpty()) {
            tilPassword.setError("Your password is required");
            tilPassword.requestFocus();
            return;
        }
        login();
    }

    /**
     * Creates the dialog on first use and afterwards only reshows it, so repeated true emissions
     * never stack dialogs. It is not cancelable, so the user cannot back out of it. show() runs
     * before setContentView so that the custom layout replaces the default content built when the
     * dialog first appears.
     */
    private void initializeShowProgressDialog() {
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
     * Registers observers on the view's lifecycle for the loading flag, the app-version map and
     * data availability, then the error observer. The version endpoint, the map key, an empty
     * params map and fetchOnRetry are passed to the view model unchanged.
     */
    private void observeUpdates(boolean fetchOnRetry) {
        String baseUrl = Config.FETCH_APP_VERSION;
        String keyToFetchMap = "fetchMap";
        HashMap<String, String> params = new HashMap<>();

        // Observe progress dialog to show or dismiss it
        fetchingViewModel.observeProgressDialog().observe(getViewLifecycleOwner(), showProgressDialog -> {
            // true shows the shared progress dialog and false dismisses it.
            if (showProgressDialog) {
                // Show progress dialog
                initializeShowProgressDialog();
            } else {
                // Dismiss progress dialog
                dismissProgressDialog();
            }
        });

        // Observe update install map fetched from server and offer the update if a newer version exists
        fetchingViewModel.observeSingleFetchMap(fetchOnRetry, baseUrl, keyToFetchMap, params).observe(getViewLifecycleOwner(), fetchedMap -> {
            // An empty map means nothing was fetched, so no dialog appears.
            if (!fetchedMap.isEmpty()) {
                String versionCode = String.valueOf(fetchedMap.get("versionCode"));
                String versionName = String.valueOf(fetchedMap.get("versionName"));
                String fileName = String.valueOf(fetchedMap.get("fileName"));
                String downloadUrl = String.valueOf(fetchedMap.get("downloadUrl"));
                // Multi-line summary placed in the dialog's detail text, where Linkify turns the
                // download URL into a link.
                String stat = "VersionCode: " + versionCode +
                        "\nVersionName: " + versionName +
                        "\nFileName: " + fileName +
                        "\nDownloadUrl: " + downloadUrl;

                // Worked example: a server versionCode of "12" against an installed VERSION_CODE
                // of 11 gives 12 > 11, so the update dialog appears. An equal or lower code shows
                // nothing.
                int latestVersionCode = Integer.parseInt(versionCode);
                int downloadedVersionCode = BuildConfig.VERSION_CODE;

                if (latestVersionCode > downloadedVersionCode) {
                    String statType = "update";
                    String tvMessage = "We have an update for you";
                    int iconDrawable = R.drawable.ic_info;

                    // Initialize an HashMap for extras
                    Map<String, String> extrasMap = new HashMap<String, String>() {{
                        put("downloadUrl", downloadUrl);
                        put("fileName", fileName);
                    }};

                    // A statType of "update" makes showErrorExceptionDialog relabel Retry as
                    // Update and wire it to the download.
                    showErrorExceptionDialog(statType, stat, tvMessage, iconDrawable, extrasMap);
                }
            }
        });

        // Observe data availability status
        fetchingViewModel.observeDataAvailabilityStatus().observe(getViewLifecycleOwner(), isDataAvailable -> Log.wtf("DataAvailabilityStatus", ": " + isDataAvailable));

        // Observe fetch errors or exceptions
        observeErrorsExceptions();
    }

    /**
     * Each ErrorException in a delivered list goes through the same reused dialog. With several
     * entries, each call overwrites the previous contents, so the last entry is what stays on
     * screen.
     */
    private void observeErrorsExceptions() {
        // Observe and display alert dialogs for errors or exceptions
        fetchingViewModel.observeErrorsExceptions().observe(getViewLifecycleOwner(), errorExceptionList -> {
            for (ErrorException errorException : errorExceptionList) {
                String statType = errorException.getStatType();
                String stat = errorException.getStat();
                String tvMessage = errorException.getTvMessage();
                int iconDrawable = errorException.getDrawableId();

                // Initialize an HashMap for extras
                Map<String, String> extrasMap = new HashMap<>();

                showErrorExceptionDialog(statType, stat, tvMessage, iconDrawable, extrasMap);
            }
        });
    }

    /**
     * Shows a blocking progress dialog, reads and trims both fields, and posts them with the
     * device id. Volley delivers both callbacks on the main thread, so they can touch views and
     * dialogs directly.
     */
    private void login() {
        // A local dialog, separate from the progressDialog field; only the response and error
        // callbacks below dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(requireActivity());
        progressDialog.setMessage("Please wait ....... ");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Read when login() runs, so a retry from any dialog sends whatever the fields hold at
        // that moment.
        String employeeNo = etEmployeeNo.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        String loginUrl = Config.CONDUCTORS_LOGIN;

        stringRequest = new StringRequest(Request.Method.POST, loginUrl, response -> {
            try {
                JSONObject responseFromJson = new JSONObject(response);
                // Both keys are read before the status is checked; if either is absent, getString
                // throws and the JSONException branch shows the error dialog.
                String responseStatus = responseFromJson.getString("responseStatus");
                String responseMessage = responseFromJson.getString("responseMessage");

                // "1" means accepted and "0" means rejected with a message. Any other status only
                // dismisses the progress dialog.
                if (responseStatus.equals("1")) {
                    // start of day details...
                    boolean isDayStarted = responseFromJson.getBoolean("isDayStarted");
                    // When a day is open on the server, its id, fleet, driver and odometer are
                    // stored locally before the user session. Trip data is read only inside this
                    // branch, so a trip is never restored without its day.
                    if (isDayStarted) {
                        String dayIdFromServer = responseFromJson.getString("dayId");
                        String fleetNo = responseFromJson.getString("fleetNo");
                        String driverNo = responseFromJson.getString("driverNo");
                        String odometerReading = responseFromJson.getString("odometerReading");

                        // creates preference...
                        dayManager.writePreference();
                        // creates session...
                        daySessionManager.createStartOfDaySession(dayIdFromServer, fleetNo, driverNo, odometerReading);

                        // start of trip details...
                        boolean isTripStarted = responseFromJson.getBoolean("isTripStarted");
                        if (isTripStarted) {
                            String tripId = responseFromJson.getString("tripId");
                            String routeId = responseFromJson.getString("routeId");
                            String stageFromId = responseFromJson.getString("stageFromId");
                            String stageToId = responseFromJson.getString("stageToId");

                            // creates preference...
                            tripManager.writePreference();
                            // creates trip session...
                            tripSessionManager.createStartOfTripSession(tripId, routeId, stageFromId, stageToId);
                        }
                    }

                    // getting user details...
                    JSONObject loginDetailsObject = responseFromJson.getJSONObject("loginDetails");

                    // The day and trip sessions are already written at this point. If loginDetails
                    // is absent, getJSONObject throws, the error dialog shows and navigation never
                    // happens, but those sessions stay written.
                    String loginEmployeeNo, name, idNo, phoneNo, position, posPrefix;
                    // Preset because its catch block only logs; the other fields set "n/a" inside
                    // their catch blocks.
                    String lastTicketIssuedString = "n/a";

                    // Each field has its own try, so a missing key falls back to "n/a" without
                    // losing the remaining fields.
                    try {
                        loginEmployeeNo = loginDetailsObject.getString("employeeNo").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loginEmployeeNo = "n/a";
                    }

                    try {
                        name = loginDetailsObject.getString("name").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                        name = "n/a";
                    }

                    try {
                        idNo = loginDetailsObject.getString("idNo").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                        idNo = "n/a";
                    }

                    try {
                        phoneNo = loginDetailsObject.getString("phoneNo").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                        phoneNo = "n/a";
                    }

                    try {
                        position = loginDetailsObject.getString("position").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                        position = "n/a";
                    }

                    try {
                        posPrefix = loginDetailsObject.getString("posPrefix").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                        posPrefix = "n/a";
                    }

                    try {
                        lastTicketIssuedString = loginDetailsObject.getString("lastTicketIssued").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Note the argument order: phoneNo comes before idNo.
                    sessionManager.createSession(loginEmployeeNo, name, phoneNo, idNo, position);

                    // Stores the server's last issued ticket value (or "n/a") together with
                    // posPrefix.
                    TicketIdSession ticketIdSession = new TicketIdSession(requireActivity());
                    ticketIdSession.createSession(lastTicketIssuedString, posPrefix);

                    // navigate to ticketing fragment
                    navController.navigate(R.id.action_login_to_ticketing);

                } else if (responseStatus.equals("0")) {
                    // A rejection shows the server's message in an action dialog whose Retry calls
                    // login() again with the current field values.
                    showActionDialog(responseMessage, ContextCompat.getDrawable(requireActivity(), R.drawable.ic_error));
                }
                // Runs after any non-exception outcome; on success it comes after navigate() has
                // already been called.
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                // This statType makes the error dialog's Retry call login().
                String statType = "loginJsonExceptionError";
                String stat = e.toString();
                String tvMessage = "We encountered an error while signing in, please try again";
                int iconDrawable = R.drawable.ic_error;

                // Initialize an HashMap for extras
                Map<String, String> extrasMap = new HashMap<>();
                showErrorExceptionDialog(statType, stat, tvMessage, iconDrawable, extrasMap);
            }
        }, error -> {
            error.printStackTrace();
            progressDialog.dismiss();
            // Network failures, timeouts and HTTP error statuses arrive here; this statType also
            // routes Retry to login().
            String statType = "loginVolleyError";
            String stat = error.toString();
            String tvMessage = "We encountered an error while signing in, please try again";
            int iconDrawable = R.drawable.ic_error;

            // Initialize an HashMap for extras
            Map<String, String> extrasMap = new HashMap<>();
            showErrorExceptionDialog(statType, stat, tvMessage, iconDrawable, extrasMap);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These form fields make up the POST body: employeeNo, password, and imeiNo taken
                // from Config.returnDeviceId.
                Map<String, String> params = new HashMap<>();
                params.put("employeeNo", employeeNo);
                params.put("password", password);

                Config config = new Config();
                params.put("imeiNo", config.returnDeviceId(requireActivity()));
                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());
                return params;
            }
        };
        // A 20000 ms timeout with 0 retries means a single attempt; a request still unanswered
        // after 20 s goes to the error listener. The backoff multiplier has no effect with zero
        // retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // One queue serves every login and retry of this screen and stops with it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireActivity());
        }
        // Clears Volley's response cache before queuing, so no stored response is reused for this
        // request.
        requestQueue.getCache().clear();
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a fresh dialog on every call, unlike showErrorExceptionDialog. Cancel only closes it;
     * Retry closes it and reruns login().
     */
    public void showActionDialog(String tvMessage, Drawable imvDrawable) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.layout_action_dialog);
        dialog.show();
        dialog.setCancelable(false);
        // The transparent window background lets the layout's own shape show, and WRAP_CONTENT
        // sizes the window to the layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imvActionDialog = dialog.findViewById(R.id.imv_action_dialog);
        TextView tvActionDialogMessage = dialog.findViewById(R.id.tv_action_dialog_message);
        MaterialButton btnCancel = dialog.findViewById(R.id.btn_cancel);
        MaterialButton btnRetry = dialog.findViewById(R.id.btn_retry);

        imvActionDialog.setImageDrawable(imvDrawable);
        tvActionDialogMessage.setText(tvMessage);
        btnCancel.setOnClickListener(view -> dialog.dismiss());
        btnRetry.setOnClickListener(view -> {
            dialog.dismiss();
            login();
        });
    }

    /**
     * Called from the loading-flag observer when it receives false.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    // method to check if storage permission have been granted
    boolean checkStoragePermissions() {
        // Worked example: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals 0
        // only when both are granted. One denial gives -1 and two give -2.
        int writeStorage = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        return (writeStorage + readStorage) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {
        // Below API 23 nothing is requested, because permissions are granted at install on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(requireActivity(), MY_PERMISSIONS, REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * Reuses one dialog: it is created and shown on the first call, reshown if hidden, and every
     * call rebinds the icon, the message, the detail texts and the button listeners. statType
     * picks what Retry does: update-fetch errors rerun observeUpdates(true), login errors rerun
     * login(), and "update" turns it into an Update button.
     */
    private void showErrorExceptionDialog(String statType, String stat, String tvMessage, int iconDrawable, Map<String, String> extras) {
        if (errorExceptionDialog == null) {
            errorExceptionDialog = new Dialog(requireActivity());
            errorExceptionDialog.setContentView(R.layout.error_exception_dialog_layout);
            errorExceptionDialog.setCancelable(false);
            errorExceptionDialog.show();
        } else if (!errorExceptionDialog.isShowing()) {
            errorExceptionDialog.show();
        }

        // The window settings are reapplied on every call, not only when the dialog is first
        // created.
        errorExceptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorExceptionDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imvErrorExceptionDialog = errorExceptionDialog.findViewById(R.id.imv_error_exception_dialog);
        TextView tvErrorExceptionDialogMessage = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_message);

        TextView tvErrorExceptionDialogStatType = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds_type);
        TextView tvErrorExceptionDialogStat = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds);

        MaterialButton btnCancel = errorExceptionDialog.findViewById(R.id.btn_error_exception_cancel);
        MaterialButton btnRetry = errorExceptionDialog.findViewById(R.id.btn_error_exception_retry);

        imvErrorExceptionDialog.setImageDrawable(ContextCompat.getDrawable(requireActivity(), iconDrawable));
        tvErrorExceptionDialogMessage.setText(tvMessage);

        // Each detail text is set only when the given value is non-empty.
        if (!TextUtils.isEmpty(statType)) {
            tvErrorExceptionDialogStatType.setText(statType);
        }

        if (!TextUtils.isEmpty(stat)) {
            tvErrorExceptionDialogStat.setText(stat);
            Linkify.addLinks(tvErrorExceptionDialogStat, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        }

        // Set up click listener for views
        imvErrorExceptionDialog.setOnClickListener(view -> {
            tvErrorExceptionDialogStatType.setVisibility(View.VISIBLE);
            tvErrorExceptionDialogStat.setVisibility(View.VISIBLE);
        });

        // Set up click listeners for retry button based on alert type; only an update relabels it
        btnRetry.setText(R.string.retry);
        // The single | evaluates both comparisons; a match on either sends Retry to a forced
        // update fetch.
        if (statType.equalsIgnoreCase("fetchUpdateMapVolleyError")
                | statType.equalsIgnoreCase("fetchUpdateGsonConversionError")) {

            // Set up click listener for retry button to retry fetching update map
            btnRetry.setOnClickListener(view -> {
                errorExceptionDialog.dismiss();
                observeUpdates(true);
            });
        } else if (statType.equalsIgnoreCase("loginJsonExceptionError")
                | statType.equalsIgnoreCase("loginVolleyError")) {

            // Set up click listener for retry button to retry logging in
            btnRetry.setOnClickListener(view -> {
                errorExceptionDialog.dismiss();
                login();
            });
        } else if (statType.equalsIgnoreCase("update")) {

            // Retry's label is reset at the top of every call, since the reused dialog may still
            // carry this Update label from an earlier call.
            btnRetry.setText(R.string.update);

            // Set up click listener for retry button to initiate downloading of an update
            btnRetry.setOnClickListener(view -> {
                errorExceptionDialog.dismiss();

                // Without both permissions, only the permission request is made and no download
                // starts from this tap.
                if (checkStoragePermissions()) {
                    DownloadUpdate downloadUpdate = new DownloadUpdate(requireActivity());
                    // Receives the URL and file name that the version-map observer put into
                    // extras.
                    downloadUpdate.startDownloadingApk(String.valueOf(extras.get("downloadUrl")), String.valueOf(extras.get("fileName")));
                } else {
                    requestStoragePermissions();
                }
            });
        }

        // Set up click listener for cancel button to dismiss the dialog
        btnCancel.setOnClickListener(view -> errorExceptionDialog.dismiss());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued or running request (the filter accepts all of them) and stops the
        // queue's threads, so no login callback reaches this fragment after it is destroyed.
        if (requestQueue != null) {
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }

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
}
