/*
 * Gathers helpers used throughout the app. It builds server endpoint URLs from a base URL, which a
 * JVM system property can override and which otherwise comes from BuildConfig. It formats amounts
 * and dates, and reads values saved by the login, ticket-id, day and trip session classes. It also
 * sets Volley retry policies, reads device identifiers, and builds notifications, snackbars and
 * dialogs. Most methods are independent, but the session getters return null until the matching
 * session has been written. tokenInstanceState blocks its calling thread until the Firebase token
 * task finishes.
 */
package manu.apps.eticket.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavDeepLinkBuilder;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import cn.weipass.pos.sdk.Weipos;
import cn.weipass.pos.sdk.impl.WeiposImpl;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import manu.apps.eticket.BuildConfig;
import manu.apps.eticket.R;

public class Config {

    /**
     * All API strings
     */
    private static final String URL = System.getProperty("eticket.baseUrl", BuildConfig.BASE_URL);
    /**
     * Every endpoint below is API_CALL followed by a query value. For example, ROUTES becomes the
     * base URL followed by "masterApi.php?apiCall=routes", so the base URL must end with a slash.
     */
    private static final String API_CALL = URL + "masterApi.php?apiCall=";

    /**
     * STK_PUSH is a standalone URL on its own host, not built from API_CALL. Like the base URL, a
     * JVM system property can point it elsewhere.
     */
    public static final String STK_PUSH = System.getProperty("eticket.stkPushUrl", "https://stk.example/stkpush.php");
    public static final String STK_VERIFY = API_CALL + "verifympesa";
    public static final String MPESA_TRANSACTIONS = API_CALL+ "mpesaTransactions";

    public static final String FETCH_APP_VERSION = API_CALL + "fetchVersions";
    public static final String DRIVER_DETAILS = API_CALL + "driverDetails";
    public static final String CONDUCTORS_LOGIN = API_CALL + "conductorsLogin";
    public static final String BUS_FARES = API_CALL + "busFares";
    public static final String ROUTES = API_CALL + "routes";
    public static final String STAGES = API_CALL + "stages";
    public static final String ADD_START_END_OF_DAY = API_CALL + "addStartEndOfDay";
    public static final String ADD_START_END_OF_TRIP = API_CALL + "addStartEndOfTrip";
    public static final String END_OF_DAY = API_CALL + "endOfDay";
    public static final String EXPENSES_LIST = API_CALL + "expensesList";
    public static final String EXPENSES = API_CALL + "expenses";
    public static final String POST_EXPENSE = API_CALL + "addExpense";
    public static final String POST_PAYMENT = API_CALL +"addPayment";
    public static final String POST_BULK_PAYMENT = API_CALL +"syncbulk";
    public static final String REFUND = API_CALL +"refund";
    public static final String REFUNDS = API_CALL +"refunds";
    public static final String REVENUE_RETURN_LIST = API_CALL + "revenuereturn";

    /**
     * Set by the token listener in tokenInstanceState; that method's return value comes from the
     * task, not from this field.
     */
    boolean getTokenSuccess;
    /**
     *
     * @return  device model
     */
    public String printerModel(){
        return Build.MODEL;
    }

    /**
     *
     * @param amount):
     *
     * formats amount with grouping separators and at most two decimals
     */
    public static String numberFormatter(double amount) {
        String strAmount = String.valueOf(amount);

        if (TextUtils.isEmpty(strAmount)) {
            return "";
        }

        // The pattern groups thousands and keeps at most two decimals, dropping trailing zeros. So
        // 1000.0 gives "1,000", 1234.5 gives "1,234.5" and 1234.567 rounds to "1,234.57". The
        // separator symbols follow the default locale.
        DecimalFormat formatter = new DecimalFormat("#,###.##");
        return formatter.format(amount);

    }

    /**
     * Displays a snackbar
     *
     * @param context:       current activity from where the function is called
     * @param message:       message to be displayed
     * @param explicitAnchor: child view of the root layout else, for bottomNavigation activities, this viewId of the bottomNavigation
     */
    public static void showSnackBar(final Context context, String message, int explicitAnchor) {

        // The context must be an Activity, or this cast throws. The snackbar attaches to the
        // window's root decor view.
        final Snackbar snackbar = Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

        // snackbar_text is the Material library's id for the snackbar's message TextView.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(15);
        textView.setTextColor(context.getResources().getColor(android.R.color.white));

        // Zero means no anchor; any other value is the id of the view the snackbar sits above.
        if (explicitAnchor != 0) {
            snackbar.setAnchorView(explicitAnchor);
        }
        snackbar.show();
    }

    public static String returnEmployeeNo(Context context) {
        // A new SessionManager is built on each call, so the value reflects what is stored at that
        // moment.
        SessionManager sessionManager = new SessionManager(context);
        HashMap<String, String> map = sessionManager.getUserDetails();

        return map.get(SessionManager.EMPLOYEE_NO);
    }


    /**
     *
     * @param context :
     * @return true if employee details exist in the phone's shared preferences else it returns false
     */
    public boolean doesEmployeeExist(Context context) {
        try {
            // A null employee number counts as no employee, and so does any exception thrown while
            // reading the session.
            String employeeNo = returnEmployeeNo(context);

            return employeeNo != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requests for updated Firebase Registration Token
     *
     * @return true if the refresh operation was successful else false
     */
    public boolean tokenInstanceState() {

        // The listener only records success or logs the failure; the token string itself is not
        // read here.
        Task<String> token = FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                getTokenSuccess = false;
                Log.wtf("TokenRegistrationFail", "TokenRegistrationFail: ", task.getException());
                return;
            }

            getTokenSuccess = true;

        });
        // The answer is this request's own: the caller's thread (the messaging service's, not the
        // main one) waits for it.
        try {
            Tasks.await(token);
        } catch (ExecutionException | InterruptedException e) {
            // The listener above logs the failure.
        }
        // After await the task is complete, so this reports the request's own outcome. If await
        // was interrupted first, the task may still be pending, and isSuccessful returns false.
        return token.isSuccessful();
    }

    /**
     * @return Device's current date and time
     */
    public String currentDateTime() {
        Calendar now = Calendar.getInstance();
        // Locale.UK keeps ASCII digits and a fixed 19-character layout, which dateFormatter
        // recognises by that length.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

        return simpleDateFormat.format(now.getTime());
    }

    /**
     * Prevents multiple clicks of a view in an activity
     *
     * @param view
     * @param timeInterval : modifies disabling views in time multiples of time.
     */
    public void disableDoubleClick(final View view, long timeInterval) {
        view.setEnabled(false);
        // The delay is timeInterval times 1700 ms; an interval of 2 re-enables the view after 3400
        // ms.
        view.postDelayed(() -> view.setEnabled(true), timeInterval * 1700);
    }

    public String returnEmployeeName(Context context) {
        return new SessionManager(context).getUserDetails().get(SessionManager.FULL_NAME);
    }

    /**
     *
     * @param context
     * @return: returns the pos prefix stored in the ticket id session
     */
    public static String returnPosPrefix(Context context) {
        // This is the same prefix that removePosPrefix strips from ticket ids.
        HashMap<String, String> map = new TicketIdSession(context).getDetails();

        return map.get(TicketIdSession.POS_PREFIX);
    }

    /**
     *
     * @param ticketId
     * @param posPrefix
     * @return: returns the ticketId without the prefix
     */
    public String removePosPrefix(String ticketId, String posPrefix){
        // The prefix is stripped only when both values are present and the id starts with it. For
        // example, "AB123" with prefix "AB" gives "123". A null or non-matching value returns
        // ticketId unchanged.
        if (ticketId != null && posPrefix != null && ticketId.startsWith(posPrefix)) {
            return ticketId.substring(posPrefix.length());
        }

        return ticketId;
    }

    /**
     *
     * @return: returns the device serial number
     */
    public String returnSerialNo(){

        String serialNumber;
        try {
            // Reflection reaches the hidden android.os.SystemProperties.get(String), which returns
            // a property's value as a string.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "gsm.sn1");
            // On Android O and later, the gsm.sn1 value is always replaced by Build.getSerial().
            // Before O, each fallback is tried in turn while the serial is still empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Build.getSerial throws SecurityException without the phone-state permission; the
                // outer catch then substitutes a random value.
                serialNumber = Build.getSerial();
            } else if (serialNumber.equals("")
                    && (serialNumber = (String) get.invoke(c, "ril.serialnumber")).equals("")
                    && (serialNumber = (String) get.invoke(c, "ro.serialno")).equals("")
                    && (serialNumber = (String) get.invoke(c, "sys.serialnumber")).equals("")) {
                serialNumber = Build.SERIAL;
            } else if (serialNumber.equals("unknown")) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        serialNumber = Build.getSerial();
                    }
                } catch (SecurityException e) {
                    serialNumber = String.valueOf(new Random().nextInt(9000) + 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields a random four-digit string from 1000 to 9999, so the result can
            // differ between calls.
            serialNumber = String.valueOf(new Random().nextInt(9000) + 1000);
        }

        return serialNumber;
    }

    public static String returnLastTicketId(Context context) {
        HashMap<String, String> map = new TicketIdSession(context).getDetails();

        // Reads the last issued ticket id saved in TicketIdSession; it is null if none is stored.
        return map.get(TicketIdSession.LAST_TICKET_ISSUED);
    }

    public String getFirstName(String fullName) {

        // Splitting on single spaces means repeated spaces produce empty tokens, which count
        // toward the length checks.
        String[] arrayFullName = fullName.trim().split(" ");

        // With more than two tokens, a trailing token of three characters or fewer is dropped. For
        // "Ann Lee Kim Jr" that leaves three tokens, so the result is "Ann".
        if (arrayFullName.length > 2 && arrayFullName[arrayFullName.length - 1].length() <= 3) {
            arrayFullName = Arrays.copyOf(arrayFullName, arrayFullName.length - 1);
        }

        if (arrayFullName.length == 2) {
            return arrayFullName[0]; //since there is no middle name
        } else if (arrayFullName.length > 2) {
            return arrayFullName[0];
        } else {
            // A single word is returned as originally given, without trimming.
            return fullName;
        }
    }

    public String returnFleetNo(Context context) {
        // Fleet number, driver number and day id come from the start-of-day map, and each is null
        // before createStartOfDaySession has stored it.
        HashMap<String, String> map = new DaySessionManager(context).getStartOfDayDetails();

        return map.get(DaySessionManager.FLEET_NO);
    }

    public String returnRouteId(Context context){
        // Route, stage and trip ids come from TripSessionManager's start-of-trip details.
        HashMap<String, String> map = new TripSessionManager(context).getStartOfTripDetails();

        return map.get(TripSessionManager.ROUTE_ID);
    }

    public String returnStageFromId(Context context){
        HashMap<String, String> map = new TripSessionManager(context).getStartOfTripDetails();

        return map.get(TripSessionManager.STAGE_FROM_ID);
    }

    public String returnStageToId(Context context){
        HashMap<String, String> map = new TripSessionManager(context).getStartOfTripDetails();

        return map.get(TripSessionManager.STAGE_TO_ID);
    }

    public String returnDriverNo(Context context) {
        HashMap<String, String> map = new DaySessionManager(context).getStartOfDayDetails();

        return map.get(DaySessionManager.DRIVER_NO);
    }

    public String returnDayId(Context context) {
        HashMap<String, String> map = new DaySessionManager(context).getStartOfDayDetails();

        return map.get(DaySessionManager.DAY_ID);
    }

    public String returnTripId(Context context) {
        HashMap<String, String> map = new TripSessionManager(context).getStartOfTripDetails();

        return map.get(TripSessionManager.TRIP_ID);
    }

    /**
     *
     * @param context
     * @return: returns the battery percentage of the device
     */
    public static float returnBatteryPercentage(Context context){
        // Registering a null receiver returns the sticky battery broadcast without keeping a
        // registration.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The percentage is level times 100 over scale, as a float. Level 45 with scale 100 gives
        // 45.0, and level 3 with scale 4 gives 75.0.
        return (float) (level * 100) / scale;
    }

    public String returnNetworkResponse(NetworkResponse networkResponse){

        String retrievedPacketResponse = "";

        if (networkResponse != null) {
            try {
                // The charset is taken from the Content-Type header, with UTF-8 as the default. A
                // null response gives an empty string, and an unsupported charset returns the
                // exception text in place of the body.
                retrievedPacketResponse = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                retrievedPacketResponse = e.toString();
            }
        }

        return retrievedPacketResponse;
    }

    /**
     * The three policies differ only in timeout: 20000, 3000 and 5000 ms. With zero retries, a
     * request fails at its first timeout.
     */
    public void setAllStringRequestRetryPolicy(StringRequest stringRequest) {
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void setAllRoomStringRequestRetryPolicy(StringRequest stringRequest) {
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void criticalRetryPolicy(StringRequest stringRequest) {
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void swipeRefreshLayoutColorScheme(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(context, R.color.colorAccent),
                ContextCompat.getColor(context, R.color.colorPrimary),
                ContextCompat.getColor(context, R.color.colorPrimaryDark)
        );
    }

    public CharSequence menuIconWithText(Drawable icon, String title) {

        // Bounds must be set before the ImageSpan can draw the drawable at its natural size.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        String addSpace = "    ";

        SpannableString sb = new SpannableString(addSpace + title);
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        // The image replaces the first of the four leading spaces, leaving three spaces between
        // the icon and the title.
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    public String dateFormatter(String dateToFormat){

        SimpleDateFormat simpleDateFormat;
        // The input pattern is chosen by length: 10, 14, 16 and 19 characters each map to the
        // pattern beside them. Any other length is tried as a plain yyyy-MM-dd date.
        if (dateToFormat.length() == 10) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        }else if (dateToFormat.length() == 14){
            simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);
        } else if (dateToFormat.length() == 16){
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.UK);
        } else if (dateToFormat.length() == 19) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        }
        // The output shows year, short month name, day and short weekday, separated by commas.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy, MMM d, EEE", Locale.UK);

        // If parsing fails, this current date is formatted instead, so bad input yields today's
        // date rather than an error.
        Date date = new Date();

        try {
            date = simpleDateFormat.parse(dateToFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return myFormat.format(date);
    }

    public String returnDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        @SuppressLint({"MissingPermission", "HardwareIds"}) String imei = null;
        if (tm != null) {
            imei = tm.getDeviceId();
        }
        // When the telephony id is missing or empty, the Android ID from secure settings is used.
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static boolean isWorkScheduled(Context context, String tag) {
        WorkManager instance = WorkManager.getInstance(context);
        ListenableFuture<List<WorkInfo>> statuses = instance.getWorkInfosByTag(tag);
        boolean running = false;
        try {
            // get blocks until WorkManager answers, and either exception makes the method return
            // false.
            List<WorkInfo> workInfoList = statuses.get();
            // Any enqueued or running item of the tag counts, whichever comes last.
            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();
                running |= state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return running;
    }

    /**
     * @param context:                Context of an activity
     * @param title:                  title and ticker of the notification
     * @param channelName:            name for the channel
     * @param channelDescription:     description for the channel
     * @param channelId:              id that will be linked to the notification message
     * @param notificationMessage:    message to be delivered in the notification.
     * @param dialogMessage:          for dialogFragments that trigger alerterDialogFragment in the homeFragment class
     * @param hasProgress:            true (shows an indeterminate ProgressBar) or false (shows the message as content text)
     * @param hasPendingIntent:       true or false
     * @param autoTimeOut:            true (notification times out) or false (no timeout)
     * @param autoTimeOutDuration:    timeout in milliseconds
     * @param navigationId:           navigationId in the navigation graph to assist pending Intent navigate the user
     *                                to a specific fragment
     */
    public static void showNotification(Context context, String title, String channelName, String channelDescription,
                                        String channelId, String notificationMessage, String dialogMessage,
                                        boolean hasProgress, boolean hasPendingIntent,
                                        boolean autoTimeOut, long autoTimeOutDuration, int navigationId) {
        // The bundle becomes the destination fragment's arguments, carrying the notification id
        // and the dialog message.
        Bundle dialogBundleMsg = new Bundle(); // trigger the dialog fragment's message
        dialogBundleMsg.putString("notificationId", channelId);
        dialogBundleMsg.putString("dialogMessage", dialogMessage);
        dialogBundleMsg.putSerializable("SERIALIZABLE", "serializable");

        // Opens navigationId in the navigation graph. The intent is built even when
        // hasPendingIntent is false, but it is attached only when that flag is true.
        PendingIntent contentIntent = new NavDeepLinkBuilder(context)
                .setGraph(R.navigation.navigation_graph)
                .setDestination(navigationId)
                .setArguments(dialogBundleMsg)
                .createPendingIntent();


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel is created on every call. For an existing id, only its name and
            // description are updated, and sound is switched off here.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(channelDescription);
            channel.setSound(null, null);
            NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_sync))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setAutoCancel(true)
                .setSound(null)
                .setLights(Color.GREEN, 500, 500)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        }

        if (hasProgress) {
            // With progress shown, the message still appears through BigTextStyle when the
            // notification is expanded.
            builder.setProgress(100, 0, true); //indeterminate
        } else {
            builder.setContentText(notificationMessage);
        }

        if (autoTimeOut) {
            // The timeout only takes effect on Android O and later.
            builder.setTimeoutAfter(autoTimeOutDuration);
        }

        if (hasPendingIntent) {
            builder.setContentIntent(contentIntent);

            builder.addAction(R.drawable.ic_view, "View", contentIntent);
        }

        // Posting again with the same channelId replaces the earlier notification, and a
        // non-numeric channelId throws NumberFormatException.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // the notification id is the channelId parsed as a number
        notificationManager.notify(Integer.parseInt(channelId), builder.build());
    }

    /**
     * Removes all notifications
     */
    public static void clearAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Removes notifications with Ids passed in the parameter
     *
     * @param notificationId: in the notifications to be cancelled
     */
    public static void closeNotification(Context context, String notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is parsed the same way as in showNotification, so passing that channelId cancels
        // that notification.
        notificationManager.cancel(Integer.parseInt(notificationId));
    }

    public static void printInitialisation(final Context context) {
        // Printer setup runs asynchronously. On error a snackbar is shown, which requires the
        // context to be an Activity.
        WeiposImpl.as().init(context, new Weipos.OnInitListener() {
            @Override
            public void onInitOk() {
                Log.wtf("PrintTest==============", "Printing is ready");
            }

            @Override
            public void onError(String s) {
                showSnackBar(context, "Printing Error", 0);
            }

            @Override
            public void onDestroy() {

            }
        });
    }

    public static void showDismissibleDialog(Context context,
                                              String tvMessage,
                                              String btnText,
                                              Drawable imvDrawable){

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.layout_dismissible_dialog);
        dialog.show();
        // The dialog cannot be dismissed by the back key or an outside tap; only its button closes
        // it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // These ids must exist in layout_dismissible_dialog, or the setters below throw.
        ImageView imageView = dialog.findViewById(R.id.imv_dismissible_dialog);
        TextView messageView = dialog.findViewById(R.id.tv_dismissible_dialog_message);
        MaterialButton button = dialog.findViewById(R.id.btn_dismissible_dialog);

        imageView.setImageDrawable(imvDrawable);
        messageView.setText(tvMessage);
        button.setText(btnText);

        button.setOnClickListener(view -> dialog.dismiss());

    }
}
