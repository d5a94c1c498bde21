/*
 * Read-only Gson target for a gift card transaction listing: the transactions plus a count and a
 * total value. It has no setters, so its fields are filled only by Gson's reflection and stay null
 * for any key missing from the JSON.
 */
package com.talnorio.androidclient.model.giftcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

@SuppressWarnings("checkstyle:RedundantModifier")
public class GetGiftCardTransactionsResponse {

    @SerializedName("transactions")
    @Expose
    private ArrayList<GiftCardTransaction> transactions;

    @SerializedName("totalCount")
    @Expose
    private Integer totalCount;

    @SerializedName("totalValue")
    @Expose
    private BigDecimal totalValue;

    public Integer getTotalCount() {
        return totalCount;
    }

    public BigDecimal getTotalValue() {
        return totalValue;
    }

    public ArrayList<GiftCardTransaction> getTransactions() {
        return transactions;
    }
}
