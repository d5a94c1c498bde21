/*
 * Carries one cash drawer shift as exchanged with the server through Gson. It records who opened
 * and closed the shift and when, and its opening, closing and computed balances. The drawer
 * transactions are grouped into a separate list per kind. Timestamps stay as the server's strings
 * and are parsed only in compareTo, which orders shifts by opening time. Denominations carry no
 * @Expose and are reached only through their getter and setter.
 */
package com.talnorio.androidclient.model.cashdrawer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.DateFormats;

public class CashDrawerShiftInfo extends BaseModel implements Comparable<CashDrawerShiftInfo> {
    /**
     * Named identifier in Java but written as "id" in JSON; getId and setId are its accessors.
     */
    @Expose
    @SerializedName("id")
    private Long identifier;

    @Expose
    @SerializedName("cashDrawerId")
    private Long cashDrawerId;

    @Expose
    @SerializedName("shiftNo")
    private Long shiftNo;

    @Expose
    @SerializedName("shiftOpenedTime")
    private String shiftOpenedTime;

    @Expose
    @SerializedName("shiftClosedTime")
    private String shiftClosedTime;

    @Expose
    @SerializedName("shiftClosingBal")
    private BigDecimal shiftClosingBalance;

    @Expose
    @SerializedName("shiftOpeningBal")
    private BigDecimal shiftOpeningBalance;

    /**
     * Both this and balDifference are stored as received; nothing here derives them from the
     * balances or the transaction lists.
     */
    @Expose
    @SerializedName("netComputedClosingBal")
    private BigDecimal netComputedClosingBal;

    @Expose
    @SerializedName("balDifference")
    private BigDecimal balDifference;

    /**
     * Each transaction list starts empty, so a shift built by either constructor has non-null
     * lists; a setter or an explicit JSON null can still replace one with null.
     */
    @Expose
    @SerializedName("drops")
    private ArrayList<CashDrawerTransactionInfo> drops = new ArrayList<>();

    @Expose
    @SerializedName("payIns")
    private ArrayList<CashDrawerTransactionInfo> payIns = new ArrayList<>();

    @Expose
    @SerializedName("payOuts")
    private ArrayList<CashDrawerTransactionInfo> payOuts = new ArrayList<>();

    @Expose
    @SerializedName("refunds")
    private ArrayList<CashDrawerTransactionInfo> refunds = new ArrayList<>();

    @Expose
    @SerializedName("sales")
    private ArrayList<CashDrawerTransactionInfo> sales = new ArrayList<>();

    @Expose
    @SerializedName("noSale")
    private ArrayList<CashDrawerTransactionInfo> noSales = new ArrayList<>();

    @Expose
    @SerializedName("shiftOpenUser")
    private String shiftOpenUser;

    @Expose
    @SerializedName("shiftClosedUser")
    private String shiftClosedUser;

    private ArrayList<CashDrawerDenomination> denominations;

    /**
     * Gson uses a no-arg constructor when one exists, so the empty-list initializers above also
     * apply to deserialized shifts.
     */
    public CashDrawerShiftInfo() {
    }

    /**
     * Takes the opening balance first and the closing balance second; ids, users and times stay
     * null and the lists stay empty.
     */
    public CashDrawerShiftInfo(BigDecimal shiftOpeningBalance, BigDecimal shiftClosingBalance) {
        this.shiftClosingBalance = shiftClosingBalance;
        this.shiftOpeningBalance = shiftOpeningBalance;
    }

    public Long getId() {
        return identifier;
    }

    public void setId(Long id) {
        this.identifier = id;
    }

    /**
     * Returns the held list itself, as do the other list getters, so adding to it changes this
     * shift.
     */
    public ArrayList<CashDrawerTransactionInfo> getPayOuts() {
        return payOuts;
    }

    public void setPayOuts(ArrayList<CashDrawerTransactionInfo> payOuts) {
        this.payOuts = payOuts;
    }

    public BigDecimal getShiftClosingBalance() {
        return shiftClosingBalance;
    }

    public void setShiftClosingBalance(BigDecimal shiftClosingBalance) {
        this.shiftClosingBalance = shiftClosingBalance;
    }

    public Long getCashDrawerId() {
        return cashDrawerId;
    }

    public void setCashDrawerId(Long cashDrawerId) {
        this.cashDrawerId = cashDrawerId;
    }

    public ArrayList<CashDrawerTransactionInfo> getDrops() {
        return drops;
    }

    public void setDrops(ArrayList<CashDrawerTransactionInfo> drops) {
        this.drops = drops;
    }

    public Long getShiftNo() {
        return shiftNo;
    }

    public void setShiftNo(Long shiftNo) {
        this.shiftNo = shiftNo;
    }

    public BigDecimal getBalDifference() {
        return balDifference;
    }

    public void setBalDifference(BigDecimal balDifference) {
        this.balDifference = balDifference;
    }

    public String getShiftClosedUser() {
        return shiftClosedUser;
    }

    public void setShiftClosedUser(String shiftClosedUser) {
        this.shiftClosedUser = shiftClosedUser;
    }

    public String getShiftOpenedTime() {
        return shiftOpenedTime;
    }

    public void setShiftOpenedTime(String shiftOpeneddTime) {
        this.shiftOpenedTime = shiftOpeneddTime;
    }

    public BigDecimal getShiftOpeningBalance() {
        return shiftOpeningBalance;
    }

    public void setShiftOpeningBalance(BigDecimal shiftOpeningalance) {
        this.shiftOpeningBalance = shiftOpeningalance;
    }

    public String getShiftOpenUser() {
        return shiftOpenUser;
    }

    public void setShiftOpenUser(String shiftOpenUser) {
        this.shiftOpenUser = shiftOpenUser;
    }

    public ArrayList<CashDrawerTransactionInfo> getPayIns() {
        return payIns;
    }

    public void setPayIns(ArrayList<CashDrawerTransactionInfo> payIns) {
        this.payIns = payIns;
    }

    public BigDecimal getNetComputedClosingBal() {
        return netComputedClosingBal;
    }

    public void setNetComputedClosingBal(BigDecimal netComputedClosingBal) {
        this.netComputedClosingBal = netComputedClosingBal;
    }

    public ArrayList<CashDrawerTransactionInfo> getRefunds() {
        return refunds;
    }

    public void setRefunds(ArrayList<CashDrawerTransactionInfo> refunds) {
        this.refunds = refunds;
    }

    public ArrayList<CashDrawerTransactionInfo> getSales() {
        return sales;
    }

    public void setSales(ArrayList<CashDrawerTransactionInfo> sales) {
        this.sales = sales;
    }

    public String getShiftClosedTime() {
        return shiftClosedTime;
    }

    public void setShiftClosedTime(String shiftClosedTime) {
        this.shiftClosedTime = shiftClosedTime;
    }

    public ArrayList<CashDrawerTransactionInfo> getNoSales() {
        return noSales;
    }

    public void setNoSales(ArrayList<CashDrawerTransactionInfo> noSales) {
        this.noSales = noSales;
    }

    public ArrayList<CashDrawerDenomination> getDenominations() {
        return denominations;
    }

    public void setDenominations(ArrayList<CashDrawerDenomination> denominations) {
        this.denominations = denominations;
    }

    /**
     * Parses both opening times on every call, so sorting many shifts repeats the parsing; a shift
     * opened at 09:00 sorts before one opened at 14:00 the same day. The comparison is invoked on
     * this shift's parsed value, so if parseDateTimeQuietly yields null for it, a
     * NullPointerException follows.
     */
    @Override
    public int compareTo(CashDrawerShiftInfo cashDrawerShiftInfo) {
        // ascending order by date [shiftOpenedTime]
        return DateFormats
                .parseDateTimeQuietly(getShiftOpenedTime())
                .compareTo(DateFormats.parseDateTimeQuietly(cashDrawerShiftInfo.getShiftOpenedTime()));
    }

}
