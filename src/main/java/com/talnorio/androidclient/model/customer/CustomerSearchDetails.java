/*
 * Represents one customer search hit, read from JSON, that pairs a customer id and the matched
 * value with the full customer record. The digits-only form of the value is computed on first
 * request and cached. clone builds a shallow copy by hand.
 */
package com.talnorio.androidclient.model.customer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;

import unnamed.EmailValidator;

public class CustomerSearchDetails extends BaseModel{

    @Expose
    @SerializedName("id")
    private Long customerId;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("customer")
    private Customer customer;

    private String numbersOnlyValue;

    public Long getCustomerId() {
        return customerId;
    }

    public String getValue() {
        return value;
    }

    public Customer getCustomer() {
        return customer;
    }

    /**
     * Caches on the first call; value has no setter, so the cached digits cannot fall out of step
     * with it.
     */
    public String getNumbersOnlyValue() {
        if (numbersOnlyValue == null) {
            numbersOnlyValue = EmailValidator.extractDigits(value);
        }
        return numbersOnlyValue;
    }

    @Override
    public String toString() {
        return "Id - " + customerId + " Value - " + value;
    }

    /**
     * The result of super.clone() is discarded. The copy shares the same Customer object and
     * leaves numbersOnlyValue unset, so the copy recomputes it on demand.
     */
    @Override
    public CustomerSearchDetails clone() throws CloneNotSupportedException {
        super.clone();
        CustomerSearchDetails customerSearchDetails = new CustomerSearchDetails();
        customerSearchDetails.customerId = this.customerId;
        customerSearchDetails.value = this.value;
        customerSearchDetails.customer = this.customer;

        return customerSearchDetails;
    }
}
