/*
 * Models one cash drawer transaction exchanged with the server through Gson, keeping its type in
 * two linked forms. One form is the server's string code, which is serialized; the other is the
 * Type enum used in the app. Each setter converts its form into the other through a switch over
 * the eight codes. getTransactionType derives the enum lazily when only the string is present.
 * localizedTransactionType turns the enum into a display label from string resources, with shorter
 * wording for some types.
 */
package com.talnorio.androidclient.model.cashdrawer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

public class CashDrawerTransactionInfo extends BaseModel {
    /**
     * Wire codes for transactionType; each maps to exactly one Type constant in both setters, so a
     * value survives a round trip between the two forms.
     */
    public static final String CASH_DRAWER_SERVER_ACTION_DROPS = "DROPS";
    public static final String CASH_DRAWER_SERVER_ACTION_PAYIN = "PAYIN";
    public static final String CASH_DRAWER_SERVER_ACTION_PAYOUT_TIPS = "PAYOUT_TIPS";
    public static final String CASH_DRAWER_SERVER_ACTION_PAYOUT_INVENTORY = "PAYOUT_INVENTORY";
    public static final String CASH_DRAWER_SERVER_ACTION_PAYOUT_OTHERS = "PAYOUT_OTHERS";
    public static final String CASH_DRAWER_SERVER_ACTION_REFUND = "REFUND";
    public static final String CASH_DRAWER_SERVER_ACTION_SALE = "SALE";
    public static final String CASH_DRAWER_SERVER_ACTION_NOSALE = "NOSALE";

    @Expose
    @SerializedName("createdOn")
    private String createdOn;

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("transactionType")
    private String serverTransactionType;
    /**
     * Kept in step with serverTransactionType by the setters below; Gson fills that string by
     * field access without calling the setter, so this can still be null after reading.
     */
    private Type transactionType;

    @Expose
    @SerializedName("createdUser")
    private String createdUser;

    @Expose
    @SerializedName("modifiedUser")
    private String modifiedUser;

    @Expose
    @SerializedName("isDeleted")
    private Boolean isDeleted;

    @Expose
    @SerializedName("cashDrawerShiftId")
    private Long cashDrawerShiftId;

    @Expose
    @SerializedName("amount")
    private BigDecimal amount;

    @Expose
    @SerializedName("transactionNotes")
    private String transactionNotes;

    public String getServerTransactionType() {
        return serverTransactionType;
    }

    /**
     * The string is stored before the switch, so a null argument is kept and then throws
     * NullPointerException. A code outside the eight constants is stored but leaves
     * transactionType as it was, so the two fields can then disagree.
     */
    public void setServerTransactionType(String serverTransactionType) {
        this.serverTransactionType = serverTransactionType;
        switch (serverTransactionType) {
            case CASH_DRAWER_SERVER_ACTION_DROPS:
                this.transactionType = Type.Drop;
                break;
            case CASH_DRAWER_SERVER_ACTION_PAYIN:
                this.transactionType = Type.PayIn;
                break;
            case CASH_DRAWER_SERVER_ACTION_PAYOUT_TIPS:
                this.transactionType = Type.PayOutTips;
                break;
            case CASH_DRAWER_SERVER_ACTION_PAYOUT_INVENTORY:
                this.transactionType = Type.PayOutInventory;
                break;
            case CASH_DRAWER_SERVER_ACTION_PAYOUT_OTHERS:
                this.transactionType = Type.PayOutOther;
                break;
            case CASH_DRAWER_SERVER_ACTION_REFUND:
                this.transactionType = Type.Refund;
                break;
            case CASH_DRAWER_SERVER_ACTION_SALE:
                this.transactionType = Type.Sale;
                break;
            case CASH_DRAWER_SERVER_ACTION_NOSALE:
                this.transactionType = Type.NoSale;
                break;
        }
    }

    /**
     * Example: after Gson reads "PAYIN", the first call finds transactionType null, runs
     * setServerTransactionType("PAYIN") and returns PayIn; later calls return the cached value. An
     * unknown code keeps returning null and retries on each call.
     */
    public Type getTransactionType() {
        if (transactionType == null && serverTransactionType != null) {
            setServerTransactionType(serverTransactionType);
        }
        return transactionType;
    }

    /**
     * A null argument is stored and then throws NullPointerException at the switch, leaving
     * serverTransactionType as it was.
     */
    public void setTransactionType(Type transactionType) {
        this.transactionType = transactionType;
        switch (this.transactionType) {
            case Drop:
                this.serverTransactionType = CASH_DRAWER_SERVER_ACTION_DROPS;
                break;
            case PayIn:
                this.serverTransactionType = CASH_DRAWER_SERVER_ACTION_PAYIN;
                break;
            case PayOutTips:
                this.serverTransactionType = CASH_DRAWER_SERVER_ACTION_PAYOUT_TIPS;
                break;
            case PayOutInventory:
                this.serverTransactionType = CASH_DRAWER_SERVER_ACTION_PAYOUT_INVENTORY;
                break;
            case PayOutOther:
                this.serverTransactionType = CASH_DRAWER_SERVER_ACTION_PAYOUT_OTHERS;
                break;
            case Refund:
                this.serverTransactionType = CASH_DRAWER_SERVER_ACTION_REFUND;
                break;
            case Sale:
                this.serverTransactionType = CASH_DRAWER_SERVER_ACTION_SALE;
                break;
            case NoSale:
                this.serverTransactionType = CASH_DRAWER_SERVER_ACTION_NOSALE;
                break;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getModifiedUser() {
        return modifiedUser;
    }

    public void setModifiedUser(String modifiedUser) {
        this.modifiedUser = modifiedUser;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public Long getCashDrawerShiftId() {
        return cashDrawerShiftId;
    }

    public void setCashDrawerShiftId(Long cashDrawerShiftId) {
        this.cashDrawerShiftId = cashDrawerShiftId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Returns the boxed value, which is null when the server omits isDeleted; unboxing it in a
     * condition would then throw.
     */
    public Boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getTransactionNotes() {
        return transactionNotes;
    }

    public void setTransactionNotes(String transactionNotes) {
        this.transactionNotes = transactionNotes;
    }

    /**
     * shortString picks an abbreviated label only for the three payout types and NoSale; the other
     * types read the same either way. The type comes from transactionType or, as Gson leaves it,
     * from the server string; with neither set the switch throws NullPointerException.
     */
    public String localizedTransactionType(boolean shortString) {
        switch (getTransactionType()) {
            case Drop:
                // Labels are looked up at call time through talnorio.getInstance().getString, so
                // they follow the app's current resources.
                return talnorio.getInstance().getString(R.string.Drop);
            case PayIn:
                return talnorio.getInstance().getString(R.string.PayIn);
            case PayOutTips:
                return shortString ?
                        talnorio.getInstance().getString(R.string.Tips) :
                        talnorio.getInstance().getString(R.string.PayoutTips);
            case PayOutInventory:
                return shortString ?
                        talnorio.getInstance().getString(R.string.CashDrawerTransactionTypePayoutInventoryShort) :
                        talnorio.getInstance().getString(R.string.CashDrawerTransactionTypePayoutInventory);
            case PayOutOther:
                return shortString ?
                        talnorio.getInstance().getString(R.string.Other) :
                        talnorio.getInstance().getString(R.string.PayoutOther);
            case Refund:
                return talnorio.getInstance().getString(R.string.Refund);
            case Sale:
                return talnorio.getInstance().getString(R.string.Sale);
            case NoSale:
                return shortString ?
                        talnorio.getInstance().getString(R.string.NoSaleShort) :
                        talnorio.getInstance().getString(R.string.NoSale);
        }

        // Reached only by a Type constant with no case above; each of the eight current constants
        // returns earlier.
        return "";
    }

    /**
     * App-side form of the transaction type; a new constant needs a matching code and cases in
     * both setters and in localizedTransactionType.
     */
    public enum Type {
        Drop,
        PayIn,
        PayOutTips,
        PayOutInventory,
        PayOutOther,
        Refund,
        Sale,
        NoSale
    }
}
