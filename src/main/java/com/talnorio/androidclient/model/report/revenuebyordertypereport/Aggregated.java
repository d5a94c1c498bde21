/*
 * Holds one entry of the revenue-by-order-type report: the figures for regular and online orders,
 * each as an OrderTypeData, plus a reportOrderType string, all filled from JSON through the
 * @SerializedName keys.
 */
package com.talnorio.androidclient.model.report.revenuebyordertypereport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Aggregated {

    /**
     * The JSON uses the capitalised keys "Regular" and "Online", so the key strings, not the field
     * names, are what must match the response.
     */
    @Expose
    @SerializedName("Regular")
    private OrderTypeData regular;
    /**
     * Kept as a plain string; nothing here ties it to either of the two order-type fields.
     */
    @Expose
    @SerializedName("reportOrderType")
    private String reportOrderType;
    @Expose
    @SerializedName("Online")
    private OrderTypeData online;

    /**
     *
     * @return
     * The regular
     */
    public OrderTypeData getRegular() {
        return regular;
    }

    /**
     *
     * @param regular
     * The Regular
     */
    public void setRegular(OrderTypeData regular) {
        this.regular = regular;
    }

    /**
     *
     * @return
     * The reportOrderType
     */
    public String getReportOrderType() {
        return reportOrderType;
    }

    /**
     *
     * @param reportOrderType
     * The reportOrderType
     */
    public void setReportOrderType(String reportOrderType) {
        this.reportOrderType = reportOrderType;
    }

    /**
     *
     * @return
     * The online
     */
    public OrderTypeData getOnline() {
        return online;
    }

    /**
     * 
     * @param online
     * The Online
     */
    public void setOnline(OrderTypeData online) {
        this.online = online;
    }

}
