/*
 * Uploads the payments not yet marked as synced to the server as a background WorkManager job.
 * When the server answers with a true status, it flags those payments as synced. doWork reads the
 * unsynced rows through AppDao, posts them as one JSON form field through a one-off Volley queue,
 * and blocks on a latch until a listener answers. A network error or a thrown exception makes
 * WorkManager retry the job later. periodicRequest and oneTimeRequest schedule this worker, and
 * both require a connected network through setConstraints.
 */
package manu.apps.eticket.work_manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.database.AppDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketingWorkManager extends Worker {

    public TicketingWorkManager(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @SuppressLint("WrongThread")
    @Override
    public Result doWork() {
        try {
            //initialize database reference from getApplicationContext()
            AppDatabase appDatabase = AppDatabase.getDatabaseInstance(this.getApplicationContext());

            //Get list of entities.
            final List<Payment> nonSyncedPaymentsList = appDatabase.appDao().getAllNonSyncedPaymentsList();

            //Use Gson to convert the entities list into JSONArray
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // The pretty-printed text is only logged; the request body is built separately in
            // getParams with a default, compact Gson.
            String nonSyncedPaymentsListJSON = gson.toJson(nonSyncedPaymentsList);
            //log nonSyncedPaymentsList in JSON format
            Log.wtf("NonSyncedPaymentsList", nonSyncedPaymentsListJSON);

            // Only post to the server when there are non-synced payments.
            if (nonSyncedPaymentsList.size() > 0) {
                // nextInt(89) yields 0 to 88, and the id is handed to Config.closeNotification on
                // every way the request can end.
                String notificationId = String.valueOf(new Random().nextInt(89)); // get random number
                // The worker waits for the server's answer, so that a failed post is retried.
                CountDownLatch answered = new CountDownLatch(1);
                // A one-element array lets the error lambda record a failure, because lambdas may
                // capture only effectively final locals.
                boolean[] failed = {false};
                //make network request to server
                StringRequest tvmToServerRequest = new StringRequest(Request.Method.POST,
                        Config.POST_BULK_PAYMENT,
                        response -> {
                            // Volley calls this listener on the main thread by default, while
                            // doWork stays blocked on the latch.
                            Log.wtf("TicketingWorkManagerResponse", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // A missing status or message key throws JSONException. That case
                                // and a false status both end in success with the rows left
                                // unsynced, so the next run sends them again.
                                boolean status = jsonObject.getBoolean("status");
                                String message = jsonObject.getString("message");

                                /**
                                 * Set each item in nonSyncedPaymentsList to synced_with_server to 1 since
                                 * these items have been synced with the server and should not be sent again.
                                 * A payment saved after the list was read is not among them.
                                 */
                                if (status) {
                                    // Each sent row is rewritten by its primary key with the flag
                                    // set, and other rows are left as they are.
                                    for (Payment payment : nonSyncedPaymentsList) {
                                        payment.setSyncedWithServer(true);
                                        appDatabase.appDao().updatePayment(payment); // update database record
                                    }
                                }
                                else {
                                    Log.wtf("TicketPaymentMessage", message);
                                }
                                Config.closeNotification(this.getApplicationContext(), notificationId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Config.closeNotification(this.getApplicationContext(), notificationId);
                            }
                            answered.countDown();
                        }, error -> {
                    // Of the two listeners, only this one sets the flag that turns the result into
                    // Result.retry.
                    failed[0] = true;
                    Config.closeNotification(this.getApplicationContext(), notificationId);
                    error.printStackTrace();
                    //Log error response
                    Log.wtf("NetworkResponseReturnProductWorkManager", error +
                            "\n" + new Config().returnNetworkResponse(error.networkResponse));
                    answered.countDown();
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // The whole list goes into one form field named payments as a JSON array.
                        params.put("payments", new Gson().toJson(nonSyncedPaymentsList));
                        Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                        return params;
                    }
                };
                // Send the request uncached through a fresh queue, which stops once it has answered.
                new Config().setAllRoomStringRequestRetryPolicy(tvmToServerRequest);
                tvmToServerRequest.setShouldCache(false);
                RequestQueue requestQueue = Volley.newRequestQueue(this.getApplicationContext());
                // Besides setShouldCache(false), the disk cache that each new Volley queue opens
                // is cleared, so no stored response is reused.
                requestQueue.getCache().clear();
                requestQueue.add(tvmToServerRequest);
                // await has no timeout, so the worker waits until one listener counts down. The
                // queue is stopped only afterwards, so the answer can still be delivered.
                answered.await();
                requestQueue.stop();

                // A Volley error such as a timeout gives Result.retry, and WorkManager reruns the
                // job after a backoff; any server answer, parsed or not, gives success.
                return failed[0] ? Result.retry() : Result.success();
            }
            else {
                /*
                  Pass the empty list as output data.
                 */
                return Result.success(new Data.Builder()
                        .putString("nonSyncedPaymentsListIsEmpty", new Gson().toJson(nonSyncedPaymentsList))
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown while reading the database, building the request or waiting,
            // including an interrupted await, also ask for a rerun.
            return Result.retry();//If an error occurs, retry later
        }
    }

    /**
     * WorkManager raises a repeat interval below 15 minutes to 15. Each call enqueues a separate
     * request, since plain enqueue does not replace work that has the same tag.
     */
    public static void periodicRequest(Context context, long initialDelay,
                                       TimeUnit initialDelayTimeUnit,
                                       long repeatInterval, TimeUnit repeatIntervalTimeUnit) {
        PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(
                TicketingWorkManager.class, repeatInterval,
                repeatIntervalTimeUnit)
                .setInitialDelay(initialDelay, initialDelayTimeUnit)
                .setConstraints(setConstraints())
                .addTag("postTicketPaymentPeriodicRequest")
                .build();
        WorkManager.getInstance(context).enqueue(periodicWorkRequest);
    }

    /**
     * Schedules a single upload after the given delay, under the same network constraint as the
     * periodic job.
     */
    public static void oneTimeRequest(Context context, long initialDelay, TimeUnit timeUnit) {
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(TicketingWorkManager.class)
                .setInitialDelay(initialDelay, timeUnit)
                .setConstraints(setConstraints())
                .addTag("postTicketPaymentOneTimeRequest")
                .build();
        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    /**
     * NetworkType.CONNECTED holds a job until any network is available; it does not check that the
     * server can be reached.
     */
    public static Constraints setConstraints() {
        return new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
    }
}
