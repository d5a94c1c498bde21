/*
 * Carries the revenue figures for one order type: net revenue and total collected as BigDecimal
 * amounts, and receipt and guest counts as Long, each read from the JSON key of the same name.
 * orderType is the one field outside the JSON mapping, so code that builds or displays these
 * objects has to set it after parsing.
 */
package com.talnorio.androidclient.model.report.revenuebyordertypereport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

@SuppressWarnings("CanBeFinal")
public class OrderTypeData {

    @Expose
    @SerializedName("netRevenue")
    private BigDecimal netRevenue;
    @Expose
    @SerializedName("totalCollected")
    private BigDecimal totalCollected;
    /**
     * Counts are boxed Longs, so an absent key leaves them null rather than zero, and unboxing
     * them without a check would throw.
     */
    @Expose
    @SerializedName("receipts")
    private Long receipts;
    @Expose
    @SerializedName("numberOfGuests")
    private Long numberOfGuests;
    private String orderType;

    /**
     * 
     * @return
     *     The netRevenue
     */
    public BigDecimal getNetRevenue() {
        return netRevenue;
    }

    /**
     * 
     * @param netRevenue
     *     The netRevenue
     */
    public void setNetRevenue(BigDecimal netRevenue) {
        this.netRevenue = netRevenue;
    }

    /**
     * 
     * @return
     *     The totalCollected
     */
    public BigDecimal getTotalCollected() {
        return totalCollected;
    }

    /**
     * 
     * @param totalCollected
     *     The totalCollected
     */
    public void setTotalCollected(BigDecimal totalCollected) {
        this.totalCollected = totalCollected;
    }

    /**
     * 
     * @return
     *     The receipts
     */
    public Long getReceipts() {
        return receipts;
    }

    /**
     * 
     * @param receipts
     *     The receipts
     */
    public void setReceipts(Long receipts) {
        this.receipts = receipts;
    }

    /**
     * 
     * @return
     *     The numberOfGuests
     */
    public Long getNumberOfGuests() {
        return numberOfGuests;
    }

    /**
     * 
     * @param numberOfGuests
     *     The numberOfGuests
     */
    public void setNumberOfGuests(Long numberOfGuests) {
        this.numberOfGuests = numberOfGuests;
    }

    /**
     * Not set in API
     */
    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }
}
