/*
 * Builds a report search request body: a start and end date plus a list of merchant ids, written
 * by Gson under the keys in @SerializedName. The constructor seeds that list with the report
 * merchant id taken from the application's component.
 */
package com.talnorio.androidclient.model.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;

public class BaseSearchCriteria {

    @Expose
    @SerializedName("startDate")
    private String startDate;

    @Expose
    @SerializedName("endDate")
    private  String endDate;

    /**
     * The JSON key is pmerchantIds, not merchantIds, so the server sees that name.
     */
    @Expose
    @SerializedName("pmerchantIds")
    private ArrayList<Long> merchantIds = new ArrayList<Long>();

    /**
     * Reads the application singleton, so it can only run once that instance and its component
     * exist; the list starts with exactly one id, and the date strings are stored as given without
     * parsing.
     */
    public BaseSearchCriteria(String start, String end) {
        this.setStartDate(start);
        this.setEndDate(end);
        merchantIds.add(talnorio.getInstance().getAppComponent().getMerchantData().reportMerchantId());
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public ArrayList<Long> getMerchantIds() {
        return merchantIds;
    }

    /**
     * Replaces the whole list, including the id the constructor added.
     */
    public void setMerchantIds(ArrayList<Long> merchantIds) {
        this.merchantIds = merchantIds;
    }

}
