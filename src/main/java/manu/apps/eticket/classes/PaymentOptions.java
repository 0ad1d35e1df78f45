/*
 * Pairs a payment option's number with its label, both set in the constructor; the picker lists
 * each instance by that label, through toString.
 */
package manu.apps.eticket.classes;

import androidx.annotation.NonNull;

public class PaymentOptions {

    int paymentOptionId;
    String paymentOptionName;

    public PaymentOptions(int paymentOptionId, String paymentOptionName) {
        this.paymentOptionId = paymentOptionId;
        this.paymentOptionName = paymentOptionName;
    }

    public String getPaymentOptionName() {
        return paymentOptionName;
    }

    @NonNull
    @Override
    public String toString() {
        // The payment option picker shows the option's name.
        return paymentOptionName;
    }
}
