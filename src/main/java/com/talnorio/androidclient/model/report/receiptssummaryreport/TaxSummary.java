/*
 * Groups a list of tax names with two TaxData objects, one for tax amounts and one for taxable
 * revenue, each split into sale and refund maps.
 */
package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TaxSummary {

    /**
     * Fields here are package-private as well as reachable through getters and setters, so classes
     * in this package can read or replace them directly.
     */
    @SerializedName("taxNames")
    @Expose
    ArrayList<String> taxNames = new ArrayList<String>();
    
    @SerializedName("multiTaxSummary")
    @Expose
    TaxData multiTaxSummary;
    
    @SerializedName("multiTaxableRevenue")
    @Expose
    TaxData multiTaxableRevenue;

    public ArrayList<String> getTaxNames() {
        return taxNames;
    }

    public void setTaxNames(ArrayList<String> taxNames) {
        this.taxNames = taxNames;
    }

    public TaxData getMultiTaxSummary() {
        return multiTaxSummary;
    }

    public void setMultiTaxSummary(TaxData multiTaxSummary) {
        this.multiTaxSummary = multiTaxSummary;
    }

    public TaxData getMultiTaxableRevenue() {
        return multiTaxableRevenue;
    }

    public void setMultiTaxableRevenue(TaxData multiTaxableRevenue) {
        this.multiTaxableRevenue = multiTaxableRevenue;
    }
}
