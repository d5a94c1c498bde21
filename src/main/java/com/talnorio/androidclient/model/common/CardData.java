/*
 * Encodes a card transaction's attributes as single-character codes packed into one string,
 * cardData, which Gson serializes under the same name. Grouped setters for entry method,
 * verification and processor first strip every code of their group and then append the chosen one.
 * Boolean flags are appended only when absent. Getters test membership with contains in a fixed
 * order and fall back to a default when no code is present. Codes are case-sensitive, so the
 * lowercase entry and flag codes never match the uppercase processor letters. For example, a new
 * instance after setEntryType(Chip), setCardValidation(Pin) and setProcessor("M") holds "c*M".
 */
package com.talnorio.androidclient.model.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;

public class CardData implements Serializable {

    /**
     * Entry-method codes; after setEntryType exactly one of these five is present in cardData.
     */
    private static final String CARDDATA_SWIPE = "s";
    private static final String CARDDATA_CHIP = "c";
    private static final String CARDDATA_TOKEN = "t";
    private static final String CARDDATA_MANUAL_ENTRY = "m";
    private static final String CARDDATA_CONTACTLESS = "n";

    /**
     * Cardholder verification codes; after setCardValidation exactly one of these four is present.
     */
    private static final String CARDDATA_PIN = "*";
    private static final String CARDDATA_PIN_AND_SIGN = "+";
    private static final String CARDDATA_SIGN = "_";
    private static final String CARDDATA_NO_VALIDATION = "v";

    /**
     * Standalone flags, each added at most once and independent of the entry and verification
     * groups.
     */
    private static final String CARDDATA_DEBIT = "d";
    private static final String CARDDATA_ONLINE_ORDER = "o";
    private static final String CARDDATA_HACK_FRENCH = "ƒ";
    private static final String CARDDATA_DIGITAL_SIGNATURE = "x";


    /**
     * Processor codes handed to setProcessor; being uppercase, they never match the lowercase
     * entry and flag codes.
     */
    public static final String CARDDATA_POYNT = "Y";
    public static final String CARDDATA_AXIUM = "A";


    public static final String CARDDATA_PAYPAL = "P";
    public static final String CARDDATA_USAEPAY = "U";
    public static final String CARDDATA_IMS = "I";
    public static final String CARDDATA_ELAVON = "E";
    public static final String CARDDATA_SUMUP = "S";
    public static final String CARDDATA_VANTIV = "V";
    public static final String CARDDATA_VERIFONE = "F";
    public static final String CARDDATA_MAGTEK = "D";
    public static final String CARDDATA_GLOBAL = "G";
    public static final String CARDDATA_CREDITCALL = "C";
    public static final String CARDDATA_MONERIS = "M";
    public static final String CARDDATA_UNINTEGRATED = "Z";
    public static final String CARDDATA_INGENICO_SEMI = "J";


    /**
     * The whole state of the object; every query and setter reads or rewrites this string, so it
     * must stay non-null.
     */
    @Expose
    @SerializedName("cardData")
    private String cardData;

    /**
     * Starts empty, which reads as Swipe entry, Sign verification, no flags, and counts as the
     * current processor.
     */
    public CardData() {
        cardData = "";
    }

    public String getCardData() {
        return cardData;
    }

    /**
     * Replaces all codes at once; a null here makes every later query throw a
     * NullPointerException, since each calls contains on the field.
     */
    public void setCardData(String cardData) {
        this.cardData = cardData;
    }

    /**
     * Removes each processor letter listed below and then appends the new one, so repeated calls
     * swap the processor rather than accumulate. Example: "c*M" with setProcessor("V") becomes
     * "c*" and then "c*V".
     */
    public void setProcessor(String processor) {
        cardData = cardData.replace("C", "");
        cardData = cardData.replace("D", "");
        cardData = cardData.replace("E", "");
        cardData = cardData.replace("F", "");
        cardData = cardData.replace("G", "");
        cardData = cardData.replace("I", "");
        cardData = cardData.replace("J", "");
        cardData = cardData.replace("M", "");
        cardData = cardData.replace("P", "");
        cardData = cardData.replace("S", "");
        cardData = cardData.replace("U", "");
        cardData = cardData.replace("V", "");
        cardData = cardData.replace("Y", "");
        cardData = cardData.replace("Z", "");
        cardData += processor;
    }

    /**
     * True when cardData already contains the active gateway's code. It is also true when it
     * contains none of the letters below, so a record with no processor recorded, such as a new
     * empty one, counts as current.
     */
    public boolean isCurrentProcessor() {
        if (cardData.contains(PaymentGateway.getInstance().cardDataProcessor())) {
            return true;
        }

        return !(cardData.contains("C")
                || cardData.contains("D")
                || cardData.contains("E")
                || cardData.contains("F")
                || cardData.contains("G")
                || cardData.contains("I")
                || cardData.contains("J")
                || cardData.contains("M")
                || cardData.contains("P")
                || cardData.contains("S")
                || cardData.contains("U")
                || cardData.contains("V")
                || cardData.contains("Y")
                || cardData.contains("Z"));
    }

    public boolean isOnlineOrder() {
        return cardData.contains(CARDDATA_ONLINE_ORDER);
    }

    public boolean hasDigitalSignature() { return cardData.contains(CARDDATA_DIGITAL_SIGNATURE); }

    /**
     * Appends only when absent, so repeated true calls don't duplicate the flag; false removes
     * every occurrence.
     */
    public void setHasDigitalSignature(boolean hasSignature) {
        if (hasSignature) {
            if (!hasDigitalSignature()) {
                cardData += CARDDATA_DIGITAL_SIGNATURE;
            }
        } else {
            cardData = cardData.replace(CARDDATA_DIGITAL_SIGNATURE, "");
        }
    }

    public boolean isDebit() {
        return cardData.contains(CARDDATA_DEBIT);
    }

    /**
     * Same add-once, remove-all pattern as setHasDigitalSignature; the lowercase debit code is
     * distinct from the uppercase CARDDATA_MAGTEK letter.
     */
    public void setDebit(boolean isDebit) {
        if (isDebit) {
            if (!isDebit()) {
                cardData += CARDDATA_DEBIT;
            }
        } else {
            cardData = cardData.replace(CARDDATA_DEBIT, "");
        }
    }

    /**
     * Tests codes in the priority order chip, contactless, manual, token. With none of them
     * present, whether or not CARDDATA_SWIPE is there, the result is Swipe.
     */
    public EntryType getEntryType() {
        if (cardData.contains(CARDDATA_CHIP)) {
            return EntryType.Chip;
        }
        if (cardData.contains(CARDDATA_CONTACTLESS)) {
            return EntryType.Contactless;
        }
        if (cardData.contains(CARDDATA_MANUAL_ENTRY)) {
            return EntryType.Manual;
        }
        if (cardData.contains(CARDDATA_TOKEN)) {
            return EntryType.Token;
        }
        return EntryType.Swipe;
    }

    /**
     * Strips all five entry codes before appending one, so getEntryType's priority order never has
     * to choose between two codes written here. Example: "s_" with Chip becomes "_" and then "_c".
     */
    public void setEntryType(EntryType entryType) {
        cardData = cardData.replace(CARDDATA_SWIPE, "");
        cardData = cardData.replace(CARDDATA_MANUAL_ENTRY, "");
        cardData = cardData.replace(CARDDATA_CHIP, "");
        cardData = cardData.replace(CARDDATA_CONTACTLESS, "");
        cardData = cardData.replace(CARDDATA_TOKEN, "");

        String entryCode;
        switch (entryType) {
            case Chip:
                entryCode = CARDDATA_CHIP;
                break;
            case Token:
                entryCode = CARDDATA_TOKEN;
                break;
            case Swipe:
                entryCode = CARDDATA_SWIPE;
                break;
            case Manual:
                entryCode = CARDDATA_MANUAL_ENTRY;
                break;
            case Contactless:
                entryCode = CARDDATA_CONTACTLESS;
                break;
            default:
                entryCode = CARDDATA_SWIPE;
                break;
        }

        cardData += entryCode;
    }

    public boolean isEntrySwipe() {
        return getEntryType() == EntryType.Swipe;
    }

    public boolean isEntryManual() {
        return getEntryType() == EntryType.Manual;
    }

    public boolean isEntryChip() {
        return getEntryType() == EntryType.Chip;
    }

    public boolean isEntryContactless() {
        return getEntryType() == EntryType.Contactless;
    }

    public boolean isEntryToken() {
        return getEntryType() == EntryType.Token;
    }

    /**
     * PIN is tested first, then PIN-and-sign, then no-validation. CARDDATA_SIGN itself is never
     * tested, so both a string holding it and an empty string read as Sign.
     */
    public CardValidation getCardValidation() {
        if (cardData.contains(CARDDATA_PIN)) {
            return CardValidation.Pin;
        }
        if (cardData.contains(CARDDATA_PIN_AND_SIGN)) {
            return CardValidation.PinAndSign;
        }
        if (cardData.contains(CARDDATA_NO_VALIDATION)) {
            return CardValidation.None;
        }
        return CardValidation.Sign;
    }

    /**
     * Strips the four verification codes and then appends one; Sign and any value the switch
     * doesn't list write CARDDATA_SIGN.
     */
    public void setCardValidation(CardValidation cardValidation) {
        cardData = cardData.replace(CARDDATA_SIGN, "");
        cardData = cardData.replace(CARDDATA_PIN, "");
        cardData = cardData.replace(CARDDATA_PIN_AND_SIGN, "");
        cardData = cardData.replace(CARDDATA_NO_VALIDATION, "");

        String validationCode;
        switch (cardValidation) {
            case Pin:
                validationCode = CARDDATA_PIN;
                break;
            case PinAndSign:
                validationCode = CARDDATA_PIN_AND_SIGN;
                break;
            case None:
                validationCode = CARDDATA_NO_VALIDATION;
                break;
            case Sign:
            default:
                validationCode = CARDDATA_SIGN;
                break;
        }

        cardData += validationCode;
    }

    /**
     * Returns an uppercased localized label from the app's string resources. For Sign, the label
     * depends on whether the digital-signature flag is set.
     */
    public String getCardValidationText() {
        switch (getCardValidation()) {
            case Pin:
                return talnorio.getInstance().getString(R.string.PinVerified).toUpperCase();
            case PinAndSign:
                return talnorio.getInstance().getString(R.string.VerifiedByPinAndSignature).toUpperCase();
            case Sign:
                return hasDigitalSignature()
                        ? talnorio.getInstance().getString(R.string.SignatureVerified).toUpperCase()
                        : talnorio.getInstance().getString(R.string.SignatureRequired).toUpperCase();
            case None:
                return talnorio.getInstance().getString(R.string.SignatureNotRequired).toUpperCase();
            default:
                return "";
        }
    }

    /**
     * A signature is needed for Sign and PinAndSign, and not for Pin or None.
     */
    public boolean isCVMSignatureRequired() {
        CardValidation cardValidation = getCardValidation();
        return cardValidation == CardValidation.Sign ||
               cardValidation == CardValidation.PinAndSign;
    }

    public boolean isCVMSign() {
        return getCardValidation() == CardValidation.Sign;
    }

    public boolean isCVMPin() {
        return getCardValidation() == CardValidation.Pin;
    }

    public boolean isCVMPinAndSign() { return getCardValidation() == CardValidation.PinAndSign; }

    public boolean isCVMNone() {
        return getCardValidation() == CardValidation.None;
    }

    public boolean isFrench () {
        return cardData.contains(CARDDATA_HACK_FRENCH);
    }

    /**
     * Adds the flag only when absent; no method in this class removes it.
     */
    public void setIsFrench() {
        if (!cardData.contains(CARDDATA_HACK_FRENCH)) {
            cardData += CARDDATA_HACK_FRENCH;
        }
    }

    /**
     * Entry methods decoded from cardData; Swipe is also the fallback when no entry code is
     * present.
     */
    public enum EntryType {
        Swipe, Manual, Chip, Contactless, Token
    }

    public enum CardValidation {
        Sign, Pin, PinAndSign, None
    }
}
