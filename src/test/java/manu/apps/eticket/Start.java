package manu.apps.eticket;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: opens the app in its host, Robolectric, as a user opens it on the terminal, after the
 * host's part (AppHost.prepare). Prints what the screen shows and saves it as target/start-screen.png.
 * Run with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        MainActivity activity = AppHost.launch().get();
        AppHost.waitUntil("the backend's version answer", () -> !ShadowLog.getLogsForTag("DataAvailabilityStatus").isEmpty());
        AppHost.waitUntil("the topic subscription", () -> !ShadowLog.getLogsForTag("NotificationSuccessStatus").isEmpty());
        System.out.println("Topic KbsAll: " + ShadowLog.getLogsForTag("NotificationSuccessStatus").get(0).msg);

        View screen = activity.getWindow().getDecorView();
        System.out.println("On screen:\n" + AppHost.visibleTexts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start-screen.png");
    }
}
