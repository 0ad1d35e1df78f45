/*
 * Shows M-Pesa transactions from FetchingViewModel in a RecyclerView, with a swipe-to-refresh
 * gesture and a retry button that both ask the view model to fetch again. onViewCreated finds the
 * views and then registers three LiveData observers in a chain: transactions, data availability,
 * then errors. All three are tied to the view lifecycle, so they drop away with the view. A
 * blocking progress dialog is shown before observing, and whichever observer fires dismisses it: a
 * delivered list, a false availability flag or an error list. Errors fill one reusable dialog,
 * whose retry button refetches only for the two transaction fetch error types.
 */
package manu.apps.eticket.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.google.android.material.button.MaterialButton;

import java.util.List;

import manu.apps.eticket.R;
import manu.apps.eticket.adapters.MpesaTransactionsAdapter;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.ErrorException;
import manu.apps.eticket.classes.MpesaTransactions;
import manu.apps.eticket.view_models.FetchingViewModel;

public class MpesaTransactionsFragment extends Fragment implements View.OnClickListener {

    /**
     * Obtained in onViewCreated from a provider scoped to this fragment, so the same view model
     * outlives a recreated view and its data is observed again by the new view's observers.
     */
    private FetchingViewModel fetchingViewModel;
    private SwipeRefreshLayout srlMpesaTransactions;
    private RecyclerView rvMpesaTransactions;
    private TextView tvNoData;
    private RelativeLayout rlNoData;

    /**
     * Both dialogs are built on first use and then kept in these fields, so later calls only show
     * the same instance again.
     */
    private ProgressDialog progressDialog;
    private Dialog errorExceptionDialog;

    MaterialButton btnRetrySwipeDownToRefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.mpesa_transactions_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fetchingViewModel = new ViewModelProvider(this).get(FetchingViewModel.class);

        srlMpesaTransactions = view.findViewById(R.id.srl_mpesa_transactions);
        rvMpesaTransactions = view.findViewById(R.id.rv_mpesa_transactions);
        tvNoData = view.findViewById(R.id.tv_no_data);
        rlNoData = view.findViewById(R.id.rl_no_data);
        btnRetrySwipeDownToRefresh = view.findViewById(R.id.btn_retry_swipe_down_to_refresh);

        //OBSERVE AND SET SWIPE REFRESH LAYOUT COLOR SCHEME
        new Config().swipeRefreshLayoutColorScheme(requireActivity(), srlMpesaTransactions);

        //SWIPE TO REFRESH
        srlMpesaTransactions.setOnRefreshListener(() -> {
            // Only requests a new fetch; the list, the no-data state and the end of the spinner
            // arrive through the observers registered by fetchMpesaTransactions.
            fetchingViewModel.fetchMpesaTransactions(true);
        });

        //FETCH AND POPULATE RECYCLER VIEW WITH MPESA TRANSACTIONS
        fetchMpesaTransactions();

        //RETRY SWIPE DOWN TO REFRESH
        btnRetrySwipeDownToRefresh.setOnClickListener(this);
    }

    //RETRY MPESA TRANSACTIONS FETCH ON CLICK LISTENER
    @Override
    public void onClick(View view) {

        // Same effect as a swipe: a new fetch whose results reach the observers already registered
        // for this view.
        if(view.getId() == R.id.btn_retry_swipe_down_to_refresh){
            fetchingViewModel.fetchMpesaTransactions(true);
        }
    }

    /**
     * Builds the spinner only on the first call and re-shows it afterwards. show() comes before
     * setContentView because a ProgressDialog installs its default content when first shown, and
     * the custom layout must replace that. Not cancelable, so only dismissProgressDialog or
     * onDestroyView remove it.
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
     * The spinner is shown before observing because the first LiveData value is delivered only
     * once the view lifecycle is started. Each of the three chained observers dismisses it and
     * stops the refresh indicator, so whichever outcome arrives first ends the wait.
     */
    private void fetchMpesaTransactions() {
        initializeShowProgressDialog();
        fetchingViewModel.observeMpesaTransactions(false).observe(getViewLifecycleOwner(), observedMpesaTransactions -> {
            // Any delivered list, even an empty one, hides the no-data layout; only a false
            // availability flag shows it.
            hideDataAvailabilityStatusLayout();
            setUpMpesaTransactionsAdapter(observedMpesaTransactions);
            setRefreshingFalse();
            dismissProgressDialog();
        });
        observeDataAvailabilityStatus();
    }

    /**
     * A new adapter and layout manager are set on every delivery, so each refresh replaces the
     * whole list. The item click callback does nothing.
     */
    private void setUpMpesaTransactionsAdapter(List<MpesaTransactions> observedMpesaTransactions){
        MpesaTransactionsAdapter mpesaTransactionsAdapter = new MpesaTransactionsAdapter(requireActivity(), observedMpesaTransactions, (mpesaTransaction, position) -> {

        });

        RecyclerView.LayoutManager cardsLayoutManager = new LinearLayoutManager(getActivity());
        rvMpesaTransactions.setLayoutManager(cardsLayoutManager);
        rvMpesaTransactions.setAdapter(mpesaTransactionsAdapter);
    }

    private void observeDataAvailabilityStatus(){
        // A true value is ignored here; the list observer is what hides the no-data layout.
        fetchingViewModel.observeDataAvailabilityStatus().observe(getViewLifecycleOwner(), dataAvailabilityStatus -> {
            if (!dataAvailabilityStatus) {
                showDataAvailabilityStatusLayout();
                setRefreshingFalse();
                dismissProgressDialog();
            }
        });
        // Chained here so the error observer is registered once per call of
        // fetchMpesaTransactions, right after the availability observer.
        observeErrorsExceptions();
    }

    private void observeErrorsExceptions(){
        fetchingViewModel.observeErrorsExceptions().observe(getViewLifecycleOwner(), errorExceptions -> {
            dismissProgressDialog();
            // Every error refills the same dialog, so if the list holds two errors, the icon and
            // texts of the second are the ones left on screen.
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
        srlMpesaTransactions.setRefreshing(false);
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
     * Fills the one error dialog with an icon, a message and two detail texts. The dialog is
     * created on first use and made non-cancelable, so only its buttons close it; later calls
     * reuse it.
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
        // Window background and size are applied on every call, after show(), so the reused dialog
        // keeps the transparent background and wrap-content size.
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
        // A null or empty detail leaves the text from an earlier call in place rather than
        // clearing it.
        if(!TextUtils.isEmpty(statType))
            tvErrorExceptionDialogStatsForNerdsType.setText(statType);
        if(!TextUtils.isEmpty(stat))
            tvErrorExceptionDialogStatsForNerds.setText(stat);

        // The detail texts become visible only when the user taps the icon.
        imvErrorExceptionDialog.setOnClickListener(view -> {
            tvErrorExceptionDialogStatsForNerdsType.setVisibility(View.VISIBLE);
            tvErrorExceptionDialogStatsForNerds.setVisibility(View.VISIBLE);
        });

        // Only the two transaction fetch failures get a retry action. For any other type, this
        // call sets no retry listener.
        boolean isMpesaTransactionsFetchError = statType.equalsIgnoreCase("mpesaTransactionsVolleyError")
                | statType.equalsIgnoreCase("mpesaTransactionsGsonConversionError");


        if(isMpesaTransactionsFetchError){
            btnErrorExceptionRetry.setOnClickListener(view -> {
                errorExceptionDialog.dismiss();
                // The dialog closes first, then a new fetch starts, and its outcome reaches the
                // observers as usual.
                fetchingViewModel.fetchMpesaTransactions(true);
            });
        }

        btnErrorExceptionCancel.setOnClickListener(v -> errorExceptionDialog.dismiss());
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
