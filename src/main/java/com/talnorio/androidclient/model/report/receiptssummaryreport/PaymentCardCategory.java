package com.talnorio.androidclient.model.report.receiptssummaryreport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentCardCategory {

    @Expose
    @SerializedName("AMEX")
    private PaymentCardDetail AMEX;
    @Expose
    @SerializedName("DISCOVER")
    private PaymentCardDetail DISCOVER;
    @Expose
    @SerializedName("VISA")
    private PaymentCardDetail VISA;
    /**
     * Gson matches each key exactly, including its case, and this key is the only one of the five
     * that is not all upper case; respelling it to match the others would stop JSON written this
     * way from being read.
     */
    @Expose
    @SerializedName("MasterCard")
    private PaymentCardDetail MasterCard;
    @Expose
    @SerializedName("OTHER_CARD")
    private PaymentCardDetail OTHER_CARD;

    /**
     * 
     * @return
     *     The AMEX
     */
    public PaymentCardDetail getAMEX() {
        return AMEX;
    }

    /**
     * 
     * @param AMEX
     *     The AMEX
     */
    public void setAMEX(PaymentCardDetail AMEX) {
        this.AMEX = AMEX;
    }

    /**
     * 
     * @return
     *     The DISCOVER
     */
    public PaymentCardDetail getDISCOVER() {
        return DISCOVER;
    }

    /**
     * 
     * @param DISCOVER
     *     The DISCOVER
     */
    public void setDISCOVER(PaymentCardDetail DISCOVER) {
        this.DISCOVER = DISCOVER;
    }

    /**
     * 
     * @return
     *     The VISA
     */
    public PaymentCardDetail getVISA() {
        return VISA;
    }

    /**
     * 
     * @param VISA
     *     The VISA
     */
    public void setVISA(PaymentCardDetail VISA) {
        this.VISA = VISA;
    }

    /**
     * 
     * @return
     *     The MasterCard
     */
    public PaymentCardDetail getMasterCard() {
        return MasterCard;
    }

    /**
     * 
     * @param MasterCard
     *     The MasterCard
     */
    public void setMasterCard(PaymentCardDetail MasterCard) {
        this.MasterCard = MasterCard;
    }

    /**
     * 
     * @return
     *     The OTHER_CARD
     */
    public PaymentCardDetail getOTHER_CARD() {
        return OTHER_CARD;
    }

    /**
     * 
     * @param OTHER_CARD
     *     The OTHER_CARD
     */
    public void setOTHER_CARD(PaymentCardDetail OTHER_CARD) {
        this.OTHER_CARD = OTHER_CARD;
    }

}
