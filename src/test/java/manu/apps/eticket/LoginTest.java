/*
 * Checks the first screens of the app against the local backend that AppHost starts: the version
 * check and its update download, login validation, and what a good or a wrong login leaves behind.
 * Every test starts from prepareGranted, so storage and phone permissions are granted unless a
 * test denies one. Launching runs the version check, which either offers an update in the error
 * dialog or only logs its answer. The login tests then type into the fields and read the results
 * from the sessions, the dialogs and the navigation header.
 */
package manu.apps.eticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import manu.apps.eticket.classes.DaySessionManager;
import manu.apps.eticket.classes.SessionManager;
import manu.apps.eticket.classes.TicketIdSession;
import manu.apps.eticket.classes.TripSessionManager;
import masterapi.MasterApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MasterApiServer backend;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh backend and fresh app statics for every test, so no login, session or published
        // version carries over.
        backend = AppHost.prepareGranted();
    }

    private Dialog launchAndWaitForDialog(String message) {
        activity = AppHost.launch().get();
        // The latest dialog is expected to be an error dialog. If it lacks the message view,
        // getText throws inside the condition and waitUntil fails at once rather than waiting.
        AppHost.waitUntil("the dialog " + message, () -> ShadowDialog.getLatestDialog() != null
                && message.equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_error_exception_dialog_message)).getText())));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsOfferedAndUpdateDownloadsItAndOpensTheInstaller() throws Exception {
        // Version code 10 is published with its file name; the test bears out that the app treats
        // it as newer than itself.
        backend.publishVersion(10, "1.1.0", "eticket-1.1.0.apk");
        Dialog dialog = launchAndWaitForDialog("We have an update for you");
        // The error dialog's retry button carries the Update label in this case.
        TextView update = dialog.findViewById(R.id.btn_error_exception_retry);
        assertEquals("Update", update.getText().toString());

        update.performClick();
        // The download runs off the main thread, so the test waits for the started activity
        // instead of checking straight after the tap.
        AppHost.waitUntil("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is handed to the installer as a content URI under the app's file provider
        // authority, not as a file path.
        assertEquals("content", installer.getData().getScheme());
        assertEquals("manu.apps.eticket.provider", installer.getData().getAuthority());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "eticket-1.1.0.apk");
        // The file in public Downloads must begin with the package text that the backend serves,
        // which shows it was downloaded and not left over.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("Stand-in update package"));
    }

    @Test
    public void anUpdateWhoseEarlierFileCantBeDeletedEndsWithAnErrorInsteadOfHanging() {
        backend.publishVersion(10, "1.1.0", "eticket-1.1.0.apk");
        // The file name is taken by a folder that holds a file, so it can't be deleted.
        File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "eticket-1.1.0.apk");
        // mkdirs on the child creates both the folder with the APK's name and a non-empty child,
        // so deleting that name fails.
        assertTrue(new File(taken, "kept").mkdirs());
        launchAndWaitForDialog("We have an update for you").findViewById(R.id.btn_error_exception_retry).performClick();
        // A failed delete must end in the error toast, not leave the download waiting forever.
        AppHost.waitUntil("the download's end", () -> "Error: Try Again".equals(ShadowToast.getTextOfLatestToast()));
        // No installer may be started after the failure.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noUpdateIsOfferedForThisVersionAndUpdateWithoutStoragePermissionAsksForIt() {
        activity = AppHost.launch().get();
        // The log entry under this tag is the only sign that the version answer arrived when no
        // dialog follows.
        AppHost.waitUntil("the version answer", () -> ShadowLog.getLogsForTag("DataAvailabilityStatus").size() > 0);
        // The version being run is current, so no error dialog may be shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.findViewById(R.id.tv_error_exception_dialog_message) != null));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only Write is denied; Read stays granted from setUp. The next launch then finds an
        // update.
        backend.publishVersion(10, "1.1.0", "eticket-1.1.0.apk");
        launchAndWaitForDialog("We have an update for you").findViewById(R.id.btn_error_exception_retry).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Both storage permissions are asked for together, Read then Write, even though only Write
        // was denied.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
    }

    @Test
    public void goodCredentialsStoreTheSessionsAndOpenTicketing() {
        activity = AppHost.launch().get();
        // Logs in as employee 1010, the seed's conductor, and waits until the ticketing screen is
        // the current destination.
        AppHost.login(activity);

        Map<String, String> user = new SessionManager(activity).getUserDetails();
        assertEquals("1010", user.get(SessionManager.EMPLOYEE_NO));
        assertEquals("Jane Wanjiru Mwangi", user.get(SessionManager.FULL_NAME));
        assertEquals("0711000111", user.get(SessionManager.PHONE_NUMBER));
        assertEquals("23456789", user.get(SessionManager.ID_NUMBER));
        Map<String, String> tickets = new TicketIdSession(activity).getDetails();
        // The ticket session takes its prefix and last issued number from the login answer. For
        // prefix KB, the last ticket is KB00000.
        assertEquals("KB", tickets.get(TicketIdSession.POS_PREFIX));
        assertEquals("KB00000", tickets.get(TicketIdSession.LAST_TICKET_ISSUED));
        // Login alone starts no day, so the day session still has no day id.
        assertNull(new DaySessionManager(activity).getStartOfDayDetails().get(DaySessionManager.DAY_ID));
        // The navigation header shows the full name stored in the user session.
        TextView header = activity.findViewById(R.id.tv_nav_header_full_name);
        assertEquals("Jane Wanjiru Mwangi", header.getText().toString());
    }

    @Test
    public void emptyFieldsSetErrorsInOrderAndTypingClearsThem() {
        activity = AppHost.launch().get();
        TextInputLayout employeeNo = activity.findViewById(R.id.til_employee_no);
        TextInputLayout password = activity.findViewById(R.id.til_password);

        // With both fields empty, only the employee number error is set: validation stops at the
        // first empty field.
        AppHost.typeLogin(activity, "", "");
        assertEquals("Employee Number is required", employeeNo.getError());
        assertNull(password.getError());

        // Once the employee number is filled in, its error is gone and the password is the field
        // now reported.
        AppHost.typeLogin(activity, "1010", "");
        assertNull(employeeNo.getError());
        assertEquals("Your password is required", password.getError());
        ((TextView) activity.findViewById(R.id.et_password)).setText("x");
        // Typing into the password field clears its error through the field's text watcher, before
        // any new login attempt.
        assertNull(password.getError());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndRetryLogsInAgain() {
        activity = AppHost.launch().get();
        // A wrong password gets an answer from the backend, shown in the action dialog layout, not
        // the error dialog layout.
        AppHost.typeLogin(activity, "1010", "wrong");
        AppHost.waitUntil("the action dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_action_dialog_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Wrong employee number or password",
                ((TextView) dialog.findViewById(R.id.tv_action_dialog_message)).getText().toString());

        ((TextView) activity.findViewById(R.id.et_password)).setText("TEST_PASSWORD");
        dialog.findViewById(R.id.btn_retry).performClick();
        // Success is shown by the user session now holding an employee number.
        AppHost.waitUntil("the login on retry", () -> new SessionManager(activity).getUserDetails().get(SessionManager.EMPLOYEE_NO) != null);
    }
}
