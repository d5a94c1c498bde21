/*
 * Queue of pending gift card activations for one customer. setupCardsToActivate must run first;
 * callers then read the head with getCurrentTransaction, drop it with completeCurrentTransaction,
 * and repeat until cardsLeftToActivate returns zero.
 */
package com.talnorio.androidclient.model.giftcard;

import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.customer.Customer;

import java.math.BigDecimal;
import java.util.ArrayList;

public class GiftCardActivationData extends BaseModel {

    private Customer customer;
    private ArrayList<GiftCardTransaction> cardsToActivate;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Replaces any earlier queue; amounts [25, 50] give two ACTIVATE transactions, and after one
     * completion the current one carries 50 with one left.
     */
    public void setupCardsToActivate(ArrayList<BigDecimal> amounts) {
        cardsToActivate = new ArrayList<>();
        for (BigDecimal value : amounts) {
            GiftCardTransaction activationTranaction = new GiftCardTransaction();
            activationTranaction.setAmount(value);
            activationTranaction.setTxnType("ACTIVATE");
            cardsToActivate.add(activationTranaction);
        }
    }

    /**
     * Throws IndexOutOfBoundsException once the queue is empty, and NullPointerException if setup
     * never ran.
     */
    public GiftCardTransaction getCurrentTransaction() {
        return cardsToActivate.get(0);
    }

    public void completeCurrentTransaction() {
        if (cardsToActivate != null && cardsToActivate.size() > 0) {
            cardsToActivate.remove(0);
        }
    }

    public int cardsLeftToActivate() {
        return cardsToActivate.size();
    }
}
