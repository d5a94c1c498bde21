/*
 * Gson model of one tax and its per-category overrides, kept apart for dine-in and to-go. Both
 * lookups go through getTaxSettingForCategoryId. It walks a list that the getters create empty
 * when the JSON left it out. isTaxEnabledForCategoryId and isToGoTaxEnabledForCategoryId then fall
 * back to isEnabled or isEnabledOnToGo when no live setting exists for the category.
 */
package com.talnorio.androidclient.model.tax;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A tax of the store's menu: a percent or flat rate, on for dine-in and to-go orders by default,
 * with per-category settings that override those defaults.
 */
public class Tax implements Serializable {
    /** Stored in taxType by ordinal. */
    public enum TaxType { Percent, FlatRate }

    /**
     * Gson reads the id from either "id" or "taxId" and writes it as "id".
     */
    @SerializedName(value = "id", alternate = {"taxId"}) @Expose private Long id;
    @SerializedName("taxName") @Expose private String taxName;
    /**
     * Stays zero when the JSON has no taxRate key.
     */
    @SerializedName("taxRate") @Expose private BigDecimal taxRate = BigDecimal.ZERO;
    /**
     * Ordinal of TaxType: 0 is Percent and 1 is FlatRate.
     */
    @SerializedName("taxType") @Expose private int taxType;
    @SerializedName("isEnabled") @Expose private boolean isEnabled;
    @SerializedName("isEnabledOnToGo") @Expose private boolean isEnabledOnToGo;
    @SerializedName("isInclusive") @Expose private boolean isInclusive;
    @SerializedName("isDefaultSalesTax") @Expose private boolean isDefaultSalesTax;
    @SerializedName("categoryTaxSettings") @Expose private ArrayList<TaxSetting> categoryTaxSettings;
    @SerializedName("categoryToGoTaxSettings") @Expose private ArrayList<TaxSetting> categoryToGoTaxSettings;

    public Long getId() { return id; }
    public String getTaxName() { return taxName; }
    public void setTaxName(String taxName) { this.taxName = taxName; }
    public BigDecimal getTaxRate() { return taxRate; }
    public void setTaxRate(BigDecimal taxRate) { this.taxRate = taxRate; }
    public int getTaxType() { return taxType; }
    public void setTaxType(int taxType) { this.taxType = taxType; }
    public boolean isEnabled() { return isEnabled; }
    public void setIsEnabled(boolean enabled) { isEnabled = enabled; }
    public boolean isEnabledOnToGo() { return isEnabledOnToGo; }
    public void setIsEnabledOnToGo(boolean enabledOnToGo) { isEnabledOnToGo = enabledOnToGo; }
    public boolean isInclusive() { return isInclusive; }
    public void setIsInclusive(boolean inclusive) { isInclusive = inclusive; }
    public boolean isDefaultSalesTax() { return isDefaultSalesTax; }

    public ArrayList<TaxSetting> getCategoryTaxSettings() {
        // The new list is kept in the field, so items added through the returned list stay with
        // the tax.
        if (categoryTaxSettings == null) categoryTaxSettings = new ArrayList<>();
        return categoryTaxSettings;
    }

    public ArrayList<TaxSetting> getCategoryToGoTaxSettings() {
        if (categoryToGoTaxSettings == null) categoryToGoTaxSettings = new ArrayList<>();
        return categoryToGoTaxSettings;
    }

    /** The category's setting in the dine-in or the to-go list, deleted ones included; null if none. */
    public TaxSetting getTaxSettingForCategoryId(Long categoryId, boolean toGo) {
        // Scans the list chosen by toGo, and the first setting with the same category id wins. A
        // null categoryId matches nothing, so it returns null.
        for (TaxSetting setting : toGo ? getCategoryToGoTaxSettings() : getCategoryTaxSettings()) {
            if (categoryId != null && categoryId.equals(setting.getCategoryId())) return setting;
        }
        return null;
    }

    /** A category's live (not deleted) setting decides; without one the tax-level flag does. */
    public boolean isTaxEnabledForCategoryId(Long categoryId) {
        TaxSetting setting = getTaxSettingForCategoryId(categoryId, false);
        // For example, a live setting with isEnabled false turns the tax off for that category
        // even if the tax is enabled. A deleted setting with isEnabled true falls back to
        // isEnabled.
        return setting != null && !setting.isDeleted() ? setting.isEnabled() : isEnabled;
    }

    /**
     * Same rule as the dine-in check, over the to-go list, and it falls back to isEnabledOnToGo.
     */
    public boolean isToGoTaxEnabledForCategoryId(Long categoryId) {
        TaxSetting setting = getTaxSettingForCategoryId(categoryId, true);
        return setting != null && !setting.isDeleted() ? setting.isEnabled() : isEnabledOnToGo;
    }
}
