/*
 * Shows trip end-of-day data. It fetches EndOfDay records from FetchingViewModel, sums their two
 * paid amounts and two passenger counts into six totals shown in a bottom sheet, and lists the
 * records with EndOfDayAdapter. fetchEndOfDay shows the progress dialog and observes the records,
 * then calls observeDataAvailabilityStatus, which in turn calls observeErrorsExceptions, so each
 * fetch registers all three observers. The no-data observer and the error observer both dismiss
 * the progress dialog and stop the swipe spinner. A button expands or collapses the totals sheet,
 * and btnTotalClicked tracks which of the two it did last.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import manu.apps.eticket.R;
import manu.apps.eticket.adapters.EndOfDayAdapter;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.EndOfDay;
import manu.apps.eticket.classes.ErrorException;
import manu.apps.eticket.view_models.FetchingViewModel;

public class TripsEndOfDayFragment extends Fragment implements View.OnClickListener {

    private FetchingViewModel fetchingViewModel;

    MaterialButton btnRetrySwipeDownToRefresh;
    MaterialButton btnViewEndOfDayTotal;

    private ProgressDialog progressDialog;
    private Dialog errorExceptionDialog;

    private SwipeRefreshLayout srlEndOfDay;
    private TextView tvNoData;
    private RelativeLayout rlNoData;
    private RecyclerView rvEndOfDay;

    /**
     * Drives the totals sheet. It is set at the end of onViewCreated and moved only by onClick.
     */
    BottomSheetBehavior<View> endOfDayBottomSheetBehavior;

    private TextView tvTotalCash;
    private TextView tvTotalMpesa;
    private TextView tvEndOfDayTotal;
    private TextView tvTotalCashPax;
    private TextView tvTotalMpesaPax;
    private TextView tvEndOfDayPax;

    /**
     * Flipped on every click of the totals button. Dragging the sheet does not change it, so the
     * next click still follows this flag.
     */
    Boolean btnTotalClicked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trips_end_of_day_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fragment-scoped, so the same view model survives configuration changes while the
        // fragment exists.
        fetchingViewModel = new ViewModelProvider(this).get(FetchingViewModel.class);

        srlEndOfDay = view.findViewById(R.id.srl_end_of_day);
        rvEndOfDay = view.findViewById(R.id.rv_end_of_day);
        tvNoData = view.findViewById(R.id.tv_no_data);
        rlNoData = view.findViewById(R.id.rl_no_data);
        btnRetrySwipeDownToRefresh = view.findViewById(R.id.btn_retry_swipe_down_to_refresh);
        btnViewEndOfDayTotal = view.findViewById(R.id.btn_view_end_of_day);
        tvTotalCash = view.findViewById(R.id.tv_total_cash);
        tvTotalMpesa = view.findViewById(R.id.tv_total_mpesa);
        tvEndOfDayTotal = view.findViewById(R.id.tv_end_of_day_total);
        tvTotalCashPax = view.findViewById(R.id.tv_total_cash_pax);
        tvTotalMpesaPax = view.findViewById(R.id.tv_total_mpesa_pax);
        tvEndOfDayPax = view.findViewById(R.id.tv_end_of_day_pax);

        btnRetrySwipeDownToRefresh.setOnClickListener(this);
        btnViewEndOfDayTotal.setOnClickListener(this);

        // The first load shows the progress dialog and registers the data, availability and error
        // observers, which stay for the lifetime of the view.
        fetchEndOfDay(false);

        new Config().swipeRefreshLayoutColorScheme(requireActivity(), srlEndOfDay);
        // A swipe calls the view model directly instead of fetchEndOfDay. No progress dialog
        // appears and no new observers are added, so results arrive through the observers
        // registered on first load.
        srlEndOfDay.setOnRefreshListener(() -> {
            fetchingViewModel.fetchEndOfDay(true);
        });

        endOfDayBottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.end_of_day_bottom_sheet));
        // This is only the starting state. The toggle in onClick switches between EXPANDED and
        // COLLAPSED.
        endOfDayBottomSheetBehavior.setState(BottomSheetBehavior.STATE_SETTLING);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_retry_swipe_down_to_refresh) {
            fetchEndOfDay(true);
        }
        if (id == R.id.btn_view_end_of_day) {
            // For example, the first click finds false, sets true, shows the up icon and hide
            // text, and expands the sheet. The second click reverses every step.
            if (!btnTotalClicked) {
                btnTotalClicked = true;
                btnViewEndOfDayTotal.setIcon(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_up));
                btnViewEndOfDayTotal.setText(R.string.hide_end_of_day_total);
                endOfDayBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                btnTotalClicked = false;
                btnViewEndOfDayTotal.setIcon(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_drop_down));
                btnViewEndOfDayTotal.setText(R.string.view_end_of_day_total);
                endOfDayBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Same lazy create-or-reshow logic as the progress dialog in the revenue screen. It is not
     * cancelable, so observers must dismiss it.
     */
    private void initializeShowProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(requireActivity());
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
        } else {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void fetchEndOfDay(boolean refresh) {

        // Shows the progress dialog on every call, including retries from the button or the error
        // dialog.
        initializeShowProgressDialog();

        fetchingViewModel.observeEndOfDay(refresh).observe(getViewLifecycleOwner(), observedEndOfDayArrayList -> {

            // The totals restart at zero on each emission. An empty list therefore shows zeros
            // everywhere, and whether the no-data panel appears then depends on the availability
            // observer.
            double paidAmountTotalCash = 0;
            double paidAmountTotalMpesa = 0;
            int paxTotalCash = 0;
            int paxTotalMpesa = 0;

            for (EndOfDay end : observedEndOfDayArrayList) {
                paidAmountTotalCash += end.getPaidAmountCash();
                paidAmountTotalMpesa += end.getPaidAmountMpesa();
                // The passenger counts arrive as strings and are parsed. A non-numeric value
                // throws NumberFormatException inside the observer. For example, cash pax "2" and
                // "1" across two records give 3.
                paxTotalCash += Integer.parseInt(end.getCashPax());
                paxTotalMpesa += Integer.parseInt(end.getMpesaPax());
            }

            // Each amount is shown as the kes_uppercase string, a space and
            // Config.numberFormatter's output. The grand total is the sum of the two amount
            // totals, so cash 150.5 plus 49.5 formats 200.0.
            tvTotalCash.setText(String.format("%s %s", requireActivity().getString(R.string.kes_uppercase), Config.numberFormatter(paidAmountTotalCash)));
            tvTotalMpesa.setText(String.format("%s %s", requireActivity().getString(R.string.kes_uppercase), Config.numberFormatter(paidAmountTotalMpesa)));
            tvEndOfDayTotal.setText(String.format("%s %s", requireActivity().getString(R.string.kes_uppercase), Config.numberFormatter(paidAmountTotalCash + paidAmountTotalMpesa)));
            // String.format with %s prints the int as plain digits, with no grouping.
            tvTotalCashPax.setText(String.format("%s", paxTotalCash));
            tvTotalMpesaPax.setText(String.format("%s", paxTotalMpesa));
            tvEndOfDayPax.setText(String.format("%s", paxTotalCash + paxTotalMpesa));

            // Any data, even an empty list, hides the no-data panel before the list is bound and
            // loading ends.
            hideDataAvailabilityStatusLayout();
            setUpEndOfDayAdapter(observedEndOfDayArrayList);
            setRefreshingFalse();
            dismissProgressDialog();

        });
        observeDataAvailabilityStatus();
    }

    private void setUpEndOfDayAdapter(List<EndOfDay> observedEndOfDay) {
        // A new adapter is built for each emission and replaces the previous one.
        EndOfDayAdapter endOfDayAdapter = new EndOfDayAdapter(requireActivity(), observedEndOfDay, (endOfDay, position) -> {

        });
        rvEndOfDay.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvEndOfDay.setAdapter(endOfDayAdapter);
    }

    private void observeDataAvailabilityStatus() {

        // Only false has an effect: it shows the no-data panel and ends loading. True does nothing
        // here, because the list observer already hides the panel.
        fetchingViewModel.observeDataAvailabilityStatus().observe(getViewLifecycleOwner(), observedDataAvailability -> {

            if (!observedDataAvailability) {
                showDataAvailabilityStatusLayout();
                setRefreshingFalse();
                dismissProgressDialog();
            }
        });

        // Chained here, so each fetchEndOfDay call also registers one more error observer.
        observeErrorsExceptions();
    }

    private void observeErrorsExceptions() {
        fetchingViewModel.observeErrorsExceptions().observe(getViewLifecycleOwner(), observedErrorException -> {
            // Safe to dismiss because fetchEndOfDay created progressDialog before registering this
            // observer.
            dismissProgressDialog();

            // Each error reuses the single dialog, so the last error in the list is what remains
            // shown.
            for (ErrorException errorException : observedErrorException) {

                showErrorExceptionDialog(errorException.getStatType(),
                        errorException.getStat(),
                        errorException.getTvMessage(),
                        errorException.getDrawableId());
            }
            setRefreshingFalse();
        });
    }

    /**
     * Called only from observers registered after initializeShowProgressDialog, so progressDialog
     * is set by then.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    private void setRefreshingFalse() {
        srlEndOfDay.setRefreshing(false);
    }

    private void showDataAvailabilityStatusLayout() {
        rlNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(requireActivity().getString(R.string.we_dont_have_any_trip_and_end_of_day_information_at_this_time));
    }

    private void hideDataAvailabilityStatusLayout() {
        rlNoData.setVisibility(View.GONE);
    }

    private void showErrorExceptionDialog(String statType,
                                          String stat,
                                          String tvMessage,
                                          int drawableId) {

        // Created once and reused, with a custom layout. It is not cancelable, so only its buttons
        // close it.
        if (errorExceptionDialog == null) {
            errorExceptionDialog = new Dialog(requireActivity());
            errorExceptionDialog.setContentView(R.layout.error_exception_dialog_layout);
            errorExceptionDialog.setCancelable(false);
            errorExceptionDialog.show();
        } else {
            if (!errorExceptionDialog.isShowing()) {
                errorExceptionDialog.show();
            }
        }

        errorExceptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        errorExceptionDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imvErrorExceptionDialog = errorExceptionDialog.findViewById(R.id.imv_error_exception_dialog);
        TextView tvErrorExceptionDialogMessage = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_message);
        TextView tvStatsForNerdsType = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds_type);
        TextView tvStatsForNerds = errorExceptionDialog.findViewById(R.id.tv_error_exception_dialog_stats_for_nerds);
        MaterialButton btnErrorExceptionCancel = errorExceptionDialog.findViewById(R.id.btn_error_exception_cancel);
        MaterialButton btnErrorExceptionRetry = errorExceptionDialog.findViewById(R.id.btn_error_exception_retry);

        imvErrorExceptionDialog.setImageDrawable(ContextCompat.getDrawable(requireActivity(), drawableId));
        tvErrorExceptionDialogMessage.setText(tvMessage);

        // A null or empty value keeps whatever text an earlier error put in that view.
        if (!TextUtils.isEmpty(statType)) {
            tvStatsForNerdsType.setText(statType);
        }

        if (!TextUtils.isEmpty(stat)) {
            tvStatsForNerds.setText(stat);
        }

        // Tapping the image reveals both detail lines.
        imvErrorExceptionDialog.setOnClickListener(v -> {
            tvStatsForNerdsType.setVisibility(View.VISIBLE);
            tvStatsForNerds.setVisibility(View.VISIBLE);
        });

        // Groups the per-field parse errors with the JSON error. The non-short-circuit | evaluates
        // every comparison, and a null statType throws here even though the isEmpty checks above
        // accept it.
        boolean isEndOfDayParseError = statType.equalsIgnoreCase("routeException") |
                statType.equalsIgnoreCase("locationFromException") |
                statType.equalsIgnoreCase("locationToException") |
                statType.equalsIgnoreCase("paidAmountCashException") |
                statType.equalsIgnoreCase("paidAmountMpesaException") |
                statType.equalsIgnoreCase("cashPaxException") |
                statType.equalsIgnoreCase("mpesaPaxException") |
                statType.equalsIgnoreCase("tripStatusException") |
                statType.equalsIgnoreCase("endOfDayJsonExceptionError");

        // Only the Volley error and the parse errors wire Retry, which refetches with refresh
        // true. For any other type, Retry keeps whatever listener an earlier error set, or none.
        if (statType.equalsIgnoreCase("endOfDayVolleyError") | isEndOfDayParseError) {
            btnErrorExceptionRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                fetchEndOfDay(true);
            });
        }

        // Unlike Retry, Cancel is rewired for every error type.
        btnErrorExceptionCancel.setOnClickListener(v -> {
            errorExceptionDialog.dismiss();
        });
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
