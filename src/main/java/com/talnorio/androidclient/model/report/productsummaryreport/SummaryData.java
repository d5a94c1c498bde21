/*
 * Wraps a product summary response: a map of ProductSummary values under the capitalized key
 * "ProductSummary", plus the list of tax names.
 */
package com.talnorio.androidclient.model.report.productsummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class SummaryData {
    /**
     * Unlike taxNames, this key is capitalized and must match exactly. The field shares the
     * class's name, and the setter's plain assignment targets this field.
     */
    @SerializedName("ProductSummary")
    @Expose
    private HashMap<String, ProductSummary> ProductSummary;
    @SerializedName("taxNames")
    @Expose
    private List<String> taxNames;

    public HashMap<String, ProductSummary> getProductSummary() {
        return ProductSummary;
    }

    public void setProductSummary(HashMap<String, ProductSummary> productSummary) {
        ProductSummary = productSummary;
    }

    public List<String> getTaxNames() {
        return taxNames;
    }

    public void setTaxNames(List<String> taxNames) {
        this.taxNames = taxNames;
    }
}
