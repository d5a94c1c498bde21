/*
 * Maps one line of a void report entry from JSON: the product's name and its price as a
 * BigDecimal. Either one stays null when its key is absent.
 */
package com.talnorio.androidclient.model.report.voidreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/** One voided or refunded line of a void report entry. */
public class RefundHistoryDetails implements Serializable {
    @SerializedName("productName")
    @Expose
    private String productName;
    @SerializedName("price")
    @Expose
    private BigDecimal price;

    public String getProductName() {
        return productName;
    }

    public BigDecimal getPrice() {
        return price;
    }
}
