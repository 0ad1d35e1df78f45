/*
 * Shows a caller-supplied list of Ticket objects in a RecyclerView, one card per ticket. Each card
 * shows the ticket amount formatted by Config.numberFormatter, with a currency string resource
 * appended. Tapping a card passes that ticket and its position back through the OnClick callback
 * given to the constructor. The adapter reads the caller's list directly and keeps no copy.
 */
package manu.apps.eticket.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import manu.apps.eticket.R;
import manu.apps.eticket.classes.Config;
import manu.apps.eticket.classes.Ticket;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder> {

    Context context;
    List<Ticket> ticketList;
    OnClick onClick;

    /**
     * Implemented by the host screen; it receives the tapped ticket and the position it was bound
     * at.
     */
    public interface OnClick {
        void onEvent(Ticket ticket, int position);
    }

    public TicketAdapter(Context context, List<Ticket> ticketList, OnClick onClick) {
        this.context = context;
        this.ticketList = ticketList;
        this.onClick = onClick;
    }

    @NonNull
    @Override
    public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_layout, parent, false);
        return new TicketViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final Ticket ticket = ticketList.get(position);

        // The currency text follows the number with no space; for example, 1500.5 becomes
        // "1,500.5" followed by the kes string.
        holder.tvAmount.setText(String.format("%s%s", Config.numberFormatter(ticket.getTicketAmount()), context.getString(R.string.kes)));

        // The listener is replaced on every bind, so a recycled card always reports the ticket it
        // currently shows.
        holder.cvTicket.setOnClickListener(view -> onClick.onEvent(ticket, position));
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list; after changing that list, the caller must notify the
        // adapter so rows are rebound.
        return ticketList.size();
    }

    public static class TicketViewHolder extends RecyclerView.ViewHolder {

        TextView tvAmount;
        CardView cvTicket;

        public TicketViewHolder(@NonNull View itemView) {
            super(itemView);

            tvAmount = itemView.findViewById(R.id.tv_amount);
            cvTicket = itemView.findViewById(R.id.cv_ticket);
        }
    }
}
