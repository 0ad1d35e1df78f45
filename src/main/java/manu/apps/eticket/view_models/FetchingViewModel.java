/*
 * Fetches the app's route, ticket, stage, expense, end-of-day, refund and transaction data over
 * HTTP with Volley, parses the JSON replies and publishes the results through LiveData. It also
 * exposes the Room repository's payments that are not yet synced, and stores new payments through
 * that repository. Each observe method creates its LiveData on first use and starts the matching
 * fetch method, whose response callback later fills that LiveData. All fetches share one request
 * queue and three status streams: data availability, the progress dialog and the error list. The
 * callbacks write to those streams without null checks, so observeDataAvailabilityStatus,
 * observeErrorsExceptions and, for fetch, observeProgressDialog must be called before a request is
 * started.
 */
package manu.apps.eticket.view_models;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import manu.apps.eticket.R;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.EndOfDay;
import manu.apps.eticket.classes.ErrorException;
import manu.apps.eticket.classes.Expense;
import manu.apps.eticket.classes.ExpenseList;
import manu.apps.eticket.classes.MpesaTransactions;
import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.classes.PaymentOptions;
import manu.apps.eticket.classes.Refund;
import manu.apps.eticket.classes.Route;
import manu.apps.eticket.classes.Stage;
import manu.apps.eticket.classes.Ticket;
import manu.apps.eticket.repositories.AppRoomRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View model scoped to the application rather than an activity, so it can build the Volley queue
 * and read settings from Config with the application context. It holds one LiveData per kind of
 * fetched data, plus shared status streams that every fetch method writes to.
 */
public class FetchingViewModel extends AndroidViewModel
{
    /**
     * Built once in the constructor from the application and used only for the payment insert and
     * the non-synced payment query.
     */
    private final AppRoomRepository appRoomRepository;
    /**
     * Captured once in the constructor, so every caller of observeNonSyncedPayments shares this
     * one LiveData instead of starting a new query each time.
     */
    private final LiveData<List<Payment>> allNonSyncedPayments;

    /**
     * Generic rows from fetchLists, one map per JSON object. A refresh through observeFetchedLists
     * replaces this field with a new instance.
     */
    private MutableLiveData<List<HashMap<String, Object>>> fetchList;
    private MutableLiveData<List<MpesaTransactions>> mpesaTransactions;
    private MutableLiveData<List<ExpenseList>> expensesList;
    private MutableLiveData<List<Route>> routes;
    private MutableLiveData<List<Ticket>> tickets;
    private MutableLiveData<List<PaymentOptions>> paymentOptions;
    private MutableLiveData<List<Stage>> stages;
    private MutableLiveData<List<Expense>> expenses;
    private MutableLiveData<List<EndOfDay>> endOfDayData;
    private MutableLiveData<List<Refund>> refunds;
    /**
     * Set to false when a reply body is empty or an empty JSON array. Only fetch and fetchLists
     * set it to true. It is created only in observeDataAvailabilityStatus.
     */
    public MutableLiveData<Boolean> dataAvailable;
    /**
     * Toggled only by fetch: true before the request is queued and false once either callback has
     * run.
     */
    public MutableLiveData<Boolean> showProgressDialog;
    /**
     * Each reported error replaces the whole value with a one-element list, so observers only ever
     * see the most recent error.
     */
    private MutableLiveData<List<ErrorException>> errorsExceptions;
    /**
     * Holds the single JSON object parsed by fetch. The response callback writes to it through
     * this.map because a local variable has the same name.
     */
    private MutableLiveData<HashMap<String, Object>> map;

    /**
     * Created lazily by the first fetch method that runs, using the application context, and
     * stopped in onCleared.
     */
    private RequestQueue requestQueue;
    private StringRequest stringRequest;

    /**
     * Sets up the repository and takes its non-synced payments LiveData right away. No network
     * work starts here; each fetch waits for the first observe call.
     */
    public FetchingViewModel (Application application)
    {
        super(application);
        appRoomRepository = new AppRoomRepository(application);
        allNonSyncedPayments = appRoomRepository.getAllNonSyncedPayments();
    }

    /**
     * Passes the payment straight to the repository. Nothing in this view model keeps a copy or
     * marks it as synced.
     */
    public void insertPayment(Payment payment)
    {
        appRoomRepository.insertPayment(payment);
    }

    /**
     * Returns the instance captured in the constructor, so repeated calls never start a new query.
     */
    public LiveData<List<Payment>> observeNonSyncedPayments()
    {
        return allNonSyncedPayments;
    }

    /**
     * When refresh is true, fetchList is replaced with a new LiveData before a new request goes
     * out, so observers of the old instance receive nothing further; callers must observe the
     * returned object. When refresh is false, the first call's url decides the content. For
     * example, a call with url A and then a call with url B returns A's LiveData and sends no
     * request for B. The verb is handed on to fetchLists, which sends a POST.
     */
    public LiveData<List<HashMap<String, Object>>> observeFetchedLists(boolean refresh, String url, String verb)
    {
        if (refresh)
        {
            initializeFetchingLists(true, url, verb);
        } else
        {
            if (fetchList == null)
            {
                initializeFetchingLists(false, url, verb);
            }
        }

        return fetchList;
    }

    /**
     * Creates the new LiveData before the request is queued, so the response callback, which reads
     * fetchList only when the reply arrives, always finds an instance to write to.
     */
    private void initializeFetchingLists(boolean refresh, String url, String verb)
    {
        fetchList = new MutableLiveData<>();
        fetchLists(refresh, url, verb);
    }

    /**
     * A request is sent only on the first call, while the field is still null. On later calls
     * refresh has no effect and the existing LiveData comes back unchanged. On the first call,
     * refresh only decides whether the queue cache is cleared.
     */
    public LiveData<List<MpesaTransactions>> observeMpesaTransactions(boolean refresh)
    {
        if (mpesaTransactions == null)
        {
            mpesaTransactions = new MutableLiveData<>();
            fetchMpesaTransactions(refresh);
        }

        return mpesaTransactions;
    }

    /**
     * Same lazy pattern as the transactions: one request on the first call, and refresh matters
     * only for that call's cache clearing.
     */
    public LiveData<List<ExpenseList>> observeExpenseList(boolean refresh)
    {
       if (expensesList == null)
       {
           expensesList = new MutableLiveData<>();
           fetchExpensesList(refresh);
       }

       return expensesList;
    }

    /**
     * Fetched once per view model. Later calls, with refresh or without, return the same LiveData
     * without contacting the server again.
     */
    public LiveData<List<Route>> observeRoutes(boolean refresh)
    {
        if (routes == null)
        {
            routes = new MutableLiveData<>();
            fetchRoutes(refresh);
        }

        return routes;
    }

    /**
     * Unlike the other lazy observers, a refresh here swaps in a new MutableLiveData and fetches
     * into it. Observers of the previous instance get no further ticket lists, so the caller must
     * observe the value returned by this call.
     */
    public LiveData<List<Ticket>> observeTickets(boolean refresh)
    {
        if (tickets == null)
        {
            tickets = new MutableLiveData<>();
            fetchTickets(refresh);
        } else
        {
            if (refresh)
            {
                tickets = new MutableLiveData<>();
                fetchTickets(true);
            }
        }

        return tickets;
    }

    /**
     * The options are built locally, so the data is in place as soon as this first call returns,
     * before any observer is attached.
     */
    public LiveData<List<PaymentOptions>> observePaymentOptions(boolean refresh)
    {
        if (paymentOptions == null)
        {
            paymentOptions = new MutableLiveData<>();
            fetchPaymentOptions(refresh);
        }

        return paymentOptions;
    }

    /**
     * A refresh reuses the existing LiveData, so observers already attached receive the stages for
     * the new routeId. For example, calling with route 1 and then with refresh and route 2
     * delivers route 2's stages to the same observers. Without refresh, a different routeId on a
     * later call is ignored.
     */
    public LiveData<List<Stage>> observeStages(boolean refresh, String routeId)
    {
        if (stages == null)
        {
            stages = new MutableLiveData<>();
            fetchStages(refresh, routeId);
        } else
        {
            if (refresh)
            {
                fetchStages(true, routeId);
            }
        }

        return stages;
    }

    /**
     * One request per view model. Later calls return the cached LiveData whatever refresh says.
     */
    public LiveData<List<Expense>> observeExpenses(boolean refresh)
    {
        if (expenses == null)
        {
            expenses = new MutableLiveData<>();
            fetchExpenses(refresh);
        }

        return expenses;
    }

    /**
     * Same one-time fetch as the other list observers. The rows are built field by field with
     * default values, as fetchEndOfDay shows.
     */
    public LiveData<List<EndOfDay>> observeEndOfDay(boolean refresh)
    {
        if (endOfDayData == null)
        {
            endOfDayData = new MutableLiveData<>();
            fetchEndOfDay(refresh);
        }

        return endOfDayData;
    }

    /**
     * Fetched once per view model. Refresh affects only the cache clearing of that first request.
     */
    public LiveData<List<Refund>> observeRefunds(boolean refresh)
    {
        if (refunds == null)
        {
            refunds = new MutableLiveData<>();
            fetchRefunds(refresh);
        }

        return refunds;
    }

    /**
     * Must run before fetch, because fetch writes to showProgressDialog as its first step without
     * checking for null.
     */
    public LiveData<Boolean> observeProgressDialog()
    {
        if (showProgressDialog == null)
        {
            showProgressDialog = new MutableLiveData<>();
        }

        return showProgressDialog;
    }
    
    /**
     * The first call creates the LiveData and fetches into it. A later call with refresh first
     * empties the error list, so observers can drop an earlier error message, then fetches into
     * the same map LiveData. A later call without refresh sends nothing. The null check on
     * errorsExceptions lets this run before anyone has observed errors.
     */
    public LiveData<HashMap<String, Object>> observeSingleFetchMap(boolean refresh, String url, String verb, HashMap<String, String> paramsMap)
    {
        if (map == null)
        {
            map = new MutableLiveData<>();
            fetch(refresh, url, verb, paramsMap);
        } else
        {
            if (refresh)
            {
                if (errorsExceptions != null)
                {
                    errorsExceptions.setValue(new ArrayList<>());
                }
                fetch(true, url, verb, paramsMap);
            }
        }

        return map;
    }

    /**
     * Sends paramsMap as a form POST and parses the reply as one JSON object into a map. Gson
     * reads untyped JSON numbers as Double, so a reply of {"count":3} gives count the value 3.0.
     * The progress dialog is turned on before the request and off in both callbacks. Callers
     * normally reach this through observeSingleFetchMap, which creates the map LiveData it writes
     * to.
     */
    public void fetch(boolean refresh, String url, String verb, HashMap<String, String> paramsMap)
    {
        showProgressDialog.setValue(true);
        // Volley runs both listeners on the main thread, so setValue is allowed inside them
        // without posting.
        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            // An empty body only marks data as unavailable. The map keeps its previous value, and
            // the progress dialog is still hidden below.
            if (response.length() == 0)
            {
                dataAvailable.setValue(false);
            } else
            {
                dataAvailable.setValue(true);

                try
                {
                    Gson gson = new Gson();
                    TypeToken<HashMap<String, Object>> typeToken = new TypeToken<HashMap<String, Object>>() {};
                    HashMap<String, Object> map = gson.fromJson(response, typeToken.getType());

                    this.map.setValue(map);
                } catch (Exception e)
                {
                    // Catches every Exception, not just JSON syntax errors. The raw response is
                    // added to the error details so a malformed reply can be inspected from the
                    // error stream.
                    e.printStackTrace();
                    setUpErrorsExceptions("fetchUpdateGsonConversionError", e + "\n\n" +response, "We encountered an error while fetching, please try again", R.drawable.ic_error);
                }
            }
            // Placed after both branches, so the dialog is hidden after an empty body, after a
            // successful parse and after a parse failure alike.
            showProgressDialog.setValue(false);
        }, error -> {
            // The progress dialog is hidden before the error is reported, so an observer that
            // shows the error is not covered by the spinner.
            showProgressDialog.setValue(false);
            error.printStackTrace();
            // Config renders the HTTP response, if there was one, so the details hold both the
            // Volley error and the server's reply.
            setUpErrorsExceptions("fetchUpdateMapVolleyError", error + "\n\n" + new Config().returnNetworkResponse(error.networkResponse), "We encountered an error while fetching, please try again", R.drawable.ic_error);
        }){
            @Override
            protected Map<String, String> getParams()
            {
                // Volley encodes this map as the form body of the POST. A null or empty map
                // results in no body being sent.
                return paramsMap;
            }
        };

        // The retry policy must be set before the request is added, because the queue reads it
        // while sending.
        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy

        // One queue, built with the application context on the first call, serves every fetch of
        // this view model and stops when it is cleared. stringRequest keeps only the latest one.
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }

        if (refresh)
        {
            // Clears the whole cache of the shared queue, not just this endpoint's entry, so a
            // refresh is never answered from a stored response. Cached replies for the other
            // endpoints are dropped too.
            requestQueue.getCache().clear();
        }

        // Returns at once; the callbacks above run later on the main thread.
        requestQueue.add(stringRequest);
    }

    /**
     * Sends an empty POST for all routes and builds one Route per array element from routeId and
     * routeName. Errors here are only printed. Neither the error list nor dataAvailable is
     * touched, so an empty body, an empty array or a network failure leaves the routes LiveData
     * without any value.
     */
    public void fetchRoutes(boolean refresh)
    {
        String url = Config.ROUTES;

        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            // Empty responses and empty arrays are silently ignored
            if (response.length() != 0)
            {
                try
                {
                    // Throws JSONException when the body is not a JSON array. The outer catch only
                    // prints it, so no route list is published.
                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() != 0)
                    {
                        Route route;
                        List<Route> routeList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            route = new Route();

                            try
                            {
                                // getString throws when the key is missing. The route is still
                                // added, just without an id, so one bad field never drops a whole
                                // row.
                                route.setId(jsonObject.getString("routeId"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                route.setRouteName(jsonObject.getString("routeName"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            routeList.add(route);
                            // Called inside the loop, so active observers are notified once per
                            // element with the same growing list object. For a three-route reply
                            // they are called three times, seeing one, then two, then three
                            // entries.
                            routes.setValue(routeList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, error -> {
            error.printStackTrace();

            // networkResponse is null when no HTTP response came back, for example on a timeout,
            // so the body is decoded only when a status reply exists.
            NetworkResponse response = error.networkResponse;
            if (response != null)
            {
                try
                {
                    // Decodes the error body using the charset from the response headers, with
                    // UTF-8 as the default.
                    String resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // No form fields are sent for routes, so the server answers the same way for every
                // caller.
                Map<String, String> params = new HashMap<String, String>();

                // Logs the base class's params, not the map returned below, so the log line does
                // not show what is sent.
                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }
        if (refresh)
        {
            requestQueue.getCache().clear();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Same request shape as fetchRoutes, but empty replies and failures are reported. An empty
     * body or empty array sets dataAvailable to false. Field, parse and network failures go to the
     * error list, and each ticket reads a numeric id and amount.
     */
    public void fetchTickets(boolean refresh)
    {
        String url = Config.BUS_FARES;

        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response.length() == 0)
            {
                dataAvailable.setValue(false);
            } else
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() == 0)
                    {
                        dataAvailable.setValue(false);
                    } else
                    {
                        Ticket ticket;
                        List<Ticket> ticketList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ticket = new Ticket();

                            try
                            {
                                // getInt also accepts a numeric string such as "12", and truncates
                                // a value like 12.7 to 12.
                                ticket.setTicketId(jsonObject.getInt("id"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                // Each failing field replaces the error list with its own entry.
                                // If both id and amount fail, only the amount error remains, and
                                // the ticket is still added with default values.
                                setUpErrorsExceptions("ticketIdException", e.toString(), "We encountered an error while fetching tickets, please try again", R.drawable.ic_error);
                            }

                            try
                            {
                                ticket.setTicketAmount(jsonObject.getDouble("amount"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                setUpErrorsExceptions("ticketAmountException", e.toString(), "We encountered an error while fetching tickets, please try again", R.drawable.ic_error);
                            }
                            
                            ticketList.add(ticket);
                            // Publishes after every element, as with routes, so observers may see
                            // partial lists before the last ticket is added.
                            tickets.setValue(ticketList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setUpErrorsExceptions("fetchTicketsJsonExceptionError", e.toString(), "We encountered an error, please try again", R.drawable.ic_error);
                }
            }
        }, error -> {
            error.printStackTrace();
            // Collects the decoded error body, or the decoding failure, so the reported details
            // still say something when the body cannot be read.
            StringBuilder err = new StringBuilder();

            NetworkResponse response = error.networkResponse;
            if (response != null)
            {
                try
                {
                    String resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    err.append(resultResponse);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    err.append(e.toString());
                }
            }
            // Reported even when networkResponse was null. In that case err is empty and the
            // details hold only the Volley error text.
            setUpErrorsExceptions("fetchTicketsVolleyError", error.toString() + "\n" + err, "We encountered an error, please try again", R.drawable.ic_error);
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }
        if (refresh)
        {
            requestQueue.getCache().clear();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Posts routeId and maps each element to a Stage with stageId, stageName and routeId. An empty
     * body or empty array sets dataAvailable to false. Field, parse and network failures are only
     * printed, so nothing reaches the error list.
     */
    public void fetchStages(boolean refresh, String routeId)
    {
        String url = Config.STAGES;

        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response.length() == 0)
            {
                dataAvailable.setValue(false);
            } else
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() == 0)
                    {
                        dataAvailable.setValue(false);
                    } else
                    {
                        Stage stage;
                        List<Stage> stageList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            stage = new Stage();

                            try
                            {
                                // All three stage fields are read as strings. A missing key leaves
                                // that field unset, but the stage is still added.
                                stage.setStageId(jsonObject.getString("stageId"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                stage.setStageName(jsonObject.getString("stageName"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                stage.setRouteId(jsonObject.getString("routeId"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            stageList.add(stage);
                            // Publishes the growing list after each element, as in the other
                            // hand-parsed fetches.
                            stages.setValue(stageList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
            error.printStackTrace();

            NetworkResponse response = error.networkResponse;
            if (response != null)
            {
                try
                {
                    String resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                // The only form field sent, which limits the stages returned to the route passed
                // through observeStages.
                params.put("routeId", routeId);

                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }
        if (refresh)
        {
            requestQueue.getCache().clear();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the employee number and maps each element to an Expense with id, description, amount
     * and date. Every failure, whether a field, the whole parse or the network, is reported to the
     * error list. An empty reply sets dataAvailable to false.
     */
    public void fetchExpenses(boolean refresh)
    {
        String url = Config.EXPENSES;

        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response.length() == 0)
            {
                dataAvailable.setValue(false);
            } else
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() == 0)
                    {
                        dataAvailable.setValue(false);
                    } else
                    {
                        Expense expense;
                        List<Expense> expenseList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            expense = new Expense();

                            try
                            {
                                expense.setExpenseId(jsonObject.getString("expenseId"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                setUpErrorsExceptions("expenseIdException", e.toString(), "We encountered an error while fetching expenses, please try again", R.drawable.ic_error);
                            }

                            try
                            {
                                expense.setExpenseDescription(jsonObject.getString("expenseDescription"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                setUpErrorsExceptions("expenseDescriptionException", e.toString(), "We encountered an error while fetching expenses, please try again", R.drawable.ic_error);
                            }

                            try
                            {
                                // Only the amount is read as a number. The id, description and
                                // date are kept as the strings the server sends.
                                expense.setExpenseAmount(jsonObject.getDouble("expenseAmount"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                setUpErrorsExceptions("expenseAmountException", e.toString(), "We encountered an error while fetching expenses, please try again", R.drawable.ic_error);
                            }

                            try
                            {
                                expense.setExpenseDate(jsonObject.getString("expenseDate"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                setUpErrorsExceptions("expenseDateException", e.toString(), "We encountered an error while fetching expenses, please try again", R.drawable.ic_error);
                            }

                            expenseList.add(expense);
                            // Notifies observers once per element with the same list object, which
                            // ends up holding every expense.
                            expenses.setValue(expenseList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setUpErrorsExceptions("expensesJsonExceptionError", e.toString(), "We encountered an error, please try again", R.drawable.ic_error);
                }
            }
        }, error -> {
            error.printStackTrace();
            StringBuilder err = new StringBuilder();

            NetworkResponse response = error.networkResponse;
            if (response != null)
            {
                try
                {
                    String resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    err.append(resultResponse);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    err.append(e.toString());
                }
            }
            setUpErrorsExceptions("expensesVolleyError", error.toString() + "\n" + err, "We encountered an error, please try again", R.drawable.ic_error);
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                // getParams is called when Volley builds the request body, so the employee number
                // is read when the request is sent, not when it is built.
                params.put("employeeNo", Config.returnEmployeeNo(viewModelContext()));

                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }
        if (refresh)
        {
            requestQueue.getCache().clear();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the options in memory with no request, so refresh has no effect. It calls setValue
     * directly, so it must run on the main thread after observePaymentOptions has created the
     * LiveData.
     */
    public void fetchPaymentOptions(boolean refresh)
    {
        List<PaymentOptions> paymentOptionsList = new ArrayList<>();
        // Cash is listed first and Mpesa second; observers receive them in this fixed order.
        paymentOptionsList.add(new PaymentOptions(1, "Cash"));
        paymentOptionsList.add(new PaymentOptions(1, "Mpesa"));


        paymentOptions.setValue(paymentOptionsList);
    }

    /**
     * Posts the employee number and maps each element to an EndOfDay row. Every field that fails
     * falls back to a default and reports an error, so a row is always complete. Text fields
     * default to "n/a", amounts to 0.0 and passenger counts to "0".
     */
    public void fetchEndOfDay(boolean refresh)
    {
        String url = Config.END_OF_DAY;

        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response.length() == 0)
            {
                dataAvailable.setValue(false);
            } else
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() == 0)
                    {
                        dataAvailable.setValue(false);
                    } else
                    {
                        EndOfDay endOfDay;
                        List<EndOfDay> endOfDayList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            endOfDay = new EndOfDay();

                            try
                            {
                                // getString turns a JSON null into the text "null" rather than
                                // throwing, so only a missing key ends in "n/a" here.
                                endOfDay.setRoute(jsonObject.getString("route"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                // The default is set before the error is reported, so the row
                                // stays usable even if an observer only looks at the list.
                                endOfDay.setRoute("n/a");
                                setUpErrorsExceptions("routeException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);
                            }

                            try
                            {
                                endOfDay.setLocationFrom(jsonObject.getString("locationFrom"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                endOfDay.setLocationFrom("n/a");
                                setUpErrorsExceptions("locationFromException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                endOfDay.setLocationTo(jsonObject.getString("locationTo"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                endOfDay.setLocationTo("n/a");
                                setUpErrorsExceptions("locationToException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                endOfDay.setFirstTicketId(jsonObject.getString("firstTicketId"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                endOfDay.setFirstTicketId("n/a");
                                setUpErrorsExceptions("firstTicketIdException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                endOfDay.setLastTicketId(jsonObject.getString("lastTicketId"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                endOfDay.setLastTicketId("n/a");
                                setUpErrorsExceptions("lastTicketIdException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                // isNull is true for a missing key as well as a JSON null, so both
                                // give 0.0 with no error. Only a value that is not a number
                                // reaches the catch. For example, "cashAmount": null gives 0.0
                                // silently, while "cashAmount": "abc" gives 0.0 and an error
                                // entry.
                                if (jsonObject.isNull("cashAmount"))
                                {
                                    endOfDay.setPaidAmountCash(0.0);
                                } else
                                {
                                    endOfDay.setPaidAmountCash(jsonObject.getDouble("cashAmount"));
                                }

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                endOfDay.setPaidAmountCash(0.0);
                                setUpErrorsExceptions("paidAmountCashException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                // Mpesa amounts follow the same null rule as the cash amount:
                                // absent or null means 0.0 without an error.
                                if (jsonObject.isNull("mpesaAmount"))
                                {
                                    endOfDay.setPaidAmountMpesa(0.0);
                                } else
                                {
                                    endOfDay.setPaidAmountMpesa(jsonObject.getDouble("mpesaAmount"));
                                }

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                endOfDay.setPaidAmountMpesa(0.0);
                                setUpErrorsExceptions("paidAmountMpesaException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                // Passenger counts are stored as strings, and "0" stands in for a
                                // missing or null value, so callers can display them without a
                                // check.
                                if (jsonObject.isNull("cashPax"))
                                {
                                    endOfDay.setCashPax("0");
                                } else
                                {
                                    endOfDay.setCashPax(jsonObject.getString("cashPax"));
                                }

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                endOfDay.setCashPax("0");
                                setUpErrorsExceptions("cashPaxException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                if (jsonObject.isNull("mpesaPax"))
                                {
                                    endOfDay.setMpesaPax("0");
                                } else
                                {
                                    endOfDay.setMpesaPax(jsonObject.getString("mpesaPax"));
                                }

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                endOfDay.setMpesaPax("0");
                                setUpErrorsExceptions("mpesaPaxException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                // Trip status has no null check, so a JSON null becomes the text
                                // "null", while a missing key becomes "n/a".
                                endOfDay.setTripStatus(jsonObject.getString("tripStatus"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                endOfDay.setTripStatus("n/a");
                                setUpErrorsExceptions("tripStatusException", e.toString(), "We encountered an error while fetching end of day, please try again", R.drawable.ic_error);

                            }

                            endOfDayList.add(endOfDay);
                            // Publishes after each row, so observers get the list several times
                            // during one reply.
                            endOfDayData.setValue(endOfDayList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached only when the body itself is not a JSON array. Field problems are
                    // handled row by row above and never stop the loop.
                    setUpErrorsExceptions("endOfDayJsonExceptionError", e.toString(), "We encountered an error, please try again", R.drawable.ic_error);
                }
            }
        }, error -> {
            error.printStackTrace();
            StringBuilder err = new StringBuilder();

            NetworkResponse response = error.networkResponse;
            if (response != null)
            {
                try
                {
                    String resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    err.append(resultResponse);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    err.append(e.toString());
                }
            }
            setUpErrorsExceptions("endOfDayVolleyError", error.toString() + "\n" + err, "We encountered an error, please try again", R.drawable.ic_error);
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                // As with expenses, the employee number is read when Volley asks for the body.
                params.put("employeeNo", Config.returnEmployeeNo(viewModelContext()));

                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }
        if (refresh)
        {
            requestQueue.getCache().clear();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the employee number and maps each element to a Refund. Text fields fall back to "n/a"
     * and amounts to 0.0 when a field fails, and every failure is reported. An empty body or empty
     * array sets dataAvailable to false.
     */
    public void fetchRefunds(boolean refresh)
    {
        String url = Config.REFUNDS;

        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response.length() == 0)
            {
                dataAvailable.setValue(false);
            } else
            {
                try
                {
                    JSONArray jsonArray = new JSONArray(response);

                    if (jsonArray.length() == 0)
                    {
                        dataAvailable.setValue(false);
                    } else
                    {
                        Refund refund;
                        List<Refund> refundList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            refund = new Refund();

                            try
                            {
                                refund.setFleetNo(jsonObject.getString("fleetNo"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                refund.setFleetNo("n/a");
                                setUpErrorsExceptions("fleetNoException", e.toString(), "We encountered an error while fetching refunds, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                // A missing or null payment amount becomes 0.0 without an error
                                // entry. Only a non-numeric value is reported.
                                if (jsonObject.isNull("paymentAmount"))
                                {
                                    refund.setPaymentAmount(0.0);
                                } else
                                {
                                    refund.setPaymentAmount(jsonObject.getDouble("paymentAmount"));
                                }

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                refund.setPaymentAmount(0.0);
                                setUpErrorsExceptions("paymentAmountException", e.toString(), "We encountered an error while fetching refunds, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                // Same null handling as the payment amount: absent or null gives
                                // 0.0 with no error.
                                if (jsonObject.isNull("refundAmount"))
                                {
                                    refund.setRefundAmount(0.0);
                                } else
                                {
                                    refund.setRefundAmount(jsonObject.getDouble("refundAmount"));
                                }

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                refund.setRefundAmount(0.0);
                                setUpErrorsExceptions("refundAmountException", e.toString(), "We encountered an error while fetching refunds, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                refund.setPaymentOption(jsonObject.getString("paymentOption"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                refund.setPaymentOption("n/a");
                                setUpErrorsExceptions("paymentOptionException", e.toString(), "We encountered an error while fetching refunds, please try again", R.drawable.ic_error);

                            }

                            try
                            {
                                refund.setRefundDate(jsonObject.getString("refundDate"));

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                refund.setRefundDate("n/a");
                                setUpErrorsExceptions("refundDateException", e.toString(), "We encountered an error while fetching refunds, please try again", R.drawable.ic_error);

                            }

                            refundList.add(refund);
                            // Publishes the growing list after each refund, as the other
                            // hand-parsed fetches do.
                            refunds.setValue(refundList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setUpErrorsExceptions("refundJsonExceptionError", e.toString(), "We encountered an error, please try again", R.drawable.ic_error);
                }
            }
        }, error -> {
            error.printStackTrace();
            StringBuilder err = new StringBuilder();

            NetworkResponse response = error.networkResponse;
            if (response != null)
            {
                try
                {
                    String resultResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    err.append(resultResponse);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    err.append(e.toString());
                }
            }
            setUpErrorsExceptions("refundVolleyError", error.toString() + "\n" + err, "We encountered an error, please try again", R.drawable.ic_error);
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("employeeNo", Config.returnEmployeeNo(viewModelContext()));

                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }
        if (refresh)
        {
            requestQueue.getCache().clear();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the employee and fleet numbers and lets Gson map the whole reply onto
     * MpesaTransactions objects in one step. There is no per-field fallback, so any syntax error
     * replaces the whole result with a single error entry.
     */
    public void fetchMpesaTransactions(boolean refresh)
    {
        String url = Config.MPESA_TRANSACTIONS;

        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response.length() == 0)
            {
                // An empty body sets dataAvailable to false and leaves the transactions LiveData
                // unchanged.
                dataAvailable.setValue(false);
            } else
            {
                Gson gson = new GsonBuilder().create();
                // Gson maps the JSON array onto MpesaTransactions by field name. Arrays.asList
                // gives a fixed-size list backed by the array, so observers cannot add to or
                // remove from it. A body that isn't such an array publishes an error instead.
                try
                {
                    List<MpesaTransactions> mpesaTransactions = Arrays.asList(gson.fromJson(response, MpesaTransactions[].class));

                    // this. is needed because the local list has the same name as the field.
                    this.mpesaTransactions.setValue(mpesaTransactions);
                } catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                    setUpErrorsExceptions("mpesaTransactionsGsonConversionError", e + "\n\n" + response, "We encountered an error, please try again", R.drawable.ic_error);
                }
            }
        }, error -> {
            error.printStackTrace();
            // Config renders the network response for the details, as in fetch and fetchLists.
            setUpErrorsExceptions("mpesaTransactionsVolleyError", error.toString() + "\n\n" + new Config().returnNetworkResponse(error.networkResponse), "We encountered an error, please try again", R.drawable.ic_error);
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                params.put("employeeNo", Config.returnEmployeeNo(viewModelContext()));
                // Both identifiers come from Config using the application context. The employee
                // number comes from a static method and the fleet number from an instance method.
                params.put("fleetNo", new Config().returnFleetNo(viewModelContext()));

                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }
        if (refresh)
        {
            requestQueue.getCache().clear();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Sends an empty POST and maps the reply onto ExpenseList objects with Gson. This differs from
     * fetchExpenses, which posts the employee number and parses each field by hand.
     */
    public void fetchExpensesList(boolean refresh)
    {
        String url = Config.EXPENSES_LIST;

        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response.length() == 0)
            {
                dataAvailable.setValue(false);
            } else
            {
                Gson gson = new GsonBuilder().create();
                // Same mapping as the Mpesa transactions: a fixed-size list backed by the parsed
                // array, or an error for a body that isn't one.
                try
                {
                    List<ExpenseList> expensesList = Arrays.asList(gson.fromJson(response, ExpenseList[].class));

                    // this. targets the field, since the local list shadows it.
                    this.expensesList.setValue(expensesList);
                } catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                    setUpErrorsExceptions("expensesListGsonConversionError", e + "\n\n" + response, "We encountered an error, please try again", R.drawable.ic_error);
                }
            }
        }, error -> {
            error.printStackTrace();
            setUpErrorsExceptions("expensesListVolleyError", error.toString() + "\n\n" + new Config().returnNetworkResponse(error.networkResponse), "We encountered an error, please try again", R.drawable.ic_error);
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                // No form fields are added, so the request carries no body.
                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }
        if (refresh)
        {
            requestQueue.getCache().clear();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Parses any JSON array of objects into a list of maps for the given url and posts the fleet
     * number with it. Untyped numbers arrive as Double, as in fetch. Only JSON syntax errors are
     * caught during conversion.
     */
    public void fetchLists(boolean refresh, String url, String verb)
    {
        stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            if (response.length() == 0)
            {
                dataAvailable.setValue(false);
            } else
            {
                // Set before parsing, so dataAvailable stays true even when the conversion below
                // fails and an error is reported instead.
                dataAvailable.setValue(true);

                Gson gson = new Gson();
                TypeToken<List<HashMap<String, Object>>> typeToken = new TypeToken<List<HashMap<String, Object>>>() {};
                try
                {
                    List<HashMap<String, Object>> list = gson.fromJson(response, typeToken.getType());

                    // Reads the fetchList field when the reply arrives. If observeFetchedLists has
                    // refreshed in the meantime, an older reply lands in the newer LiveData.
                    fetchList.setValue(list);
                } catch (JsonSyntaxException e)
                {
                    e.printStackTrace();
                    setUpErrorsExceptions("fetchListsGsonConversionError", e + "\n\n" + response, "We encountered an error while fetching, please try again", R.drawable.ic_error);
                }
            }
        }, error -> {
            error.printStackTrace();
            setUpErrorsExceptions("fetchListsVolleyError", error.toString() + "\n\n" + new Config().returnNetworkResponse(error.networkResponse), "We encountered an error while fetching, please try again", R.drawable.ic_error);
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();

                // The fleet number is the only form field, whichever url is requested.
                params.put("fleetNo", new Config().returnFleetNo(viewModelContext()));

                Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                return params;
            }
        };

        new Config().setAllStringRequestRetryPolicy(stringRequest);//volley retry policy
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(viewModelContext());
        }
        if (refresh)
        {
            requestQueue.getCache().clear();
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Must be called before any fetch method that reports errors, because setUpErrorsExceptions
     * writes to this field without a null check.
     */
    public LiveData<List<ErrorException>> observeErrorsExceptions()
    {
        if (errorsExceptions == null)
        {
            errorsExceptions = new MutableLiveData<>();
        }

        return errorsExceptions;
    }

    /**
     * Must be called before a fetch sees an empty reply, because the callbacks write to
     * dataAvailable without checking for null.
     */
    public LiveData<Boolean> observeDataAvailabilityStatus()
    {
        if (dataAvailable == null)
        {
            dataAvailable = new MutableLiveData<>();
        }

        return dataAvailable;
    }

    /**
     * Uses the application context, which lives as long as the process, so the request queue and
     * the Config lookups hold no reference to an activity.
     */
    private Context viewModelContext()
    {
        return getApplication().getApplicationContext();
    }

    /**
     * Called once when the owning scope is gone for good. The queue is the only resource released
     * here.
     */
    @Override
    protected void onCleared()
    {
        super.onCleared();
        // The queue's threads stop with the view model.
        if (requestQueue != null)
        {
            requestQueue.stop();
        }
    }

    /**
     * Wraps one failure into an ErrorException: statType names where it happened, stat holds the
     * technical details, tvMessage is the text for the user and drawableId the icon. A fresh
     * one-element list is published each time, so the latest failure replaces any earlier one. For
     * example, a ticket missing both id and amount leaves only the amount error.
     */
    private void setUpErrorsExceptions(String statType, String stat, String tvMessage, int drawableId)
    {
        ErrorException errorException = new ErrorException();
        List<ErrorException> errorsExceptionsList = new ArrayList<>();

        errorException.setStatType(statType);
        errorException.setStat(stat);
        errorException.setTvMessage(tvMessage);
        errorException.setDrawableId(drawableId);
        errorsExceptionsList.add(errorException);

        // setValue requires the main thread. Every caller here runs inside a Volley callback,
        // which is delivered on the main thread.
        errorsExceptions.setValue(errorsExceptionsList);
    }
}
