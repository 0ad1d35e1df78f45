/*
 * Lists M-Pesa transaction records as cards showing fleet number, payer name, transaction id,
 * formatted time and KES amount. A chip on each card marks whether the transaction is verified,
 * driven by the record's verified string, "1" or "0". Tapping a card passes the record and its
 * bound position to the caller's OnClick.
 */
package manu.apps.eticket.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

import java.util.List;

import manu.apps.eticket.R;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.MpesaTransactions;

public class MpesaTransactionsAdapter extends RecyclerView.Adapter<MpesaTransactionsAdapter.ViewHolder> {

    Context context;
    List<MpesaTransactions> mpesaTransactionsList;
    OnClick onClick;

    public MpesaTransactionsAdapter(Context context, List<MpesaTransactions> mpesaTransactionsList, OnClick onClick) {
        this.context = context;
        this.mpesaTransactionsList = mpesaTransactionsList;
        this.onClick = onClick;
    }

    /**
     * The owning screen's hook for a tapped transaction and the position captured at bind.
     */
    public interface OnClick {
        void onEvent(MpesaTransactions mpesaTransactions, int position);
    }

    @NonNull
    @Override
    public MpesaTransactionsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MpesaTransactionsAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mpesa_transactions_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MpesaTransactionsAdapter.ViewHolder holder, final int position) {
        final MpesaTransactions mpesaTransactions = mpesaTransactionsList.get(position);
        // The "FleetNo" label is only written when a fleet number is present; otherwise a recycled
        // row's earlier one is cleared.
        if (!TextUtils.isEmpty(mpesaTransactions.getFleetNo())) {
            holder.tvFleetNo.setText(String.format("%s %s", "FleetNo", mpesaTransactions.getFleetNo()));
        } else {
            holder.tvFleetNo.setText("");
        }
        holder.tvName.setText(mpesaTransactions.getName());
        holder.tvTransactionId.setText(mpesaTransactions.getTransactionId());
        // The time is passed to Config's dateFormatter exactly as stored, with no emptiness check
        // before it.
        holder.tvTransactionTime.setText(new Config().dateFormatter(mpesaTransactions.getTransactionTime()));
        // The amount text is the kes_uppercase resource, one space, then Config.numberFormatter's
        // output.
        holder.tvTransactionAmount.setText(String.format("%s %s",  context.getString(R.string.kes_uppercase), Config.numberFormatter(mpesaTransactions.getTransactionAmount())));

        String verified = mpesaTransactions.getVerified();
        // Verification is a string flag compared ignoring case: "1" shows a green verified chip
        // and "0" an orange not-verified chip. Any other value leaves the chip's color and text
        // from this view's earlier bind, and a null flag throws.
        if (verified.equalsIgnoreCase("1")) {
            holder.cVerificationStatus.setChipBackgroundColor(AppCompatResources.getColorStateList(context, R.color.greenColor));
            holder.cVerificationStatus.setText(R.string.verified);
        } else if (verified.equalsIgnoreCase("0")) {
            holder.cVerificationStatus.setChipBackgroundColor(AppCompatResources.getColorStateList(context, android.R.color.holo_orange_dark));
            holder.cVerificationStatus.setText(R.string.not_verified);
        }


        // Replaced on every bind, so a tap reports this row's record and not one the recycled card
        // showed before.
        holder.mcvMpesaTransactions.setOnClickListener(click -> onClick.onEvent(mpesaTransactions, position));
    }

    @Override
    public int getItemCount() {
        return mpesaTransactionsList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated mpesa_transactions_layout and reused across binds.
         */
        TextView tvFleetNo, tvName, tvTransactionId, tvTransactionTime, tvTransactionAmount;
        Chip cVerificationStatus;
        MaterialCardView mcvMpesaTransactions;

        public ViewHolder(View itemView) {
            super(itemView);

            tvFleetNo = itemView.findViewById(R.id.tv_fleet_no);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTransactionId = itemView.findViewById(R.id.tv_transaction_id);
            tvTransactionTime = itemView.findViewById(R.id.tv_transaction_time);
            tvTransactionAmount = itemView.findViewById(R.id.tv_transaction_amount);

            cVerificationStatus = itemView.findViewById(R.id.c_verification_status);
            mcvMpesaTransactions = itemView.findViewById(R.id.mcv_mpesa_transactions);
        }
    }

}
