/*
 * Binds a list of EndOfDay records to cards in a RecyclerView, inflating end_of_day_layout once
 * per view holder and filling it on each bind. onBindViewHolder writes the route, the ticket
 * range, the cash and M-Pesa amounts and the passenger counts, and colors the status chip. Each
 * row starts collapsed, and a button shows or hides its details panel. A tap on a card passes its
 * record and bound position to the OnClick callback supplied by the caller. The adapter reads the
 * caller's list directly, so binds and getItemCount follow whatever that list holds.
 */
package manu.apps.eticket.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

import java.util.List;

import manu.apps.eticket.R;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.EndOfDay;

public class EndOfDayAdapter extends RecyclerView.Adapter<EndOfDayAdapter.ViewHolder> {

    Context context;
    List<EndOfDay> endOfDayList;
    OnClick onClick;

    /**
     * These flags are adapter-wide, not per row. Every bind resets both to false, and each toggle
     * click sets them to match the clicked row, so they only reflect the last row bound or
     * toggled.
     */
    boolean isExpanded = false;
    boolean isBtnDropDownClicked = false;

    public EndOfDayAdapter(Context context, List<EndOfDay> endOfDayList, OnClick onClick) {
        this.context = context;
        this.endOfDayList = endOfDayList;
        this.onClick = onClick;
    }

    /**
     * The owning screen implements this to receive the tapped record and the adapter position
     * captured when that row was last bound.
     */
    public interface OnClick {
        void onEvent(EndOfDay endOfDay, int position);
    }

    @NonNull
    @Override
    public EndOfDayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's params resolve against it.
        return new EndOfDayAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.end_of_day_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EndOfDayAdapter.ViewHolder holder, final int position) {
        final EndOfDay endOfDay = endOfDayList.get(position);
        holder.tvRoute.setText(String.format("%s %s", "Route", endOfDay.getRoute()));
        holder.tvLocationFrom.setText(endOfDay.getLocationFrom());
        holder.tvLocationTo.setText(endOfDay.getLocationTo());
        holder.tvFirstTicketId.setText(endOfDay.getFirstTicketId());
        holder.tvLastTicketId.setText(endOfDay.getLastTicketId());
        holder.tvPaidAmountCash.setText(String.format("%s %s", context.getString(R.string.kes_uppercase), Config.numberFormatter(endOfDay.getPaidAmountCash())));
        holder.tvPaidAmountMpesa.setText(String.format("%s %s", context.getString(R.string.kes_uppercase), Config.numberFormatter(endOfDay.getPaidAmountMpesa())));
        holder.tvPaidAmountTotal.setText(String.format("%s %s", context.getString(R.string.kes_uppercase), Config.numberFormatter(endOfDay.getPaidAmountCash() + endOfDay.getPaidAmountMpesa())));
        holder.tvCashPax.setText(String.format("%s", endOfDay.getCashPax()));
        holder.tvMpesaPax.setText(String.format("%s", endOfDay.getMpesaPax()));
        // Pax counts arrive as strings. Both must parse as decimal integers, or parseInt throws
        // NumberFormatException during bind. For example, "3" and "5" show a total of 8.
        holder.tvTotalPax.setText(String.format("%s", (Integer.parseInt(endOfDay.getCashPax()) + Integer.parseInt(endOfDay.getMpesaPax()))));

        String tripStatus = endOfDay.getTripStatus();

        // Rows are recycled, so the collapsed state is restored on every bind. Without the next
        // two lines, a row reused from an expanded one would open already showing its panel.
        isExpanded = false;
        isBtnDropDownClicked = false;

        holder.btnViewTripDetails.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_drop_down));
        holder.rlViewTripDetails.setVisibility(View.GONE);

        // Status is matched ignoring case against "started" (green) and "ended" (primary color),
        // and the chip shows the status text as stored. Any other value leaves the chip's color
        // and text as they were, and a null status throws.
        if (tripStatus.equalsIgnoreCase("started")) {
            holder.cTripStatus.setChipBackgroundColor(AppCompatResources.getColorStateList(context, R.color.greenColor));
            holder.cTripStatus.setText(tripStatus);
        } else if (tripStatus.equalsIgnoreCase("ended")) {
            holder.cTripStatus.setChipBackgroundColor(AppCompatResources.getColorStateList(context, R.color.colorPrimary));
            holder.cTripStatus.setText(tripStatus);
        }

        // The button toggles this row's panel between collapsed and expanded, swapping the arrow
        // icon and the panel visibility together.
        holder.btnViewTripDetails.setOnClickListener(click -> {
            // The panel's current visibility, not the shared flags, decides which way the toggle
            // goes, so each row expands and collapses on its own.
            if (holder.rlViewTripDetails.getVisibility() == View.VISIBLE) {
                isExpanded = false;
                isBtnDropDownClicked = false;
                holder.btnViewTripDetails.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_drop_down));
                holder.rlViewTripDetails.setVisibility(View.GONE);
            } else {
                isExpanded = true;
                isBtnDropDownClicked = true;
                holder.btnViewTripDetails.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_up));
                holder.rlViewTripDetails.setVisibility(View.VISIBLE);
            }

        });

        // The callback gets the record itself together with the position captured at this bind.
        holder.mcvEndOfDay.setOnClickListener(click -> onClick.onEvent(endOfDay, position));
    }

    @Override
    public int getItemCount() {
        return endOfDayList.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binds skip repeated findViewById
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvRoute, tvLocationFrom, tvLocationTo, tvPaidAmountCash, tvPaidAmountMpesa, tvPaidAmountTotal, tvCashPax, tvMpesaPax, tvTotalPax,
                tvFirstTicketId, tvLastTicketId;
        Chip cTripStatus;
        MaterialCardView mcvEndOfDay;
        MaterialButton btnViewTripDetails;
        RelativeLayout rlViewTripDetails;

        public ViewHolder(View itemView) {
            super(itemView);

            tvRoute = itemView.findViewById(R.id.tv_route);
            tvLocationFrom = itemView.findViewById(R.id.tv_location_from);
            tvLocationTo = itemView.findViewById(R.id.tv_location_to);
            tvPaidAmountCash = itemView.findViewById(R.id.tv_paid_amount_cash);
            tvPaidAmountMpesa = itemView.findViewById(R.id.tv_paid_amount_mpesa);
            tvPaidAmountTotal = itemView.findViewById(R.id.tv_paid_amount_total);
            tvCashPax = itemView.findViewById(R.id.tv_cash_pax);
            tvMpesaPax = itemView.findViewById(R.id.tv_mpesa_pax);
            tvTotalPax = itemView.findViewById(R.id.tv_total_pax);
            tvFirstTicketId = itemView.findViewById(R.id.tv_first_ticket_id);
            tvLastTicketId = itemView.findViewById(R.id.tv_last_ticket_id);

            cTripStatus = itemView.findViewById(R.id.c_trip_status);
            mcvEndOfDay = itemView.findViewById(R.id.mcv_end_of_day);
            btnViewTripDetails = itemView.findViewById(R.id.btn_view_trip_details);
            rlViewTripDetails = itemView.findViewById(R.id.rl_view_trip_details);
        }
    }

}
