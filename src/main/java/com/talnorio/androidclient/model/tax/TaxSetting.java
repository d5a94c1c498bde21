package com.talnorio.androidclient.model.tax;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * A tax turned on or off for one product (taxId) or one category (categoryId). Two settings are
 * equal when they name the same tax, which is how callers find a product's setting for a tax.
 */
public class TaxSetting implements Serializable, Cloneable {
    @SerializedName("id") @Expose private Long id;
    @SerializedName("taxId") @Expose private Long taxId;
    @SerializedName("productId") @Expose private Long productId;
    @SerializedName("categoryId") @Expose private Long categoryId;
    @SerializedName("isEnabled") @Expose private boolean isEnabled;
    @SerializedName("isDeleted") @Expose private boolean isDeleted;

    public Long getId() { return id; }
    public Long getTaxId() { return taxId; }
    public void setTaxId(Long taxId) { this.taxId = taxId; }
    public void setProductId(Long productId) { this.productId = productId; }
    public Long getCategoryId() { return categoryId; }
    public void setCategoryId(Long categoryId) { this.categoryId = categoryId; }
    public boolean isEnabled() { return isEnabled; }
    public void setIsEnabled(boolean enabled) { isEnabled = enabled; }
    public boolean isDeleted() { return isDeleted; }
    public void setIsDeleted(boolean deleted) { isDeleted = deleted; }

    @Override
    public TaxSetting clone() {
        try {
            return (TaxSetting) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaxSetting && Objects.equals(taxId, ((TaxSetting) o).taxId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(taxId);
    }
}
