/*
 * Shows a revenue-return list fetched as a list of maps from FetchingViewModel, using the key
 * Config.REVENUE_RETURN_LIST and the fetch type "revenue_return". A non-empty result is bound to a
 * new MasterAdapter with a slide-in animation, and an empty one shows the no-data panel. Fetches
 * start on first load, on swipe-to-refresh, from the retry button and from the error dialog's
 * Retry. One progress dialog and one error dialog are created on first use and then reused. Every
 * result and every error dismisses the progress dialog and stops the swipe spinner.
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
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;

import java.util.HashMap;
import java.util.List;

import manu.apps.eticket.R;
import manu.apps.eticket.adapters.MasterAdapter;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.ErrorException;
import manu.apps.eticket.view_models.FetchingViewModel;

/**
 * Acts as its own click listener, so the retry button wired in onViewCreated is routed through
 * onClick by view id.
 */
public class RevenueReturnFragment extends Fragment implements View.OnClickListener {

    private FetchingViewModel fetchingViewModel;

    /**
     * Stays null until the first non-swipe fetch creates it; later fetches show the same instance
     * again.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first error and reused, so each later error rewrites the views of this same
     * dialog.
     */
    private Dialog errorExceptionDialog;

    private SwipeRefreshLayout srlFetchLists;
    private TextView tvNoData;
    private RelativeLayout rlNoData;
    private RecyclerView rvFetchLists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.revenue_return_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment through ViewModelProvider(this), so the view model outlives
        // configuration changes but not the fragment.
        fetchingViewModel = new ViewModelProvider(this).get(FetchingViewModel.class);

        srlFetchLists = view.findViewById(R.id.srl_fetch_lists);
        rvFetchLists = view.findViewById(R.id.rv_fetch_lists);
        tvNoData = view.findViewById(R.id.tv_no_data);
        rlNoData = view.findViewById(R.id.rl_no_data);

        MaterialButton btnRetrySwipeDownToRefresh = view.findViewById(R.id.btn_retry_swipe_down_to_refresh);
        btnRetrySwipeDownToRefresh.setOnClickListener(this);

        new Config().swipeRefreshLayoutColorScheme(requireActivity(), srlFetchLists);
        // A swipe passes isSwipeRefresh true so no progress dialog covers the layout's own
        // spinner, and refresh true so the view model fetches again.
        srlFetchLists.setOnRefreshListener(() -> {
            fetchList(true, true);
        });

        // The first load uses refresh false and shows the progress dialog. This call creates
        // progressDialog before any observer that dismisses it can run.
        fetchList(false, false);

        // A failed fetch goes to the error dialog, whose Retry fetches again.
        fetchingViewModel.observeErrorsExceptions().observe(getViewLifecycleOwner(), errorExceptions -> {
            dismissProgressDialog();
            for (ErrorException errorException : errorExceptions) {
                // Each error in the list goes to the one shared dialog, so with several errors the
                // last one's text is what stays visible.
                showErrorExceptionDialog(errorException.getStatType(), errorException.getStat(), errorException.getTvMessage(), errorException.getDrawableId());
            }
            setRefreshingFalse();
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry_swipe_down_to_refresh) {
            // A manual retry refreshes like a swipe but also shows the progress dialog.
            fetchList(true, false);
        }
    }

    private void initializeShowProgressDialog() {
        if (progressDialog == null) {
            // The dialog is shown before the custom layout replaces its content. It cannot be
            // dismissed by back or by an outside touch, so only a result or an error closes it.
            progressDialog = new ProgressDialog(requireActivity());
            progressDialog.show();
            progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            progressDialog.setCancelable(false);
        } else {
            // On reuse the dialog is shown again only if an earlier result already dismissed it.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void fetchList(boolean refresh, boolean isSwipeRefresh) {
        if (!isSwipeRefresh) {
            initializeShowProgressDialog();
        }

        // Every call registers another observer on the LiveData returned for these arguments. Each
        // observer is tied to the view lifecycle and is removed along with the view.
        fetchingViewModel.observeFetchedLists(refresh,
                Config.REVENUE_RETURN_LIST, returnFetchType()).observe(getViewLifecycleOwner(), observedList -> {

            // An empty list (size 0) shows the no-data panel and leaves any earlier adapter on the
            // RecyclerView. A non-empty list replaces the adapter.
            if (observedList.size() > 0) {
                hideDataAvailabilityStatusLayout();
                setUpAdapter(observedList);
            } else {
                showDataAvailabilityStatusLayout();
            }

            dismissProgressDialog();
            setRefreshingFalse();
        });

        fetchingViewModel.observeDataAvailabilityStatus().observe(getViewLifecycleOwner(), observedDataAvailability -> {

        });
    }

    private void setUpAdapter(List<HashMap<String, Object>> observedList) {
        // A new adapter is built for each result, with the type string from returnAdapterType.
        MasterAdapter masterAdapter = new MasterAdapter(requireActivity(), observedList, returnAdapterType(), (observedMap, position) -> {

        });

        // The animation is set before the adapter, and scheduleLayoutAnimation replays it for
        // every new list.
        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(requireActivity(), R.anim.layout_animation_slide_from_right);
        rvFetchLists.setLayoutAnimation(layoutAnimationController);
        rvFetchLists.setLayoutManager(new LinearLayoutManager(requireActivity()));
        rvFetchLists.setAdapter(masterAdapter);
        rvFetchLists.scheduleLayoutAnimation();
    }

    private void showDataAvailabilityStatusLayout() {
        rlNoData.setVisibility(View.VISIBLE);
        tvNoData.setText(R.string.we_dont_have_any_revenue_return);
    }

    private void hideDataAvailabilityStatusLayout() {
        rlNoData.setVisibility(View.GONE);
    }

    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    private void setRefreshingFalse() {
        srlFetchLists.setRefreshing(false);
    }

    private void showErrorExceptionDialog(String statType,
                                          String stat,
                                          String tvMessage,
                                          int drawableId) {

        // Not cancelable, so only its own buttons close it. Those buttons are wired further down.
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

        // The window styling runs on every call, for both a new dialog and a reused one.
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

        // A null or empty value leaves whatever an earlier error wrote into that text view.
        if (!TextUtils.isEmpty(statType)) {
            tvStatsForNerdsType.setText(statType);
        }

        if (!TextUtils.isEmpty(stat)) {
            tvStatsForNerds.setText(stat);
        }

        // Tapping the image reveals both detail lines. Nothing here hides them again.
        imvErrorExceptionDialog.setOnClickListener(v -> {
            tvStatsForNerdsType.setVisibility(View.VISIBLE);
            tvStatsForNerds.setVisibility(View.VISIBLE);
        });

        // statType must be non-null here, unlike the isEmpty checks above. Only these types wire
        // the buttons, so for other types the buttons keep any earlier listeners.
        if (statType.equalsIgnoreCase("fetchListsVolleyError") | statType.equalsIgnoreCase("fetchListsGsonConversionError")) {
            btnErrorExceptionRetry.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
                fetchList(true, false);
            });
            btnErrorExceptionCancel.setOnClickListener(v -> {
                errorExceptionDialog.dismiss();
            });
        }
    }

    /**
     * Type string passed to MasterAdapter when it is built.
     */
    private String returnAdapterType() {
        return "revenueReturn";
    }

    /**
     * Passed to observeFetchedLists together with Config.REVENUE_RETURN_LIST.
     */
    private String returnFetchType() {
        return "revenue_return";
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
