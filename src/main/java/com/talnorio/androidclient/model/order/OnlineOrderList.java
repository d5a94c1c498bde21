/*
 * Wraps a Gson-read response with a numeric completion status and a list of OrderDetails.
 * getOrders returns the stored list itself, which is null when the JSON omits it.
 */
package com.talnorio.androidclient.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;

import java.util.ArrayList;

public class OnlineOrderList  extends BaseModel {
    @SerializedName("completionStatus")
    @Expose
    private Integer completionStatus;
    @SerializedName("orders")
    @Expose
    private ArrayList<OrderDetails> orders;

    public Integer getCompletionStatus() {
        return completionStatus;
    }

    public ArrayList<OrderDetails> getOrders() {
        return orders;
    }
}
