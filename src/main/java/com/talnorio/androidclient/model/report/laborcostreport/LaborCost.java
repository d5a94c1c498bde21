/*
 * Carries one period's labor figures as Gson fills them from JSON: regular, overtime and double
 * time hours, an estimated wage for each and their total, sales and tip amounts, and a projected
 * flag. No field is derived from another here, totals included. Each value is stored exactly as
 * received or set, so changing regularHours leaves totalHours untouched.
 */
package com.talnorio.androidclient.model.report.laborcostreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class LaborCost {

    @Expose
    @SerializedName("declaredTip")
    private BigDecimal declaredTip;
    /**
     * Hours are kept as BigDecimal like the money fields, and the three hour fields and totalHours
     * are not summed here.
     */
    @Expose
    @SerializedName("doubleTimeHours")
    private BigDecimal doubleTimeHours;
    @Expose
    @SerializedName("estimatedDoubleTimeWage")
    private BigDecimal estimatedDoubleTimeWage;
    @Expose
    @SerializedName("estimatedOverTimeWage")
    private BigDecimal estimatedOverTimeWage;
    /**
     * The three estimated wages match the three hour fields, and totalEstimatedWage arrives as its
     * own key rather than as their sum.
     */
    @Expose
    @SerializedName("estimatedRegularWage")
    private BigDecimal estimatedRegularWage;
    @Expose
    @SerializedName("gratuity")
    private BigDecimal gratuity;
    /**
     * A boxed Boolean has three states: true, false, and null when the key is absent.
     */
    @Expose
    @SerializedName("isProjected")
    private Boolean isProjected;
    @Expose
    @SerializedName("overTimeHours")
    private BigDecimal overTimeHours;
    @Expose
    @SerializedName("regularHours")
    private BigDecimal regularHours;
    /**
     * saleAmount and totalSales are two separate keys, and this class does not tie them to each
     * other.
     */
    @Expose
    @SerializedName("saleAmount")
    private BigDecimal saleAmount;
    @Expose
    @SerializedName("totalEstimatedWage")
    private BigDecimal totalEstimatedWage;
    @Expose
    @SerializedName("totalHours")
    private BigDecimal totalHours;
    @Expose
    @SerializedName("totalSales")
    private BigDecimal totalSales;
    /**
     * totalTip is stored as received and is not computed from declaredTip and gratuity.
     */
    @Expose
    @SerializedName("totalTip")
    private BigDecimal totalTip;

    /**
     * @return The estimatedRegularWage
     */
    public BigDecimal getEstimatedRegularWage() {
        return estimatedRegularWage;
    }

    /**
     * @param estimatedRegularWage The estimatedRegularWage
     */
    public void setEstimatedRegularWage(BigDecimal estimatedRegularWage) {
        this.estimatedRegularWage = estimatedRegularWage;
    }

    /**
     * @return The totalHours
     */
    public BigDecimal getTotalHours() {
        return totalHours;
    }

    /**
     * @param totalHours The totalHours
     */
    public void setTotalHours(BigDecimal totalHours) {
        this.totalHours = totalHours;
    }

    /**
     * @return The saleAmount
     */
    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    /**
     * @param saleAmount The saleAmount
     */
    public void setSaleAmount(BigDecimal saleAmount) {
        this.saleAmount = saleAmount;
    }

    /**
     * @return The totalTip
     */
    public BigDecimal getTotalTip() {
        return totalTip;
    }

    /**
     * @param totalTip The totalTip
     */
    public void setTotalTip(BigDecimal totalTip) {
        this.totalTip = totalTip;
    }

    /**
     * @return The doubleTimeHours
     */
    public BigDecimal getDoubleTimeHours() {
        return doubleTimeHours;
    }

    /**
     * @param doubleTimeHours The doubleTimeHours
     */
    public void setDoubleTimeHours(BigDecimal doubleTimeHours) {
        this.doubleTimeHours = doubleTimeHours;
    }

    /**
     * @return The totalSales
     */
    public BigDecimal getTotalSales() {
        return totalSales;
    }

    /**
     * @param totalSales The totalSales
     */
    public void setTotalSales(BigDecimal totalSales) {
        this.totalSales = totalSales;
    }

    /**
     * @return The declaredTip
     */
    public BigDecimal getDeclaredTip() {
        return declaredTip;
    }

    /**
     * @param declaredTip The declaredTip
     */
    public void setDeclaredTip(BigDecimal declaredTip) {
        this.declaredTip = declaredTip;
    }

    /**
     * @return The estimatedDoubleTimeWage
     */
    public BigDecimal getEstimatedDoubleTimeWage() {
        return estimatedDoubleTimeWage;
    }

    /**
     * @param estimatedDoubleTimeWage The estimatedDoubleTimeWage
     */
    public void setEstimatedDoubleTimeWage(BigDecimal estimatedDoubleTimeWage) {
        this.estimatedDoubleTimeWage = estimatedDoubleTimeWage;
    }

    /**
     * @return The gratuity
     */
    public BigDecimal getGratuity() {
        return gratuity;
    }

    /**
     * @param gratuity The gratuity
     */
    public void setGratuity(BigDecimal gratuity) {
        this.gratuity = gratuity;
    }

    /**
     * @return The isProjected
     */
    public Boolean isProjected() {
        // Returns the boxed value, so using it straight in a condition throws NullPointerException
        // when the key was absent. Comparing with Boolean.TRUE treats null as false.
        return isProjected;
    }

    /**
     * @param isProjected The isProjected
     */
    public void setIsProjected(Boolean isProjected) {
        // Gson sets the field directly, so it calls neither this setter nor the isProjected
        // getter.
        this.isProjected = isProjected;
    }

    /**
     * @return The overTimeHours
     */
    public BigDecimal getOverTimeHours() {
        return overTimeHours;
    }

    /**
     * @param overTimeHours The overTimeHours
     */
    public void setOverTimeHours(BigDecimal overTimeHours) {
        this.overTimeHours = overTimeHours;
    }

    /**
     * @return The totalEstimatedWage
     */
    public BigDecimal getTotalEstimatedWage() {
        return totalEstimatedWage;
    }

    /**
     * @param totalEstimatedWage The totalEstimatedWage
     */
    public void setTotalEstimatedWage(BigDecimal totalEstimatedWage) {
        // Replacing the total leaves the three per-rate wages as they were, so the total can
        // disagree with them afterwards.
        this.totalEstimatedWage = totalEstimatedWage;
    }

    /**
     * @return The regularHours
     */
    public BigDecimal getRegularHours() {
        return regularHours;
    }

    /**
     * @param regularHours The regularHours
     */
    public void setRegularHours(BigDecimal regularHours) {
        this.regularHours = regularHours;
    }

    /**
     * @return The estimatedOverTimeWage
     */
    public BigDecimal getEstimatedOverTimeWage() {
        return estimatedOverTimeWage;
    }

    /**
     * @param estimatedOverTimeWage The estimatedOverTimeWage
     */
    public void setEstimatedOverTimeWage(BigDecimal estimatedOverTimeWage) {
        // Like the other setters, this stores the reference as given, with no null or range check.
        this.estimatedOverTimeWage = estimatedOverTimeWage;
    }
}
