/*
 * Carries one ticket payment: the ticket, trip, fleet and employee it belongs to, the stages
 * travelled, the payment option and the M-Pesa phone number and transaction code, plus the device
 * IMEI, a serial number and the time it was added. Every value except the sync flag is a String,
 * including the amount and the passenger count, so any parsing is left to the code that reads
 * them. Each field has a plain getter and setter. A new Payment reads as not synced until
 * setSyncedWithServer(true) is called.
 */
package manu.apps.eticket.classes;

public class Payment {

    private String ticketId;

    private String tripId;
    private String fleetNo;
    /**
     * The amount is held as text, so a value shown with commas by ThousandTextWatcher, such as
     * "1,200", needs trimCommaOfString to give "1200" before it is parsed as a number.
     */
    private String ticketAmount;
    private String employeeNo;

    private String paymentOption;
    /**
     * The M-Pesa fields are ordinary nullable Strings, and nothing here ties them to
     * paymentOption.
     */
    private String mpesaPhoneNo;
    private String mpesaTransactionCode;
    private String imeiNo;
    private String stageFromId;
    private String stageToId;


    private String serialNo;
    /**
     * No date format is imposed here; whatever text the caller passes is stored and returned
     * unchanged.
     */
    private String addedOn;
    private String noOfPax;  //number of passengers


    private boolean syncedWithServer; //false is default

    public String getTicketAmount() {
        return ticketAmount;
    }

    public void setTicketAmount(String ticketAmount) {
        this.ticketAmount = ticketAmount;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public String getStageFromId() {
        return stageFromId;
    }

    public void setStageFromId(String stageFromId) {
        this.stageFromId = stageFromId;
    }

    public String getStageToId() {
        return stageToId;
    }

    public void setStageToId(String stageToId) {
        this.stageToId = stageToId;
    }


    public String getNoOfPax() {
        return noOfPax;
    }

    public void setNoOfPax(String noOfPax) {
        this.noOfPax = noOfPax;
    }

    public boolean isSyncedWithServer() {
        return syncedWithServer;
    }

    public void setSyncedWithServer(boolean syncedWithServer) {
        this.syncedWithServer = syncedWithServer;
    }

    public String getEmployeeNo() {
        return employeeNo;
    }

    public void setEmployeeNo(String employeeNo) {
        this.employeeNo = employeeNo;
    }

    public String getFleetNo() {
        return fleetNo;
    }

    public void setFleetNo(String fleetNo) {
        this.fleetNo = fleetNo;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getMpesaPhoneNo() {
        return mpesaPhoneNo;
    }

    public void setMpesaPhoneNo(String mpesaPhoneNo) {
        this.mpesaPhoneNo = mpesaPhoneNo;
    }

    public String getMpesaTransactionCode() {
        return mpesaTransactionCode;
    }

    public void setMpesaTransactionCode(String mpesaTransactionCode) {
        this.mpesaTransactionCode = mpesaTransactionCode;
    }

    public String getImeiNo() {
        return imeiNo;
    }

    public void setImeiNo(String imeiNo) {
        this.imeiNo = imeiNo;
    }

    public String getAddedOn() {
        return addedOn;
    }

    public void setAddedOn(String addedOn) {
        this.addedOn = addedOn;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
