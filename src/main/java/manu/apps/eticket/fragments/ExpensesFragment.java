/*
 * Screen that lists posted expenses, offers expense types in a dropdown and posts a new expense
 * with its amount. Loading runs through FetchingViewModel LiveData: onViewCreated starts both
 * fetches, whose observers fill the RecyclerView and the dropdown adapter, hide or show the
 * no-data layout and report errors. A post goes straight to the server with Volley and, on
 * success, asks the view model to fetch expenses again; the result arrives through the same
 * observer. One progress dialog and one error dialog are created on first use and then reused, and
 * both are dismissed when the view goes.
 */
package manu.apps.eticket.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import manu.apps.eticket.R;
import manu.apps.eticket.adapters.ExpenseAdapter;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.CustomTextWatcher;
import manu.apps.eticket.classes.ErrorException;
import manu.apps.eticket.classes.Expense;
import manu.apps.eticket.classes.ExpenseList;
import manu.apps.eticket.view_models.FetchingViewModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesFragment extends Fragment implements View.OnClickListener{

    /**
     * Scoped to this fragment, so the same view model and its LiveData survive a configuration
     * change and are found again by the next view.
     */
    private FetchingViewModel fetchingViewModel;
    private Dialog errorExceptionDialog;
    /**
     * Created on the first show and then reused; it must exist before dismissProgressDialog runs,
     * since that method does not check for null.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first post and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    private RelativeLayout rlNoData;
    private RecyclerView rvExpenses;
    private TextView tvNoData;

    TextInputLayout tilExpenseDescription, tilExpenseAmount;
    TextInputEditText etExpenseAmount;
    AutoCompleteTextView actvExpense;
    SwipeRefreshLayout srlExpenses;
    MaterialButton btnPostExpense, btnRetrySwipeDownToRefresh;
    /**
     * Set only when an entry is picked from the dropdown and cleared after a '1' or '0' response.
     * Typing text without picking leaves it empty or holding an earlier choice.
     */
    private String selectedExpenseId;

    public ExpensesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.expenses_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fetchingViewModel = new ViewModelProvider(this).get(FetchingViewModel.class);

        srlExpenses = view.findViewById(R.id.srl_expenses);
        tilExpenseDescription = view.findViewById(R.id.til_expense_description);
        tilExpenseAmount = view.findViewById(R.id.til_expense_amount);
        tvNoData = view.findViewById(R.id.tv_no_data);
        rlNoData = view.findViewById(R.id.rl_no_data);
        rvExpenses = view.findViewById(R.id.rv_expenses);
        btnPostExpense = view.findViewById(R.id.btn_post_expense);
        btnRetrySwipeDownToRefresh = view.findViewById(R.id.btn_retry_swipe_down_to_refresh);
        actvExpense = view.findViewById(R.id.actv_expense);
        etExpenseAmount = view.findViewById(R.id.et_expense_amount);

        //set the swipe refresh layout colour
        Config config = new Config();
        config.swipeRefreshLayoutColorScheme(requireActivity(), srlExpenses);

        actvExpense.addTextChangedListener(new CustomTextWatcher(tilExpenseDescription));
        etExpenseAmount.addTextChangedListener(new CustomTextWatcher(tilExpenseAmount));

        btnPostExpense.setOnClickListener(this);
        btnRetrySwipeDownToRefresh.setOnClickListener(this);

        // A swipe asks the view model for fresh expenses directly; the new list reaches the
        // observer registered in fetchExpenses, and the expense-type dropdown is not reloaded.
        srlExpenses.setOnRefreshListener(() -> fetchingViewModel.fetchExpenses(true));
        // Both fetches start at once with refresh false; each shows the same progress dialog, and
        // whichever observer fires first dismisses it.
        fetchExpenses(false);
        fetchExpensesList(false);

        actvExpense.setOnItemClickListener((adapterView, view1, pos, id) -> {

            // The item comes from the adapter's current, possibly filtered, list, so the position
            // maps to the entry the user tapped.
            ExpenseList selectedExpense = (ExpenseList) adapterView.getItemAtPosition(pos);
            selectedExpenseId = selectedExpense.getExpenseId();
        });
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.btn_post_expense){
            postExpense();
        }

        if (id == R.id.btn_retry_swipe_down_to_refresh){
            // Retry reloads only the expenses, through the same observer as a swipe.
            fetchingViewModel.fetchExpenses(true);
        }
    }

    //Method to initialize progress dialog
    private void initializeShowProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireActivity());
            // show() comes before setContentView because ProgressDialog builds its default layout
            // when first shown, which would replace a layout set earlier. The transparent
            // background then lets the custom layout's own shape show.
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(
                    android.R.color.transparent
            );
            // Not cancelable, so back presses and outside taps leave it up until a callback
            // dismisses it.
            progressDialog.setCancelable(false);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    //Method to dismiss progressDialog
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    //Method to set up swipe refresh state
    private void setRefreshingFalse() {
        srlExpenses.setRefreshing(false);
    }

    private void fetchExpenses(boolean refresh){

        initializeShowProgressDialog();
        // Observing with the view lifecycle owner stops delivery after onDestroyView, so the views
        // touched in this callback still exist.
        fetchingViewModel.observeExpenses(refresh).observe(getViewLifecycleOwner(), observedExpenses -> {

            hideDataAvailabilityStatusLayout();
            //Here we use the observed expenses to write the setup adapter method
            setUpExpensesAdapter(observedExpenses);
            setRefreshingFalse();
            dismissProgressDialog();
        });

        // Each call registers a fresh observer on whatever LiveData the view model returns.
        // onViewCreated reaches this line twice, once per fetch.
        observeDataAvailabilityStatus();
    }

    private void fetchExpensesList(boolean refresh){

        initializeShowProgressDialog();
        fetchingViewModel.observeExpenseList(refresh).observe(getViewLifecycleOwner(), observedExpensesList -> {

            hideDataAvailabilityStatusLayout();
            //Here we use the observed expenses list to write the setup adapter method
            setUpExpenseListAdapter(observedExpensesList);
            setRefreshingFalse();
            dismissProgressDialog();
        });

        observeDataAvailabilityStatus();
    }

    private void observeDataAvailabilityStatus() {
        //Here we observe for data availability status which will allow us to
        //determine whether to show a no data layout or not.
        fetchingViewModel.observeDataAvailabilityStatus().observe(getViewLifecycleOwner(), dataAvailabilityStatus -> {
            // Only a false status acts; true leaves the layout to the data observers, which hide
            // it when a list arrives.
            if (!dataAvailabilityStatus) {
                //Here data is not available hence show a no data layout.
                showDataAvailabilityStatusLayout();
                setRefreshingFalse();
                dismissProgressDialog();
            }
        });

        observeErrorsExceptions();
    }

    private void hideDataAvailabilityStatusLayout(){
        rlNoData.setVisibility(View.GONE);
    }

    private void showDataAvailabilityStatusLayout() {
        rlNoData.setVisibility(View.VISIBLE);
        // The no-data text is the same string whichever fetch reported no data.
        tvNoData.setText(requireActivity().getString(R.string.we_dont_have_any_refund_information_at_this_time));
    }

    private void observeErrorsExceptions() {
        fetchingViewModel.observeErrorsExceptions().observe(getViewLifecycleOwner(), observedErrorExceptionList -> {
            dismissProgressDialog();
            // All errors in a list go to the one shared dialog, so with several entries the last
            // one's image and message are what stay on screen.
            for (ErrorException errorException : observedErrorExceptionList) {
                showErrorExceptionDialog(errorException.getStatType(),
                        errorException.getStat(), errorException.getTvMessage(),
                        errorException.getDrawableId());
            }

            setRefreshingFalse();

        });
    }

    private void setUpExpensesAdapter(List<Expense> observedExpenses) {

        // A new adapter and layout manager are built on every emission, replacing the previous
        // ones instead of updating them in place.
        ExpenseAdapter expenseAdapter = new ExpenseAdapter(requireActivity(), observedExpenses, (expense, position) -> {

        });

        rvExpenses.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvExpenses.setAdapter(expenseAdapter);
    }

    private void setUpExpenseListAdapter(List<ExpenseList> observedExpensesList) {
        // ArrayAdapter shows and filters each ExpenseList by its toString() text.
        ArrayAdapter<ExpenseList> adapter = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_list_item_1, observedExpensesList);
        actvExpense.setAdapter(adapter);
    }

    private void postExpense(){
        // Trimmed only; the amount is sent as typed, with no numeric check here, so ' 250 ' goes
        // out as '250'.
        String expenseAmount = etExpenseAmount.getText().toString().trim();

        // Checks run in order and stop at the first gap: with no picked type and no amount, only
        // the description field shows an error.
        if (TextUtils.isEmpty(selectedExpenseId)){
            tilExpenseDescription.setError("Expense description is required");
            actvExpense.requestFocus();
        }
        else if (TextUtils.isEmpty(expenseAmount)){
            tilExpenseAmount.setError("Expense amount is required");
            etExpenseAmount.requestFocus();
        }
        else{
            initializeShowProgressDialog();

            String url = Config.POST_EXPENSE;

            // Volley runs this listener on the main thread after the request finishes, so it may
            // touch the views and dialogs directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,url, response -> {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    //parse the response from hosted API
                    String responseStatus = jsonObject.getString("responseStatus");
                    String responseMessage = jsonObject.getString("responseMessage");

                    // Status '1' is success and '0' a rejection. Any other value matches neither
                    // branch, so the form is kept and only the progress dialog closes.
                    if (responseStatus.equals("1")){
                        //here the response is a success hence we show a confirmation msg
                        Config.showDismissibleDialog(requireActivity(), responseMessage, "Close",
                                ContextCompat.getDrawable(requireActivity(), R.drawable.ic_thumbs_up));

                        //reset the form
                        selectedExpenseId = null;
                        actvExpense.getText().clear();
                        etExpenseAmount.getText().clear();

                        //Here we refresh the list to ensure that the posted expense shows up
                        fetchingViewModel.fetchExpenses(true);
                    }
                    else if(responseStatus.equals("0")){
                        //here the response is 0 hence we show an error msg

                        //reset the form
                        selectedExpenseId = null;
                        actvExpense.getText().clear();
                        etExpenseAmount.getText().clear();

                        // The server's message fills both the detail text and the main message of
                        // the dialog.
                        showErrorExceptionDialog("postExpenseResponseZeroError", responseMessage,
                                responseMessage, R.drawable.ic_info);
                    }

                    dismissProgressDialog();
                }
                catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    dismissProgressDialog();
                    showErrorExceptionDialog("postExpenseJsonExceptionError", jsonException.toString(),
                            "We encountered an error while posting, please try again", R.drawable.ic_error);
                }
            }, volleyError -> {
                volleyError.printStackTrace();

                // Dismissed through the field directly; it is non-null here because the dialog was
                // shown before the request was queued.
                progressDialog.dismiss();
                showErrorExceptionDialog("postExpenseVolleyError", volleyError.toString(),
                        "We encountered an error while posting, please try again", R.drawable.ic_error);

            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("employeeNo", Config.returnEmployeeNo(requireActivity()));
                    params.put("fleetNo", new Config().returnFleetNo(requireActivity()));
                    params.put("expenseId", selectedExpenseId);
                    params.put("expenseAmount", expenseAmount);
                    Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());
                    return params;
                }
            };

            //Set the retry policy
            Config config = new Config();
            config.setAllStringRequestRetryPolicy(stringRequest);

            //Create the screen's one request queue on the first post, then add the request to it
            if (requestQueue == null) {
                // Volley.newRequestQueue starts the queue's worker threads right away; the one
                // queue is then reused for every later post from this screen.
                requestQueue = Volley.newRequestQueue(requireActivity());
            }

            // Clear Cache before adding to request queue
            requestQueue.getCache().clear();

            //Add the request to the request queue
            requestQueue.add(stringRequest);
        }
    }

    //Method to show dialog when an error has occurred during http request
    private void showErrorExceptionDialog(String statType, String stat,
                                          String tvMessage, int drawableId) {
        // One dialog serves every error: the first call builds and shows it, later calls reshow it
        // if hidden, and then its contents are overwritten.
        if (errorExceptionDialog == null) {
            errorExceptionDialog = new Dialog(requireActivity());
            errorExceptionDialog.setContentView(R.layout.error_exception_dialog_layout);
            errorExceptionDialog.setCancelable(false);
            errorExceptionDialog.show();
        } else if (!errorExceptionDialog.isShowing()) {
            errorExceptionDialog.show();
        }

        //Here we set the background of the outside of the custom layout as blank
        Objects.requireNonNull(
                errorExceptionDialog.getWindow()).setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        // WRAP_CONTENT on both axes sizes the dialog to its layout rather than the default dialog
        // width.
        errorExceptionDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        //Here we instantiate the views
        ImageView imvErrorExceptionDialog = errorExceptionDialog.findViewById(R.id.imv_error_exception_dialog);
        TextView tvErrorExceptionDialogMessage =
                errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_message);
        TextView tvErrorExceptionDialogForNerdsType =
                errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds_type);
        TextView tvErrorExceptionDialogForNerds =
                errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds);
        MaterialButton btnErrorExceptionCancel =
                errorExceptionDialog.findViewById(R.id.btn_error_exception_cancel);
        MaterialButton btnErrorExceptionRetry =
                errorExceptionDialog.findViewById(R.id.btn_error_exception_retry);

        //Here we set the error exception drawable
        imvErrorExceptionDialog.setImageDrawable(ContextCompat.getDrawable(requireActivity(), drawableId));
        tvErrorExceptionDialogMessage.setText(tvMessage);

        //Here we check if the passed stats type and message are empty strings or not
        if (!TextUtils.isEmpty(statType)) {
            tvErrorExceptionDialogForNerdsType.setText(statType);
        }

        if (!TextUtils.isEmpty(stat)) {
            tvErrorExceptionDialogForNerds.setText(stat);
        }

        // Tapping the image reveals the two detail views. Nothing in this method hides them again,
        // so they stay visible for later errors in the same dialog.
        imvErrorExceptionDialog.setOnClickListener(view -> {
            tvErrorExceptionDialogForNerdsType.setVisibility(View.VISIBLE);
            tvErrorExceptionDialogForNerds.setVisibility(View.VISIBLE);
        });

        // Single | evaluates every comparison, with the same result as ||. Both branches give
        // retry the same dismiss action. The postExpense types used on this screen match neither
        // list, so for them retry keeps whatever listener it already had, which is none on a new
        // dialog.
        if ((statType.equalsIgnoreCase("fleetNoException")
                | statType.equalsIgnoreCase("paymentAmountException")
                | statType.equalsIgnoreCase("refundAmountException")
                | statType.equalsIgnoreCase("paymentOptionException")
                | statType.equalsIgnoreCase("refundDateException")
                | statType.equalsIgnoreCase("refundJsonExceptionError")
                | statType.equalsIgnoreCase("refundVolleyError")
                | statType.equalsIgnoreCase("endOfDayJsonExceptionError")
                | statType.equalsIgnoreCase("endOfDayVolleyError"))) {
            btnErrorExceptionRetry.setOnClickListener(view -> errorExceptionDialog.dismiss());
        } else if ((statType.equalsIgnoreCase("postRefundStatusResponseZeroError")
                | statType.equalsIgnoreCase("postRefundJsonExceptionError"))
                | (statType.equalsIgnoreCase("postRefundVolleyError")
                | statType.equalsIgnoreCase("postRefundJsonExceptionError"))) {
            btnErrorExceptionRetry.setOnClickListener(view -> errorExceptionDialog.dismiss());
        }

        // Cancel always closes the dialog, whatever the error type.
        btnErrorExceptionCancel.setOnClickListener(view -> errorExceptionDialog.dismiss());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue's threads stop with the screen, and a post still on its way is dropped.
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
