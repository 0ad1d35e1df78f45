/*
 * Holds one refund record: the fleet number, the original payment amount and option, the refunded
 * amount and the refund date as text. Nothing links refundAmount to paymentAmount, so a refund
 * larger than the payment, or a negative one, is stored as given.
 */
package manu.apps.eticket.classes;

public class Refund {

    String fleetNo;
    double paymentAmount, refundAmount;
    String paymentOption,refundDate;

    public String getFleetNo() {
        return fleetNo;
    }

    public void setFleetNo(String fleetNo) {
        this.fleetNo = fleetNo;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public double getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(double refundAmount) {
        this.refundAmount = refundAmount;
    }

    public String getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public String getRefundDate() {
        return refundDate;
    }

    public void setRefundDate(String refundDate) {
        this.refundDate = refundDate;
    }
}
