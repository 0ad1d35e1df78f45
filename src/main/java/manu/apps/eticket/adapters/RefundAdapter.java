/*
 * Shows Refund records as cards with fleet number, payment and refund amounts in KES, refund date
 * and payment option. Card taps are reported to the caller's OnClick with the record and its bound
 * position. The list is the caller's own and is shown in its given order.
 */
package manu.apps.eticket.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.List;

import manu.apps.eticket.R;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.Refund;

public class RefundAdapter extends RecyclerView.Adapter<RefundAdapter.ViewHolder> {

    Context context;
    List<Refund> refundList;
    OnClick onClick;

    public RefundAdapter(Context context, List<Refund> refundList, OnClick onClick) {
        this.context = context;
        this.refundList = refundList;
        this.onClick = onClick;
    }

    /**
     * Receives the tapped refund and the position from that row's last bind.
     */
    public interface OnClick {
        void onEvent(Refund refund, int position);
    }

    @NonNull
    @Override
    public RefundAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RefundAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.refund_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RefundAdapter.ViewHolder holder, final int position) {
        final Refund refund = refundList.get(position);
        // The fleet number is always prefixed with "FleetNo", and %s renders a null value as
        // "null", giving "FleetNo null".
        holder.tvFleetNo.setText(String.format("%s %s", "FleetNo", refund.getFleetNo()));
        holder.tvPaymentAmount.setText(String.format("%s %s", context.getString(R.string.kes_uppercase), Config.numberFormatter(refund.getPaymentAmount())));
        holder.tvRefundAmount.setText(String.format("%s %s", context.getString(R.string.kes_uppercase), Config.numberFormatter(refund.getRefundAmount())));
        // The refund date goes to Config's dateFormatter with no emptiness check, so every bind
        // formats whatever getRefundDate returns.
        holder.tvRefundDate.setText(new Config().dateFormatter(refund.getRefundDate()));
        holder.tvPaymentOption.setText(refund.getPaymentOption());

        holder.mcvRefund.setOnClickListener(click -> onClick.onEvent(refund, position));
    }

    @Override
    public int getItemCount() {
        return refundList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The five text views and the clickable card are found once in refund_layout's inflated
         * view and reused across binds.
         */
        TextView tvFleetNo, tvPaymentAmount, tvRefundAmount, tvPaymentOption, tvRefundDate;
        MaterialCardView mcvRefund;

        public ViewHolder(View itemView) {
            super(itemView);

            tvFleetNo = itemView.findViewById(R.id.tv_fleet_no);
            tvPaymentAmount = itemView.findViewById(R.id.tv_payment_amount);
            tvRefundAmount = itemView.findViewById(R.id.tv_refund_amount);
            tvPaymentOption = itemView.findViewById(R.id.tv_payment_option);
            tvRefundDate = itemView.findViewById(R.id.tv_refund_date);

            mcvRefund = itemView.findViewById(R.id.mcv_refund);
        }
    }

}
