package manu.apps.eticket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.volley.NetworkDispatcher;
import com.morefun.yapi.engine.TerminalDeviceService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import manu.apps.eticket.database.AppDatabase;
import masterapi.MasterApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The host's part, as the terminal does it before the app runs: the backend replacement, WorkManager
 * (the manifest's InitializationProvider, which Robolectric doesn't run) and the MF919 device
 * service. Used by the start and the tests.
 */
public final class AppHost {

    public static final String IMEI = "352099001761481";

    private AppHost() {
    }

    public static MasterApiServer prepare() throws Exception {
        MasterApiServer backend = MasterApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // One process runs one Application; Robolectric makes one a test. Statics that hold the
        // first test's (lifecycle's view model factory, the app's database) start again each test.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Field database = AppDatabase.class.getDeclaredField("appDatabaseInstance");
        database.setAccessible(true);
        database.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        WorkManager.getInstance(app).pruneWork().getResult().get();
        Intent deviceService = new Intent("com.morefun.ysdk.service").setPackage("com.morefun.ysdk");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(deviceService,
                new ComponentName("com.morefun.ysdk", "com.morefun.ysdk.DeviceService"), new TerminalDeviceService());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // A terminal online: its network is connected and validated, as WorkManager's CONNECTED
        // constraint asks from Android 8 on.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The battery state every device broadcasts.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // A device's public folders lie in its external storage; Robolectric's don't unless told.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        return backend;
    }

    /** The conductor accepts the permissions the app asks for at its first start. */
    public static MasterApiServer prepareGranted() throws Exception {
        MasterApiServer backend = prepare();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return backend;
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Types the pair into the login screen and taps Login, as the conductor does. */
    public static void typeLogin(MainActivity activity, String employeeNo, String password) {
        ((TextView) activity.findViewById(R.id.et_employee_no)).setText(employeeNo);
        ((TextView) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /** Logs in with the seed's conductor and waits for the ticketing screen. */
    public static NavController login(MainActivity activity) {
        typeLogin(activity, "1010", "TEST_PASSWORD");
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        waitUntil("the ticketing screen", () -> navController.getCurrentDestination().getId() == R.id.nav_ticketing_fragment);
        return navController;
    }

    /** The showing dialog that holds the view, once it is shown. */
    public static Dialog dialogWith(int viewId) {
        Dialog[] found = new Dialog[1];
        waitUntil("a dialog with view " + viewId, () -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (Dialog dialog : dialogs) {
                if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The text of a view in a dialog. */
    public static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** Picks an entry from a picker's drop-down, as a tap on it does. */
    public static void pick(AutoCompleteTextView picker, String label) {
        waitUntil("the entry " + label, () -> picker.getAdapter() != null && position(picker, label) >= 0);
        int position = position(picker, label);
        ListView dropDown = new ListView(picker.getContext());
        dropDown.setAdapter(picker.getAdapter());
        picker.setText(label, false);
        picker.getOnItemClickListener().onItemClick(dropDown, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(AutoCompleteTextView picker, String label) {
        for (int i = 0; i < picker.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(picker.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the main looper until the condition holds, as answers from the backend arrive. */
    public static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            boolean holds;
            try {
                holds = condition.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (holds) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Draws the screen frame by frame, as the display does, so that sliding views settle. */
    public static void drawFrames(Activity activity, int frames) {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(new Canvas(frame));
        }
    }

    /** The live network threads of the app's request queues. */
    public static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** A condition that may throw, as WorkManager's futures do. */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** The texts a person sees in the view tree. */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.append(text).append('\n');
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
