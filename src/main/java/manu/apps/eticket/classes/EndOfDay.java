/*
 * Holds one end-of-day summary row with a plain getter and setter for each field: the route, the
 * from and to locations, the first and last ticket ids, the cash and M-Pesa passenger counts and
 * amounts, and a trip status. Nothing is checked or derived here, so each value is exactly what
 * the last setter stored.
 */
package manu.apps.eticket.classes;

public class EndOfDay {
    String route;
    String firstTicketId,lastTicketId;
    /**
     * The passenger counts are Strings while the paid amounts on the next line are doubles, so a
     * caller must parse the counts before comparing or summing them with amounts.
     */
    String locationFrom, locationTo,cashPax,mpesaPax,tripStatus;
    /**
     * The amounts default to 0.0 and the Strings default to null, so an unset total reads as zero
     * while an unset count reads as null.
     */
    double paidAmountCash, paidAmountMpesa;

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getLocationFrom() {
        return locationFrom;
    }

    public void setLocationFrom(String locationFrom) {
        this.locationFrom = locationFrom;
    }

    public String getLocationTo() {
        return locationTo;
    }

    public void setLocationTo(String locationTo) {
        this.locationTo = locationTo;
    }

    public double getPaidAmountCash() {
        return paidAmountCash;
    }

    public void setPaidAmountCash(double paidAmountCash) {
        this.paidAmountCash = paidAmountCash;
    }

    public double getPaidAmountMpesa() {
        return paidAmountMpesa;
    }

    public void setPaidAmountMpesa(double paidAmountMpesa) {
        this.paidAmountMpesa = paidAmountMpesa;
    }

    public String getMpesaPax() {
        return mpesaPax;
    }

    public void setMpesaPax(String mpesaPax) {
        this.mpesaPax = mpesaPax;
    }

    public String getCashPax() {
        return cashPax;
    }

    public void setCashPax(String cashPax) {
        this.cashPax = cashPax;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    public String getFirstTicketId() {
        return firstTicketId;
    }

    public void setFirstTicketId(String firstTicketId) {
        this.firstTicketId = firstTicketId;
    }

    public String getLastTicketId() {
        return lastTicketId;
    }

    public void setLastTicketId(String lastTicketId) {
        this.lastTicketId = lastTicketId;
    }
}
