package manu.apps.eticket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.morefun.yapi.engine.TerminalDeviceService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import manu.apps.eticket.database.AppDatabase;
import masterapi.MasterApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, as the terminal does it before the app runs: the backend replacement, WorkManager
 * (the manifest's InitializationProvider, which Robolectric doesn't run) and the MF919 device
 * service. Used by the start and the tests.
 */
public final class AppHost {

    private AppHost() {
    }

    public static MasterApiServer prepare() throws Exception {
        MasterApiServer backend = MasterApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        Field database = AppDatabase.class.getDeclaredField("appDatabaseInstance");
        database.setAccessible(true);
        database.set(null, null);
        Intent deviceService = new Intent("com.morefun.ysdk.service").setPackage("com.morefun.ysdk");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(deviceService,
                new ComponentName("com.morefun.ysdk", "com.morefun.ysdk.DeviceService"), new TerminalDeviceService());
        return backend;
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds, as answers from the backend arrive. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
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
