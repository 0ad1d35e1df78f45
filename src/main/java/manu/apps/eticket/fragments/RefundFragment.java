/*
 * Runs a refund screen that lists refunds from FetchingViewModel in a RecyclerView and posts a new
 * refund, made of a ticket id and an amount, to the server with Volley. Listing uses a chain of
 * three LiveData observers (refunds, data availability, errors) bound to the view lifecycle, and
 * each one ends the spinner and the refresh indicator. Posting validates the two fields, shows the
 * same blocking spinner and sends form parameters. The JSON reply's status decides between a
 * success dialog with a list refresh and the shared error dialog. That error dialog picks its
 * retry action from the error type: either refetch the list or post again.
 */
package manu.apps.eticket.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

import manu.apps.eticket.R;
import manu.apps.eticket.adapters.RefundAdapter;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.CustomTextWatcher;
import manu.apps.eticket.classes.ErrorException;
import manu.apps.eticket.classes.Refund;
import manu.apps.eticket.view_models.FetchingViewModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundFragment extends Fragment implements View.OnClickListener {

    /**
     * Scoped to this fragment, so it survives view recreation and hands the same data to the new
     * view's observers.
     */
    private FetchingViewModel fetchingViewModel;
    private SwipeRefreshLayout srlRefunds;
    private RecyclerView rvRefunds;
    private TextInputLayout tilTicketId, tilRefundAmount;
    private TextInputEditText etTicketId, etRefundAmount;
    private TextView tvNoData;
    private RelativeLayout rlNoData;
    MaterialButton btnRefund, btnRetrySwipeDownToRefresh;

    private ProgressDialog progressDialog;
    private Dialog errorExceptionDialog;
    /**
     * Created on the first post and kept for the fragment's whole life; onDestroy cancels its
     * requests and stops it.
     */
    private RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.refund_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fetchingViewModel = new ViewModelProvider(this).get(FetchingViewModel.class);

        srlRefunds = view.findViewById(R.id.srl_refunds);
        rvRefunds = view.findViewById(R.id.rv_refunds);
        tilTicketId = view.findViewById(R.id.til_ticket_id);
        tilRefundAmount = view.findViewById(R.id.til_refund_amount);
        etTicketId = view.findViewById(R.id.et_ticket_id);
        // Letters entered into the ticket id are made upper case before they reach the field, so
        // postRefund reads them in capitals.
        etTicketId.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etRefundAmount = view.findViewById(R.id.et_refund_amount);
        btnRefund = view.findViewById(R.id.btn_refund);
        tvNoData = view.findViewById(R.id.tv_no_data);
        rlNoData = view.findViewById(R.id.rl_no_data);
        btnRetrySwipeDownToRefresh = view.findViewById(R.id.btn_retry_swipe_down_to_refresh);

        //FETCH AND POPULATE RECYCLER VIEW WITH REFUNDS
        fetchRefunds(false);

        //OBSERVE AND SET SWIPE REFRESH LAYOUT COLOR SCHEME
        new Config().swipeRefreshLayoutColorScheme(requireActivity(), srlRefunds);

        //CUSTOM TEXT WATCHERS
        etTicketId.addTextChangedListener(new CustomTextWatcher(tilTicketId));
        etRefundAmount.addTextChangedListener(new CustomTextWatcher(tilRefundAmount));

        //SWIPE TO REFRESH
        srlRefunds.setOnRefreshListener(() -> {
            // Only requests a new fetch; the results return through the observers registered by
            // fetchRefunds.
            fetchingViewModel.fetchRefunds(true);
        });

        //POST REFUND ON CLICK LISTENER
        btnRefund.setOnClickListener(this);

        //RETRY SWIPE DOWN TO REFRESH
        btnRetrySwipeDownToRefresh.setOnClickListener(this);
    }

    //POST REFUND AND RETRY REFUND FETCH ON CLICK LISTENERS
    @Override
    public void onClick(View view) {
        // One listener serves both the retry button and the refund button, told apart by view id.
        int id = view.getId();
        if(id == R.id.btn_retry_swipe_down_to_refresh){
            fetchingViewModel.fetchRefunds(true);
        }else if(id == R.id.btn_refund){
            postRefund();
        }
    }

    /**
     * Builds one spinner on the first call and re-shows it afterwards. show() comes before
     * setContentView so the custom layout replaces the default ProgressDialog content. Not
     * cancelable, so only code dismisses it.
     */
    private void initializeShowProgressDialog(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(requireActivity());
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
        }else if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * Reads and trims both fields and stops at the first empty one, putting an error on its layout
     * and focus on its field; otherwise it posts them. Example: a ticket id of "  " trims to
     * empty, so only the ticket id error is set and nothing is sent. The amount's format is not
     * checked here.
     */
    private void postRefund(){
        String ticketId = etTicketId.getText().toString().trim();
        String refundAmount = etRefundAmount.getText().toString().trim();

        //VALIDATIONS
        if(TextUtils.isEmpty(ticketId)) {
            tilTicketId.setError("Ticket id is required");
            etTicketId.requestFocus();
        }else if(TextUtils.isEmpty(refundAmount)) {
            tilRefundAmount.setError("Refund amount is required");
            etRefundAmount.requestFocus();
        }else{

            //SHOW PROGRESS DIALOG
            initializeShowProgressDialog();

            // Runs when the server answers. It parses the body as a JSON object and reads
            // responseStatus and responseMessage as strings, so a reply that is not JSON or lacks
            // either key goes to the JSONException branch.
            StringRequest postRefundStringRequest = new StringRequest(Request.Method.POST, Config.REFUND, response -> {
                // Parsing json object response
                // response will be a json object
                try {
                    JSONObject refundResponse = new JSONObject(response);
                    String responseStatus = refundResponse.getString("responseStatus");
                    String responseMessage = refundResponse.getString("responseMessage");

                    // Status "1" shows the message in a dismissible dialog, clears the form and
                    // refetches the list. Status "0" clears the form and shows the message in the
                    // error dialog. Any other status, say "2", only dismisses the spinner.
                    if(responseStatus.equals("1")){
                        Config.showDismissibleDialog(requireActivity(), responseMessage, "Close", ContextCompat.getDrawable(requireActivity(), R.drawable.ic_thumbs_up));

                        //CLEAR EDIT TEXTS
                        etTicketId.getText().clear();
                        etRefundAmount.getText().clear();

                        //REFRESH REFUND RECYCLER VIEW
                        fetchingViewModel.fetchRefunds(true);

                    }else if(responseStatus.equals("0")){
                        //CLEAR EDIT TEXTS
                        etTicketId.getText().clear();
                        etRefundAmount.getText().clear();

                        // The server message serves as both the main text and the detail text,
                        // under a type whose retry posts again.
                        showErrorExceptionDialog("postRefundStatusResponseZeroError", responseMessage, responseMessage, R.drawable.ic_info);
                    }

                    //DISMISS PROGRESS DIALOG
                    dismissProgressDialog();

                } catch (JSONException ex) {
                    ex.printStackTrace();

                    //DISMISS PROGRESS DIALOG
                    dismissProgressDialog();

                    // The exception text goes into the detail view, while the user sees a fixed
                    // message; the type makes retry post again.
                    showErrorExceptionDialog("postRefundJsonExceptionError", ex.toString(), "We encountered an error while posting, please try again", R.drawable.ic_error);
                }
            }, error -> {
                // Volley's error listener receives failures such as no connection, a timeout or an
                // HTTP status outside the success range.
                error.printStackTrace();

                //DISMISS PROGRESS DIALOG
                progressDialog.dismiss();

                // As with the other post failures, this type makes the dialog's retry call
                // postRefund.
                showErrorExceptionDialog("postRefundVolleyError", error.toString(), "We encountered an error while posting, please try again", R.drawable.ic_error);
            }) {
                // Volley calls this while building the POST body, so the four values are sent as
                // form fields. ticketId and refundAmount are the trimmed values captured when the
                // button was pressed; the employee and fleet numbers are read through Config at
                // that moment.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("employeeNo", Config.returnEmployeeNo(requireActivity()));
                    params.put("fleetNo", new Config().returnFleetNo(requireActivity()));
                    params.put("ticketId", ticketId);
                    params.put("refundAmount", refundAmount);
                    // Logs the base class's parameters, not the map built above.
                    Log.d("ParamsAuthFailureError", "ParamsAuthFailureError: " + super.getParams());

                    return params;
                }
            };
            //SET REQUEST RETRY POLICY
            new Config().setAllStringRequestRetryPolicy(postRefundStringRequest);

            // One queue serves every post of this screen and stops with it.
            if (requestQueue == null) {
                // Built with the activity context, only when the first post needs it.
                requestQueue = Volley.newRequestQueue(requireActivity());
            }

            requestQueue.getCache().clear();
            // The request runs off the main thread, and Volley delivers both listeners above back
            // on the main thread.
            requestQueue.add(postRefundStringRequest);
        }
    }

    /**
     * The spinner is shown first, then the three chained observers are registered against the view
     * lifecycle, and refresh is passed through to observeRefunds. onViewCreated calls this with
     * false, and the error dialog's retry calls it with true.
     */
    private void fetchRefunds(boolean refresh) {
        initializeShowProgressDialog();
        fetchingViewModel.observeRefunds(refresh).observe(getViewLifecycleOwner(), observedRefunds -> {
            hideDataAvailabilityStatusLayout();
            // Any delivered list, empty or not, hides the no-data layout and replaces the adapter.
            setUpRefundsAdapter(observedRefunds);
            setRefreshingFalse();
            dismissProgressDialog();
        });
        observeDataAvailabilityStatus();
    }

    /**
     * A new adapter and layout manager are set on every delivery, so the whole list is replaced.
     * The item click callback does nothing.
     */
    private void setUpRefundsAdapter(List<Refund> observedRefunds){
        RefundAdapter refundAdapter = new RefundAdapter(requireActivity(), observedRefunds, (refund, position) -> {

        });

        RecyclerView.LayoutManager cardsLayoutManager = new LinearLayoutManager(getActivity());
        rvRefunds.setLayoutManager(cardsLayoutManager);
        rvRefunds.setAdapter(refundAdapter);
    }

    private void observeDataAvailabilityStatus(){
        fetchingViewModel.observeDataAvailabilityStatus().observe(getViewLifecycleOwner(), dataAvailabilityStatus -> {
            // Only a false flag acts; a true flag is ignored, and the list observer is what hides
            // the no-data layout.
            if (!dataAvailabilityStatus) {
                showDataAvailabilityStatusLayout();
                setRefreshingFalse();
                dismissProgressDialog();
            }
        });
        // Chained so the error observer is registered right after the availability observer, once
        // per fetchRefunds call.
        observeErrorsExceptions();
    }

    private void observeErrorsExceptions(){
        fetchingViewModel.observeErrorsExceptions().observe(getViewLifecycleOwner(), errorExceptions -> {
            dismissProgressDialog();
            // Each error refills the one dialog, so with several errors only the last one's icon
            // and texts stay on screen.
            for (ErrorException errorException : errorExceptions) {
                showErrorExceptionDialog(errorException.getStatType(), errorException.getStat(), errorException.getTvMessage(), errorException.getDrawableId());
            }
            setRefreshingFalse();
        });
    }

    private void dismissProgressDialog(){
        progressDialog.dismiss();
    }

    private void setRefreshingFalse(){
        srlRefunds.setRefreshing(false);
    }

    private void showDataAvailabilityStatusLayout(){
        //SHOW NO DATA LAYOUT
        rlNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(requireActivity().getString(R.string.we_dont_have_any_refund_information_at_this_time));
    }

    private void hideDataAvailabilityStatusLayout(){
        rlNoData.setVisibility(View.GONE);
    }

    /**
     * Fills the one reusable error dialog with an icon, a message and two detail texts, then
     * chooses the retry action from statType. The dialog is created non-cancelable on first use,
     * so only its buttons close it.
     */
    private void showErrorExceptionDialog(String statType, String stat, String tvMessage, int drawableId){
        if(errorExceptionDialog == null){
            errorExceptionDialog = new Dialog(requireActivity());
            errorExceptionDialog.setContentView(R.layout.error_exception_dialog_layout);
            errorExceptionDialog.setCancelable(false);
            errorExceptionDialog.show();
        }else if(!errorExceptionDialog.isShowing()){
            errorExceptionDialog.show();
        }
        // Applied on every call, after show(), so the reused dialog keeps its transparent
        // background and wrap-content size.
        errorExceptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorExceptionDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ImageView imvErrorExceptionDialog = errorExceptionDialog.findViewById(R.id.imv_error_exception_dialog);
        TextView tvErrorExceptionDialogMessage = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_message);
        TextView tvErrorExceptionDialogStatsForNerdsType = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds_type);
        TextView tvErrorExceptionDialogStatsForNerds = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds);
        MaterialButton btnErrorExceptionCancel = errorExceptionDialog.findViewById(R.id.btn_error_exception_cancel);
        MaterialButton btnErrorExceptionRetry = errorExceptionDialog.findViewById(R.id.btn_error_exception_retry);

        imvErrorExceptionDialog.setImageDrawable(ContextCompat.getDrawable(requireActivity(), drawableId));
        tvErrorExceptionDialogMessage.setText(tvMessage);
        // A null or empty detail keeps the text from an earlier call instead of clearing it.
        if(!TextUtils.isEmpty(statType))
            tvErrorExceptionDialogStatsForNerdsType.setText(statType);
        if(!TextUtils.isEmpty(stat))
            tvErrorExceptionDialogStatsForNerds.setText(stat);

        // The detail texts become visible only when the user taps the icon.
        imvErrorExceptionDialog.setOnClickListener(view -> {
            tvErrorExceptionDialogStatsForNerdsType.setVisibility(View.VISIBLE);
            tvErrorExceptionDialogStatsForNerds.setVisibility(View.VISIBLE);
        });

        // Each flag is a case-insensitive match on statType; the flags fall into a fetch group and
        // a post group below.
        boolean fleetNoException = statType.equalsIgnoreCase("fleetNoException");
        boolean paymentAmountException = statType.equalsIgnoreCase("paymentAmountException");
        boolean refundAmountException = statType.equalsIgnoreCase("refundAmountException");
        boolean paymentOptionException = statType.equalsIgnoreCase("paymentOptionException");
        boolean refundDateException = statType.equalsIgnoreCase("refundDateException");
        boolean refundJsonExceptionError = statType.equalsIgnoreCase("refundJsonExceptionError");
        boolean refundVolleyError = statType.equalsIgnoreCase("refundVolleyError");
        boolean endOfDayJsonExceptionError = statType.equalsIgnoreCase("endOfDayJsonExceptionError");
        boolean endOfDayVolleyError = statType.equalsIgnoreCase("endOfDayVolleyError");
        boolean postRefundJsonExceptionError = statType.equalsIgnoreCase("postRefundJsonExceptionError");
        boolean postRefundVolleyError = statType.equalsIgnoreCase("postRefundVolleyError");
        boolean postRefundStatusResponseZeroError = statType.equalsIgnoreCase("postRefundStatusResponseZeroError");

        // Fetch-side types (the five field exceptions and the refund and end-of-day errors) retry
        // through fetchRefunds(true), which shows the spinner and registers the observers again.
        if(fleetNoException | paymentAmountException | refundAmountException | paymentOptionException |
                refundDateException | refundJsonExceptionError | refundVolleyError | endOfDayJsonExceptionError |
                endOfDayVolleyError){
            btnErrorExceptionRetry.setOnClickListener(view -> {
                errorExceptionDialog.dismiss();
                fetchRefunds(true);
            });
        }else if(postRefundVolleyError | postRefundStatusResponseZeroError | postRefundJsonExceptionError){
            btnErrorExceptionRetry.setOnClickListener(view -> {
                errorExceptionDialog.dismiss();
                postRefund();
            });
        }

        btnErrorExceptionCancel.setOnClickListener(v -> errorExceptionDialog.dismiss());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A post still on its way is dropped with the screen, whose callbacks need its activity.
        if (requestQueue != null) {
            // The predicate accepts every request, so each pending post is cancelled and its
            // listeners are not called; stop then halts the queue's threads.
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
