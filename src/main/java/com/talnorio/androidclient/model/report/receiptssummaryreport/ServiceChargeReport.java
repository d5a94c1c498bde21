package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ServiceChargeReport {
    /**
     * Map under the "ServiceCharge" key, null when that key is absent. HashMap iteration order is
     * unspecified, so any display order has to come from sorting, for example with
     * ServiceChargeData.nameCompartor().
     */
    @Expose
    @SerializedName("ServiceCharge")
    private HashMap<String, ServiceChargeData> serviceChargeSummary;

    public HashMap<String, ServiceChargeData> getServiceChargeSummary() {
        return serviceChargeSummary;
    }

    public void setServiceChargeSummary(HashMap<String, ServiceChargeData> serviceChargeSummary) {
        this.serviceChargeSummary = serviceChargeSummary;
    }
}
