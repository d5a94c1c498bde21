/*
 * Holds card details gathered on the device for a gift card payment: number, last four digits,
 * expiry, entry mode and encrypted track data. Some of these are mapped to JSON for Gson and some
 * are kept only locally. The card number can also be held digit by digit in scrambled int arrays,
 * where storeCardNumber and getCardNumberAtIndex are exact inverses. Being Serializable, all its
 * non-transient fields, arrays included, go into its serialized form.
 */
package com.talnorio.androidclient.model.giftcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.common.CardData;

import java.io.Serializable;

/**
 * This class holds locally data required to process gift card payment.
 */
public class GiftCardData implements Serializable {

    @SerializedName("cardNo")
    @Expose
    private String cardNo;

    @SerializedName("cardLast4Digit")
    @Expose
    private String cardLast4Digit;

    @SerializedName("cardExpDate")
    @Expose
    private String cardExpDate;

    @SerializedName("cardInputMode")
    @Expose
    private String cardInputMode;

    @SerializedName("ksn")
    @Expose
    private String ksn;

    @SerializedName("encryptedTrack1")
    @Expose
    private String encryptedTrack1;

    @SerializedName("encryptedTrack2")
    @Expose
    private String encryptedTrack2;

    private String encryptedTrack3;
    private String cardNumberManual;
    private CardData.EntryType entryType;
    // locally store card number in an array of ints - scrambled
    private int[] cardNumberIndexes;
    /**
     * Digit slots written through the position-to-slot map in cardNumberIndexes. Both arrays must
     * be allocated and be at least as long as the card number before any digit is stored, or the
     * array access throws.
     */
    private int[] cardNumbers;
    /**
     * Mask XORed onto each digit on write and removed again on read.
     */
    private int cardNumberXOR;

    /**
     * Stores value XOR mask in the slot that cardNumberIndexes gives for position; with mask 5,
     * digit 7 is stored as 2, and reading computes 2 ^ 5 = 7.
     */
    public void storeCardNumber(int value, int position) {
        cardNumbers[cardNumberIndexes[position]] = value ^ cardNumberXOR;
    }

    public int getCardNumberAtIndex(int position) {
        return cardNumbers[cardNumberIndexes[position]] ^ cardNumberXOR;
    }

    public void updateCardNumber(String card) {
        if (card == null)
            return;

        // Parses each character as one digit, so a space, dash or other non-digit throws
        // NumberFormatException part way through, with earlier digits already stored.
        for (int i = 0; i < card.length(); i++) {
            storeCardNumber(Integer.valueOf(card.substring(i, i + 1)), i);
        }
    }

    public String getCardInputMode() {
        return cardInputMode;
    }

    public void setCardInputMode(String cardInputMode) {
        this.cardInputMode = cardInputMode;
    }

    public void encryptCardNumber(String cardNumberManual) {
    }

    public CardData.EntryType getEntryType() {
        return entryType;
    }

    public void setEntryType(CardData.EntryType entryType) {
        this.entryType = entryType;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getCardLast4Digit() {
        return cardLast4Digit;
    }

    public void setCardLast4Digit(String cardLast4Digit) {
        this.cardLast4Digit = cardLast4Digit;
    }

    public String getEncryptedTrack1() {
        return encryptedTrack1;
    }

    public void setEncryptedTrack1(String encryptedTrack1) {
        this.encryptedTrack1 = encryptedTrack1;
    }

    public String getEncryptedTrack3() {
        return encryptedTrack3;
    }

    public void setEncryptedTrack3(String encryptedTrack3) {
        this.encryptedTrack3 = encryptedTrack3;
    }

    public String getCardNumberManual() {
        return cardNumberManual;
    }

    /**
     * A null value throws NullPointerException. "6001234567890" sets cardLast4Digit to "7890",
     * while a value shorter than four characters leaves the previous last-four value untouched.
     */
    public void setCardNumberManual(String value) {
        this.cardNumberManual = value;
        if (value.length() >= 4)
            cardLast4Digit = value.substring((value.length() - 4));
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getEncryptedTrack2() {
        return encryptedTrack2;
    }

    public void setEncryptedTrack2(String encryptedTrack2) {
        this.encryptedTrack2 = encryptedTrack2;
    }

    public String getCardExpDate() {
        return cardExpDate;
    }

    public void setCardExpDate(String cardExpDate) {
        this.cardExpDate = cardExpDate;
    }

}
