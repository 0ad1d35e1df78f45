/*
 * Shows Expense records as cards, each with a description, a KES-prefixed amount and a formatted
 * date. Card taps go to the caller's OnClick with the record and its bound position. Rows come
 * from the caller's list as given, with no filtering or sorting.
 */
package manu.apps.eticket.adapters;

import android.content.Context;
import android.text.TextUtils;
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
import manu.apps.eticket.classes.Expense;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ViewHolder> {

    Context context;
    List<Expense> expenseList;
    OnClick onClick;

    public ExpenseAdapter(Context context, List<Expense> expenseList, OnClick onClick) {
        this.context = context;
        this.expenseList = expenseList;
        this.onClick = onClick;
    }

    /**
     * The owning screen supplies this to receive the tapped expense and the position from its
     * bind.
     */
    public interface OnClick {
        void onEvent(Expense expense, int position);
    }

    @NonNull
    @Override
    public ExpenseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ExpenseAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ExpenseAdapter.ViewHolder holder, final int position) {
        final Expense expense = expenseList.get(position);

        holder.tvExpenseDescription.setText(expense.getExpenseDescription());
        // The currency prefix comes from the kes_uppercase string resource and is placed before
        // Config.numberFormatter's text, with one space between them.
        holder.tvExpenseAmount.setText(String.format("%s %s",  context.getString(R.string.kes_uppercase), Config.numberFormatter(expense.getExpenseAmount())));

        // Only a non-empty date is passed to dateFormatter, so null or "" is never formatted; a
        // recycled row's earlier date is cleared instead.
        if (!TextUtils.isEmpty(expense.getExpenseDate())) {
            holder.tvExpenseDate.setText(new Config().dateFormatter(expense.getExpenseDate()));
        } else {
            holder.tvExpenseDate.setText("");
        }
        // A new listener replaces the old one on every bind, so a recycled card never reports the
        // record it showed before.
        holder.mcvExpense.setOnClickListener(click -> onClick.onEvent(expense, position));
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the caller's list, so changes to that list need a notify
        // call before the RecyclerView shows them.
        return expenseList.size();
    }

    /**
     * Holds the card and its text views, found once when expense_layout is inflated and reused
     * across binds.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvFleetNo, tvExpenseDescription, tvExpenseAmount, tvExpenseDate;
        MaterialCardView mcvExpense;

        public ViewHolder(View itemView) {
            super(itemView);

            tvFleetNo = itemView.findViewById(R.id.tv_fleet_no);
            tvExpenseDescription = itemView.findViewById(R.id.tv_expense_description);
            tvExpenseAmount = itemView.findViewById(R.id.tv_expense_amount);
            tvExpenseDate = itemView.findViewById(R.id.tv_expense_date);

            mcvExpense = itemView.findViewById(R.id.mcv_expense);
        }
    }

}
