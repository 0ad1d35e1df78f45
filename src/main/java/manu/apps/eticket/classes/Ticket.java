package manu.apps.eticket.classes;

/**
 * One fare of the grid: its id and the one-seat amount.
 */
public class Ticket {

    int ticketId;
    double ticketAmount;

    public int getTicketId() {
        return ticketId;
    }

    public void setTicketId(int ticketId) {
        this.ticketId = ticketId;
    }

    public double getTicketAmount() {
        return ticketAmount;
    }

    public void setTicketAmount(double ticketAmount) {
        this.ticketAmount = ticketAmount;
    }
}
