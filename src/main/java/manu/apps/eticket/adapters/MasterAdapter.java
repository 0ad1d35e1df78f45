/*
 * Drives a RecyclerView from a list of string-keyed maps, where adapterType chooses the row layout
 * and bindings. Only "revenueReturn" is handled; it shows ticket, offload and money totals read
 * from fixed keys. The constructor snapshots the caller's list into hashMapSearchList. The Filter
 * searches that snapshot by accountFrom, then clears and refills the caller's own list and
 * redraws. Every filter pass therefore rebuilds the shown list only from maps present at
 * construction. Card taps go to OnClick with the map and its bound position.
 */
package manu.apps.eticket.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import manu.apps.eticket.R;
import manu.apps.eticket.classes.Config;

public class MasterAdapter extends RecyclerView.Adapter<MasterAdapter.ViewHolder> {

    Context context;
    List<HashMap<String, Object>> hashMapList;
    /**
     * A shallow copy made once in the constructor. It keeps every original map while hashMapList
     * is cleared and refilled by filtering, and the map objects themselves are shared with
     * hashMapList.
     */
    List<HashMap<String, Object>> hashMapSearchList;
    /**
     * Compared ignoring case. Only "revenueReturn" selects a layout, the bindings and a filter
     * key.
     */
    String adapterType;
    OnClick onClick;

    public MasterAdapter(Context context, List<HashMap<String, Object>> hashMapList, String adapterType, OnClick onClick) {
        this.context = context;
        this.hashMapList = hashMapList;
        this.adapterType = adapterType;
        this.onClick = onClick;
        this.hashMapSearchList = new ArrayList<>(hashMapList);
    }

    public interface OnClick {
        void onEvent(HashMap<String, Object> hashMap, int position);
    }

    @NonNull
    @Override
    public MasterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only "revenueReturn" inflates a layout; for any other type, view stays null. adapterType
        // must therefore be "revenueReturn" for rows to be created.
        View view = null;
        if (adapterType.equalsIgnoreCase("revenueReturn")) {
            view = LayoutInflater.from(context).inflate(R.layout.revenue_return_layout, parent, false);
        }
        return new MasterAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MasterAdapter.ViewHolder holder, final int position) {
        final HashMap<String, Object> hashMap = hashMapList.get(position);

        if (adapterType.equalsIgnoreCase("revenueReturn")) {
            // Count fields are printed as stored through %s, so a missing key shows as "null"
            // instead of throwing.
            holder.tvTotalTicketsIssued.setText(String.format("%s", hashMap.get("totalTicketsIssued")));
            // Each money value goes through String.valueOf and is then parsed, so it may be stored
            // either as a Number or as a numeric String. For example, Integer 1500 becomes "1500"
            // and then 1500.0. A missing key gives "null", which makes parseDouble throw
            // NumberFormatException.
            holder.tvTotalMoneyCollected.setText(String.format("%s %s", context.getString(R.string.kes), Config.numberFormatter(Double.parseDouble(String.valueOf(hashMap.get("totalMoneyCollected"))))));
            holder.tvTotalOffloads.setText(String.format("%s", hashMap.get("totalOffloads")));
            holder.tvCommissionAmount.setText(String.format("%s %s", context.getString(R.string.kes), Config.numberFormatter(Double.parseDouble(String.valueOf(hashMap.get("commissionAmount"))))));
            holder.tvMinimumNetOffload.setText(String.format("%s", hashMap.get("minimumNetOffload")));
            holder.tvLeaseFee.setText(String.format("%s %s", context.getString(R.string.kes), Config.numberFormatter(Double.parseDouble(String.valueOf(hashMap.get("leaseFee"))))));
            holder.tvVariance.setText(String.format("%s %s", context.getString(R.string.kes), Config.numberFormatter(Double.parseDouble(String.valueOf(hashMap.get("variance"))))));
            holder.tvFuelAmount.setText(String.format("%s %s", context.getString(R.string.kes), Config.numberFormatter(Double.parseDouble(String.valueOf(hashMap.get("fuelAmount"))))));
            holder.tvParkAmount.setText(String.format("%s %s", context.getString(R.string.kes), Config.numberFormatter(Double.parseDouble(String.valueOf(hashMap.get("parkAmount"))))));
            holder.tvWashAmount.setText(String.format("%s %s", context.getString(R.string.kes), Config.numberFormatter(Double.parseDouble(String.valueOf(hashMap.get("washAmount"))))));

            holder.mcvRevenueReturn.setOnClickListener(click -> onClick.onEvent(hashMap, position));
        }
    }

    @Override
    public int getItemCount() {
        return hashMapList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTotalTicketsIssued, tvTotalMoneyCollected, tvTotalOffloads, tvCommissionAmount, tvMinimumNetOffload, tvLeaseFee, tvVariance,
                tvFuelAmount, tvParkAmount, tvWashAmount;
        MaterialCardView mcvRevenueReturn;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTotalTicketsIssued = itemView.findViewById(R.id.tv_total_tickets_issued);
            tvTotalMoneyCollected = itemView.findViewById(R.id.tv_total_money_collected);
            tvTotalOffloads = itemView.findViewById(R.id.tv_total_offloads);
            tvCommissionAmount = itemView.findViewById(R.id.tv_commission_amount);
            tvMinimumNetOffload = itemView.findViewById(R.id.tv_minimum_net_offload);
            tvLeaseFee = itemView.findViewById(R.id.tv_lease_fee);
            tvVariance = itemView.findViewById(R.id.tv_variance);
            tvFuelAmount = itemView.findViewById(R.id.tv_fuel_amount);
            tvParkAmount = itemView.findViewById(R.id.tv_park_amount);
            tvWashAmount = itemView.findViewById(R.id.tv_wash_amount);
            mcvRevenueReturn = itemView.findViewById(R.id.mcv_revenue_return);
        }
    }

    /**
     * performFiltering builds a fresh list from the snapshot; Android's Filter runs this step off
     * the main thread. publishResults then copies that list into hashMapList on the main thread,
     * so the shown list is only changed there.
     */
    private final Filter adapterFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<HashMap<String, Object>> filteredList = new ArrayList<>();
            // A null or empty query restores every map from the snapshot, in its original order.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(hashMapSearchList);
            } else {
                // The query is lowercased and trimmed, and each accountFrom is lowercased before a
                // substring test. For example, " ACC " becomes "acc" and matches "Acc-12". A map
                // without accountFrom is compared as the text "null".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (HashMap<String, Object> hashMap : hashMapSearchList) {
                    if (adapterType.equalsIgnoreCase("revenueReturn")) {
                        if (String.valueOf(hashMap.get("accountFrom")).toLowerCase().contains(filterPattern)) {
                            filteredList.add(hashMap);
                        }
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            hashMapList.clear();
            // This cast holds because performFiltering always stores an ArrayList of maps in
            // values. Since hashMapList is the list the caller passed in, the caller's list
            // changes too.
            hashMapList.addAll((List<HashMap<String, Object>>) filterResults.values);
            notifyDataSetChanged();
        }
    };

    /**
     * The same Filter instance is returned every time; callers run a search by calling its
     * filter(query) method.
     */
    public Filter getAdapterFilter() {
        return adapterFilter;
    }

}
