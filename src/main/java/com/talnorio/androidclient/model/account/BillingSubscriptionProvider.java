/*
 * Lists the billing providers a subscription can name; POYNT is the only one.
 */
package com.talnorio.androidclient.model.account;

public enum BillingSubscriptionProvider {
    POYNT
}
