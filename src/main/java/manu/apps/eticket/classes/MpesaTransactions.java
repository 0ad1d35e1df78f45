package manu.apps.eticket.classes;

/**
 * One M-Pesa transaction, read by Gson from the backend's field names. transactionTime is the
 * 14-character yyyyMMddHHmmss time and verified is "1" or "0".
 */
public class MpesaTransactions {

    String fleetNo, name, transactionId, transactionTime, verified;
    double transactionAmount;

    public String getFleetNo() {
        return fleetNo;
    }

    public String getName() {
        return name;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public String getVerified() {
        return verified;
    }
}
