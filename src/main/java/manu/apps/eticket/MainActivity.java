/*
 * Hosts the ticketing app's navigation shell: a drawer and action bar wired to one NavController,
 * with the login destination shown full screen and the drawer locked, and every other destination
 * restoring the bar and showing the signed-in user's name. On creation it opens the app database,
 * asks for runtime permissions, and subscribes to a Firebase messaging topic. The options menu
 * offers logout and app details. Logout is refused while the database still holds non-synced
 * payments; instead a reusable dialog offers to schedule sync work. The printerStatus flag pairs
 * onResume and onPause, so SysSetPower(1) and SysSetPower(0) are each sent once per transition.
 */
package manu.apps.eticket;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.DayManager;
import manu.apps.eticket.classes.DaySessionManager;
import manu.apps.eticket.classes.SessionManager;
import manu.apps.eticket.classes.TripManager;
import manu.apps.eticket.classes.TripSessionManager;
import manu.apps.eticket.database.AppDatabase;
import manu.apps.eticket.work_manager.TicketingWorkManager;

import vpos.apipackage.PosApiHelper;

public class MainActivity extends AppCompatActivity {
    AppBarConfiguration appBarConfiguration;
    NavController navController;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle navDrawerToggle;
    TextView tvNavHeaderFullName;
    private SessionManager sessionManager;
    /**
     * Timestamp in milliseconds of the last back press made at the root destination. It starts at
     * 0, so the first such press always falls outside the window and shows the toast.
     */
    private long backPressTime;
    private DaySessionManager daySessionManager;
    private TripSessionManager tripSessionManager;
    private static final int BACK_PRESS_TIME_INTERVAL = 2000;
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * These are requested as one batch by requestPermission. That happens only when
     * WRITE_EXTERNAL_STORAGE is not yet granted.
     */
    public static String[] MY_PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.READ_PHONE_STATE,
            "android.permission.READ_PRIVILEGED_PHONE_STATE"};
    /**
     * Holds 1 after SysSetPower(1) and 0 after SysSetPower(0). A repeated onResume or onPause
     * therefore sends nothing new.
     */
    private int printerStatus = 0;
    private AppDatabase appDatabase;
    /**
     * Created on first use and then reused. Each showErrorExceptionDialog call rebinds its texts
     * and click listeners.
     */
    private Dialog errorExceptionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Kept as a field because the logout handler queries it for non-synced payments.
        appDatabase = AppDatabase.getDatabaseInstance(getApplicationContext());

        // Runtime permission requests exist only from Android M on. On older versions the manifest
        // grants apply at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        }

        // The device-id comparison runs only when READ_PHONE_STATE is already granted. On a launch
        // without it, the window flags wait for a later onCreate. This request reuses code 1, the
        // same value as REQUEST_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //ask for permissions
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            } else if (new Config().returnDeviceId(this).equalsIgnoreCase("358332084008858")) {
                // Wake the screen and show over the lock screen on this particular device
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }

        // The app is initialised before FirebaseMessaging.getInstance() is used. The subscription
        // result is only logged, so a failure does not stop startup.
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().subscribeToTopic("KbsAll")
                .addOnCompleteListener(task -> {
                    String msg = "Successful";
                    if (!task.isSuccessful()) {
                        msg = "Failed";
                    }
                    Log.wtf("NotificationSuccessStatus", "successStatus: " + msg);
                });


        // All three session managers are created before the destination listener is added, because
        // that listener reads the user's name on every non-login destination.
        sessionManager = new SessionManager(this);
        daySessionManager = new DaySessionManager(this);
        tripSessionManager = new TripSessionManager(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        navDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.close);

        // These seven destinations count as top level. On them the action bar shows the drawer
        // toggle instead of an up arrow, and the up button opens drawerLayout.
        appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_login_fragment,
                R.id.nav_ticketing_fragment,
                R.id.nav_trips_end_of_day_fragment, R.id.nav_refund_fragment,
                R.id.nav_expenses_fragment,R.id.nav_mpesa_transactions_fragment,R.id.nav_revenue_return_fragment)
                .setOpenableLayout(drawerLayout)
                .build();

        // Binds the action bar title and up button, then the drawer menu items, to the same
        // controller.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // The header is inflated here at runtime, and its name view is cached for the destination
        // listener.
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header);
        tvNavHeaderFullName = headerView.findViewById(R.id.tv_nav_header_full_name);


        // Runs on every destination change, including the initial one. Reading FULL_NAME each time
        // means the header picks up the name saved at login.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            if (destination.getId() == R.id.nav_login_fragment) {
                setFullScreen();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                clearFlags();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                String fullName = sessionManager.getUserDetails().get(SessionManager.FULL_NAME);
                tvNavHeaderFullName.setText(fullName);
            }
        });
    }

    /**
     * requireNonNull throws if the theme provides no support action bar. The same applies in
     * clearFlags.
     */
    private void setFullScreen() {
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Undoes setFullScreen: it shows the bar, forces non-fullscreen, and drops FULLSCREEN and
     * LAYOUT_NO_LIMITS.
     */
    private void clearFlags() {
        Objects.requireNonNull(getSupportActionBar()).show();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // navigateUp opens the drawer on top-level destinations and pops the back stack elsewhere.
        // The super call covers cases the controller does not handle.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, before any navigation or exit.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            NavHostFragment navHostFragment =
                    (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

            // An empty child back stack means the start destination is showing, so exiting needs a
            // second press within 2000 ms. Example: a press at 10000 stores 10000. A press at
            // 11500 exits because 12000 > 11500. A press at 12500 instead shows the toast again
            // and stores 12500.
            if (navHostFragment != null && navHostFragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
                if (backPressTime + BACK_PRESS_TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(getBaseContext(), "Press back again to exit", Toast.LENGTH_SHORT).show();
                    backPressTime = System.currentTimeMillis();
                }
            } else {
                // If the host fragment is missing, or pages are stacked, the default back
                // behaviour runs.
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Config config = new Config();
        Drawable logOutDrawable = Objects.requireNonNull(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_log_out));

        // Group, id and order are all 3 for logout and all 4 for details. onOptionsItemSelected
        // matches those ids.
        menu.add(3, 3, 3, config.menuIconWithText(logOutDrawable, getResources().getString(R.string.log_out)));

        Drawable infoDrawable = Objects.requireNonNull(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_info));

        menu.add(4, 4, 4, config.menuIconWithText(infoDrawable, getResources().getString(R.string.app_details)));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == 3) {
            // Any stored payment not yet synced blocks logout and offers a sync instead.
            if (appDatabase.appDao().getAllNonSyncedPaymentsList().size() > 0) {
                showErrorExceptionDialog("ticketsNotSynced", "Tickets Not Yet Synced", "We still have tickets not yet synced", R.drawable.ic_info);
            } else {
                // commit writes synchronously, so the login screen reached below cannot read stale
                // session, day or trip values.
                sessionManager.editor.clear();
                sessionManager.editor.commit();
                daySessionManager.editor.clear();
                daySessionManager.editor.commit();
                tripSessionManager.editor.clear();
                tripSessionManager.editor.commit();
                new DayManager(this).clearPreference();
                new TripManager(this).clearPreference();

                // Pops the current page and then navigates to login. The listener then switches to
                // full screen and locks the drawer.
                navController.popBackStack();
                navController.navigate(R.id.nav_login_fragment);
            }
        } else if (item.getItemId() == 4) {
            // Shows build version fields plus the device id and serial number that Config reports.
            new AlertDialog.Builder(this).setMessage("App Version Name: " + BuildConfig.VERSION_NAME + "\nApp Version Code: " + BuildConfig.VERSION_CODE + "\nImeiNo: " + new Config().returnDeviceId(this) + "\nSerial No: " + new Config().returnSerialNo()).show();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard before dispatching any touch made while a view has focus. The event
     * itself is still passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turns power on only when it was last set off, such as on first resume or after onPause.
        PosApiHelper posApiHelper = PosApiHelper.getInstance();
        if (printerStatus == 0) {
            printerStatus = 1;
            posApiHelper.SysSetPower(1);
        }
    }

    private void requestPermission() {
        // Only WRITE_EXTERNAL_STORAGE is checked. If it is already granted, nothing in
        // MY_PERMISSIONS is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, MY_PERMISSIONS, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PosApiHelper posApiHelper = PosApiHelper.getInstance();
        if (printerStatus == 1) {
            printerStatus = 0;
            posApiHelper.SysSetPower(0);
        }
    }

    /**
     * statsForNerdsType must be non-null, because equalsIgnoreCase is called on it below. The
     * dialog is shown before its views are bound, which works because setContentView has already
     * run.
     */
    private void showErrorExceptionDialog(String statsForNerdsType, String statsForNerdsValue, String tvMessage, int drawable) {
        if (errorExceptionDialog == null) {
            errorExceptionDialog = new Dialog(this);
            errorExceptionDialog.setContentView(R.layout.error_exception_dialog_layout);
            errorExceptionDialog.setCancelable(true);
            errorExceptionDialog.show();
        } else if (!errorExceptionDialog.isShowing()) {
            errorExceptionDialog.show();
        }

        // The transparent window background lets the layout's own shape show, and WRAP_CONTENT
        // sizes the dialog to its content.
        errorExceptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorExceptionDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ImageView imvErrorExceptionDialog = errorExceptionDialog.findViewById(R.id.imv_error_exception_dialog);

        TextView tvErrorExceptionMessage = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_message);

        TextView tvStatsForNerdsValueType = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds_type);
        TextView tvStatsForNerdsValue = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds);

        MaterialButton btnErrorExceptionCancel = errorExceptionDialog.findViewById(R.id.btn_error_exception_cancel);
        MaterialButton btnErrorExceptionRetry = errorExceptionDialog.findViewById(R.id.btn_error_exception_retry);

        imvErrorExceptionDialog.setImageDrawable(ContextCompat.getDrawable(this, drawable));

        tvErrorExceptionMessage.setText(tvMessage);

        // An empty type or value leaves whatever text the view already shows.
        if (!TextUtils.isEmpty(statsForNerdsType)) {
            tvStatsForNerdsValueType.setText(statsForNerdsType);
        }
        if (!TextUtils.isEmpty(statsForNerdsValue)) {
            tvStatsForNerdsValue.setText(statsForNerdsValue);
        }

        // The type and value views are revealed only after a tap on the icon.
        imvErrorExceptionDialog.setOnClickListener(view -> {
            tvStatsForNerdsValueType.setVisibility(View.VISIBLE);
            tvStatsForNerdsValue.setVisibility(View.VISIBLE);
        });

        // For this type, Close is the only button shown. It returns to login the same way logout
        // does.
        if (statsForNerdsType.equalsIgnoreCase("endOfDayPostSuccess")) {
            btnErrorExceptionRetry.setText(getString(R.string.close));
            btnErrorExceptionCancel.setVisibility(View.GONE);
            btnErrorExceptionRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                navController.popBackStack();
                navController.navigate(R.id.nav_login_fragment);
            });
        } else if (statsForNerdsType.equalsIgnoreCase("ticketsNotSynced")) {
            btnErrorExceptionRetry.setText(getString(R.string.sync));
            btnErrorExceptionRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                // If one-time work with this name is already scheduled, a periodic request is made
                // with 1 second and 15 minutes. Otherwise a one-time request is made with a 1
                // second delay.
                if (Config.isWorkScheduled(this, "postTicketPaymentOneTimeRequest")) {
                    TicketingWorkManager.periodicRequest(this, 1, TimeUnit.SECONDS, 15, TimeUnit.MINUTES);
                } else {
                    TicketingWorkManager.oneTimeRequest(this, 1, TimeUnit.SECONDS);
                }
            });
        }

        // Cancel only dismisses the dialog. The instance stays in errorExceptionDialog for reuse.
        btnErrorExceptionCancel.setOnClickListener(view -> errorExceptionDialog.dismiss());
    }
}
