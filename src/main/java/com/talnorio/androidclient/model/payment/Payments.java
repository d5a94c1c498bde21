package com.talnorio.androidclient.model.payment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order's payments, stored apart from the order in the local order table (paymentsBlob).
 */
public class Payments implements Serializable {
    private final ArrayList<PaymentDetails> paymentDetails;

    public Payments(ArrayList<PaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public ArrayList<PaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }
}
