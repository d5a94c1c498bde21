package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceiptTypeSummary {

    /**
     * Gson matches the annotation string, not the field name, so a field can be renamed freely,
     * but each key must stay exactly as the JSON spells it.
     */
    @Expose
    @SerializedName("SPLIT")
    private ReceiptTypeCount splitReceipts;
    @Expose
    @SerializedName("OTHER")
    private ReceiptTypeCount otherReceipts;
    @Expose
    @SerializedName("CHECK")
    private ReceiptTypeCount checkReceipts;
    @Expose
    @SerializedName("CASH")
    private ReceiptTypeCount cashReceipts;
    @Expose
    @SerializedName("STORECRT")
    private ReceiptTypeCount storeCreditReceipts;
    @Expose
    @SerializedName("CCRD")
    private ReceiptTypeCount cardReceipts;
    @Expose
    @SerializedName("GCRD")
    private ReceiptTypeCount giftCardReceipts;

    /**
     * 
     * @return
     *     The SPLIT
     */
    public ReceiptTypeCount getSPLIT() {
        // The getter is named after the JSON key while the field has another name, so searching
        // for the field name alone does not find these accessors.
        return splitReceipts;
    }

    /**
     * 
     * @param SPLIT
     *     The SPLIT
     */
    public void setSPLIT(ReceiptTypeCount SPLIT) {
        this.splitReceipts = SPLIT;
    }

    /**
     * 
     * @return
     *     The OTHER
     */
    public ReceiptTypeCount getOTHER() {
        return otherReceipts;
    }

    /**
     * 
     * @param OTHER
     *     The OTHER
     */
    public void setOTHER(ReceiptTypeCount OTHER) {
        this.otherReceipts = OTHER;
    }

    /**
     * 
     * @return
     *     The CHECK
     */
    public ReceiptTypeCount getCHECK() {
        return checkReceipts;
    }

    /**
     * 
     * @param CHECK
     *     The CHECK
     */
    public void setCHECK(ReceiptTypeCount CHECK) {
        this.checkReceipts = CHECK;
    }

    /**
     * 
     * @return
     *     The CASH
     */
    public ReceiptTypeCount getCASH() {
        return cashReceipts;
    }

    /**
     * 
     * @param CASH
     *     The CASH
     */
    public void setCASH(ReceiptTypeCount CASH) {
        this.cashReceipts = CASH;
    }

    /**
     * 
     * @return
     *     The STORECRT
     */
    public ReceiptTypeCount getSTORECRT() {
        return storeCreditReceipts;
    }

    /**
     * 
     * @param STORECRT
     *     The STORECRT
     */
    public void setSTORECRT(ReceiptTypeCount STORECRT) {
        this.storeCreditReceipts = STORECRT;
    }

    /**
     * 
     * @return
     *     The CCRD
     */
    public ReceiptTypeCount getCCRD() {
        return cardReceipts;
    }

    /**
     * 
     * @param CCRD
     *     The CCRD
     */
    public void setCCRD(ReceiptTypeCount CCRD) {
        this.cardReceipts = CCRD;
    }

    /**
     * 
     * @return
     *     The GCRD
     */
    public ReceiptTypeCount getGCRD() {
        return giftCardReceipts;
    }

    /**
     * 
     * @param GCRD
     *     The GCRD
     */
    public void setGCRD(ReceiptTypeCount GCRD) {
        this.giftCardReceipts = GCRD;
    }

}
