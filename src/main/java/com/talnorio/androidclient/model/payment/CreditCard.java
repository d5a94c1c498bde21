/*
 * Holds one payment card's data and converts it to and from a compact JSON string keyed by short
 * codes. The data covers magnetic track strings, swipe data, encrypted and status fields, CVV,
 * ZIP, token, names, expiry and the card number. setCardNumber splits a number into an IIN of at
 * most six characters and a last-four part of at most four. getCardNumber rebuilds a 16-character
 * masked number from those two parts when no full number is stored. Static helpers classify a card
 * by its first four characters and run the Luhn check. getGiftCardNo takes a number from the first
 * non-empty track source.
 */
package com.talnorio.androidclient.model.payment;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talnorio.androidclient.model.common.CardData;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateFormats;
import unnamed.EmailValidator;
import unnamed.Logger;

public class CreditCard extends CardData {

    /* IIN - the issuer prefix of the card number; only its first 6 digits are kept here,
     * together with the last 4 digits of the card number.
     * **/

    // Credit Card Regular Expressions, matched against the first four digits:
    public static final String TYPE_VISA       =  "VISA";
    private static final String CC_REGEX_VISA  =  "^4[0-9]{3}$";

    public static final String TYPE_MASTER_CARD = "MasterCard";
    private static final String CC_REGEX_MC     = "^5[1-5][0-9]{2}$";

    public static final String TYPE_AMEX       = "AMEX";
    private static final String CC_REGEX_AMEX  = "^3[47][0-9]{2}$";

    public static final String TYPE_DC        = "DC"; //(Diners Club)
    private static final String CC_REGEX_DC   = "^3[68][0-9]{2}$";

    public static final String TYPE_JCB        = "JCB";
    /**
     * The 3x range is split without overlap: 34/37 is AMEX, 36/38 is DC and 35 is JCB, so the
     * order of checks in getCreditCardType decides nothing among them.
     */
    private static final String CC_REGEX_JCB   = "^35[0-9]{2}$";

    public static final String TYPE_DISCOVER       = "DISCOVER";
    /**
     * Accepts exactly 6011 or any 65xx prefix; other 60xx or 64xx prefixes fall through to OTHER.
     */
    private static final String CC_REGEX_DISCOVER  = "^(6011|65[0-9]{2})$";

    public static final String TYPE_OTHER = "OTHER";

    /**
     * These short keys are shared by the String constructor and getCompactMetaString; renaming one
     * makes strings written with the old key read back with that field null.
     */
    private static final String META_KEY_PRE_AUTH_TRACK_1    = "t1";
    private static final String META_KEY_PRE_AUTH_TRACK_2    = "t2";
    private static final String META_KEY_PRE_AUTH_TRACK_3    = "t3";
    private static final String META_KEY_PRE_AUTH_TRACK_2_MASKED = "t2m";
    private static final String META_KEY_SWIPE_DATA          = "sd";
    private static final String META_KEY_ENCRYPTED_MP        = "mp";
    private static final String META_KEY_MP_STATUS           = "mps";
    private static final String META_KEY_KSN                 = "ksn";
    private static final String META_KEY_CVV                 = "cv";
    private static final String META_KEY_ZIP                 = "zp";
    private static final String META_KEY_DEVICE_SERIAL_NUMBER = "dsn";
    private static final String META_KEY_TOKEN               = "tk";
    private static final String META_KEY_CARD_NUMBER         = "cn";
    private static final String META_KEY_FIRST_NAME          = "fn";
    private static final String META_KEY_LAST_NAME           = "ln";
    private static final String META_KEY_EXP_DATE            = "ex";
    private static final String META_KEY_CARD_IIN            = "in";
    private static final String META_KEY_CARD_LAST_4         = "l4";



    private String track1;
    private String track2;
    private String track2Masked;
    private String track3;
    private String swipeData;
    private String encryptedMP;
    private String mpStatus;
    private String ksn;
    private String cvv;
    private String zip;
    private String deviceSerialNumber;
    private String nameFirst;
    private String nameLast;
    private String token;
    private String expDate;

    /**
     * Only this field is left out of getCompactMetaString, so a card rebuilt from the meta string
     * has no signature.
     */
    private Bitmap signature;
    /**
     * May hold the number as given to setCardNumber, with separators, or a masked number cached by
     * getCardNumber.
     */
    private String cardNumber;
    private String cardLast4Digits;
    private String cardIIN;

    /**
     * Leaves every field null; the name, IIN and last-four getters turn null into "" on first
     * read.
     */
    public CreditCard() {
    }

    /**
     * Constructor
     *
     * @param metaString compact meta JSON string, as built by getCompactMetaString()
     */

    public CreditCard(String metaString) {
        this();
        try {
            // MapUtils.getString returns null for an absent key, so each setter below receives
            // null for any field that getCompactMetaString skipped as empty.
            HashMap<String, String> infoMap = EmailValidator.toMap(new JSONObject(metaString));
            this.setTrack1(MapUtils.getString(infoMap, META_KEY_PRE_AUTH_TRACK_1));
            this.setTrack2(MapUtils.getString(infoMap, META_KEY_PRE_AUTH_TRACK_2));
            this.setTrack3(MapUtils.getString(infoMap, META_KEY_PRE_AUTH_TRACK_3));
            this.setTrack2Masked(MapUtils.getString(infoMap, META_KEY_PRE_AUTH_TRACK_2_MASKED));
            this.setSwipeData(MapUtils.getString(infoMap, META_KEY_SWIPE_DATA));

            this.setEncryptedMP(MapUtils.getString(infoMap, META_KEY_ENCRYPTED_MP));
            this.setKsn(MapUtils.getString(infoMap, META_KEY_KSN));
            this.setMpStatus(MapUtils.getString(infoMap, META_KEY_MP_STATUS));

            this.setCvv(MapUtils.getString(infoMap, META_KEY_CVV));
            this.setZip(MapUtils.getString(infoMap, META_KEY_ZIP));

            this.setDeviceSerialNumber(MapUtils.getString(infoMap, META_KEY_DEVICE_SERIAL_NUMBER));
            this.setToken(MapUtils.getString(infoMap, META_KEY_TOKEN));


            // setCardNumber derives IIN and last four here, but the two setters that follow
            // overwrite them with the stored "in" and "l4" values, or with null when those keys
            // are absent.
            this.setCardNumber(MapUtils.getString(infoMap, META_KEY_CARD_NUMBER));
            this.setCardIIN(MapUtils.getString(infoMap, META_KEY_CARD_IIN));
            this.setCardLast4Digits(MapUtils.getString(infoMap, META_KEY_CARD_LAST_4));

            this.setNameFirst(MapUtils.getString(infoMap, META_KEY_FIRST_NAME));
            this.setNameLast(MapUtils.getString(infoMap, META_KEY_LAST_NAME));
            this.setExpDate(MapUtils.getString(infoMap, META_KEY_EXP_DATE));

        } catch (JSONException e) {
            // A malformed string is only logged, and the card keeps the defaults of the
            // no-argument constructor.
            Logger.debugThrowable(e);
        }
    }

    public void addStringToMap(Map<String, String> m, String key, String value) {
        // Null and empty values are skipped, so the JSON carries only fields that hold text.
        if (value != null && value.length() > 0) {
            m.put(key, value);
        }
    }

    public String getCompactMetaString() {
        HashMap<String, String> m = new HashMap<String, String>();
        this.addStringToMap(m, META_KEY_PRE_AUTH_TRACK_1, getTrack1());
        this.addStringToMap(m, META_KEY_PRE_AUTH_TRACK_2, getTrack2());
        this.addStringToMap(m, META_KEY_PRE_AUTH_TRACK_3, getTrack3());
        this.addStringToMap(m, META_KEY_PRE_AUTH_TRACK_2_MASKED, getTrack2Masked());
        this.addStringToMap(m, META_KEY_SWIPE_DATA, getSwipeData());
        this.addStringToMap(m, META_KEY_ENCRYPTED_MP, getEncryptedMP());
        this.addStringToMap(m, META_KEY_KSN, getKsn());
        this.addStringToMap(m, META_KEY_MP_STATUS, getMpStatus());
        this.addStringToMap(m, META_KEY_CVV, getCvv());
        this.addStringToMap(m, META_KEY_ZIP, getZip());
        this.addStringToMap(m, META_KEY_DEVICE_SERIAL_NUMBER, getDeviceSerialNumber());
        this.addStringToMap(m, META_KEY_TOKEN, getToken());
        this.addStringToMap(m, META_KEY_FIRST_NAME, getNameFirst());
        this.addStringToMap(m, META_KEY_LAST_NAME, getNameLast());
        this.addStringToMap(m, META_KEY_EXP_DATE, getExpDate());
        // getCardNumber can synthesize a masked number here, so "cn" may be written even when no
        // full number was ever set.
        this.addStringToMap(m, META_KEY_CARD_NUMBER, getCardNumber());
        this.addStringToMap(m, META_KEY_CARD_IIN, getCardIIN());
        this.addStringToMap(m, META_KEY_CARD_LAST_4, getCardLast4Digits());
        return new JSONObject(m).toString();
    }

    public String getCardNumber() {
        if (TextUtils.isEmpty(cardNumber)) {
            if(this.getCardIIN().length()>0 || this.getCardLast4Digits().length()>0){
                // The mask fills the gap up to 16 characters. For IIN "411111" and last four
                // "1111", 16 - 10 = 6 stars give "411111******1111". The setters cap the parts at
                // 6 + 4 characters, so the substring index never exceeds 16.
                String mask = "****************".substring(this.getCardIIN().length()+this.getCardLast4Digits().length());
                // The masked result is cached in the field, so later calls return it even if the
                // IIN or last four change.
                this.cardNumber = this.getCardIIN()+mask+this.getCardLast4Digits();
            }
        }
        return cardNumber;
    }

    /**
     * Stores the card number and derives its IIN and last 4 digits
     *
     * @param cardNumber - card number to store
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        // A null or empty number leaves the IIN and last four as they were.
        if (cardNumber != null && cardNumber.length() > 0) {
            //remove all non digits characters
            cardNumber = EmailValidator.extractDigits(cardNumber);
            //set the last 4 digits
            this.setCardLast4Digits(cardNumber);
            //set the IIN
            if(cardNumber.length()>4){
                // Everything before the last four digits is passed in, and setCardIIN keeps its
                // first six. For "4111 1111 1111 1111", the 12 leading digits become IIN "411111"
                // and the last four "1111"; four or fewer digits give an empty IIN.
                this.setCardIIN(cardNumber.substring(0, cardNumber.length() - 4));
            }else{
                this.setCardIIN("");
            }
        }
    }

    public String getCardLast4Digits() {
        // Lazily replaces null with "", so getCardNumber and getGiftCardNo can read the length and
        // concatenate without null checks.
        if (cardLast4Digits == null) {
            cardLast4Digits = "";
        }
        return cardLast4Digits;
    }

    public void setCardLast4Digits(String cardLast4Digits) {
        // Longer input is cut to its final four characters; shorter input, including null, is
        // stored unchanged, with no digit filtering.
        if (cardLast4Digits != null && cardLast4Digits.length() > 4) {
            cardLast4Digits = cardLast4Digits.substring(cardLast4Digits.length() - 4);
        }
        this.cardLast4Digits = cardLast4Digits;
    }

    public String getCardIIN() {
        if (cardIIN == null) {
            cardIIN = "";
        }
        return cardIIN;
    }

    public void setCardIIN(String cardIIN) {
        // Keeps only the first six characters, so "41111111" becomes "411111".
        if (cardIIN != null && cardIIN.length() > 6) {
            cardIIN = cardIIN.substring(0, 6);
        }
        this.cardIIN = cardIIN;
    }


    public String getCustomerName() {
        // The name getters never return null, and trim drops the joining space when either part is
        // empty, e.g. "Ana" with no last name gives "Ana".
        return (this.getNameFirst() + " " + this.getNameLast()).trim();
    }


    public boolean isCardExpired() {
        int currentYear = Integer.valueOf(DateFormats.formatNowYear());
        int currentMonth = Integer.valueOf(DateFormats.formatNowMonth());
        // expDate must start with four digits in MMyy form; a shorter or non-numeric value makes
        // substring or Integer.valueOf throw. For "0524", month is 5 and year is 24.
        if (this.getExpDate() != null && this.getExpDate().length() > 0) {
            //the card expiration format is MMyy
            int month = Integer.valueOf(this.getExpDate().substring(0, 2));
            int year = Integer.valueOf(this.getExpDate().substring(2, 4));
            // A card expires only after its month has passed, so a card dated the current month
            // still counts as valid.
            if (year < currentYear || (year == currentYear && month < currentMonth)) {
                return true;
            }
        }
        return false;
    }

    public boolean validateCardNumber() {
        String number = this.getCardNumber();
        // The number checked may be a masked one built by getCardNumber, and digits are extracted
        // first because the stored number can contain separators.
        return CreditCard.validateCardNumber(number == null ? null : EmailValidator.extractDigits(number));
    }

    /*
     * Validate the card number with the Luhn check: from the right, every second digit is doubled
     * and its digit sum (2*d%10 + d/5) is added, the other digits are added as they are
     * @param cardNo- card number digits
     * @return- true if the sum is divisible by 10, invalid if not
     */
    public static boolean validateCardNumber(String cardNo){
        boolean result = false;
        if (cardNo != null){
            int nDigits = cardNo.length();
            int nSum = 0;
            boolean isSecond = false;
            for (int i = nDigits - 1; i >= 0; i--){
                int c = cardNo.charAt(i) - '0';
                if (isSecond == true){
                    // (2c)%10 + c/5 is the digit sum of 2c for c from 0 to 9; e.g. c = 7 gives 4 +
                    // 1 = 5, the digits of 14.
                    nSum += (2*c)%10 + (c/5);
                } else{
                    nSum += c;
                }
                isSecond = !isSecond;
            }
            // For "18": 8 is added as is, then 1 is doubled to 2, giving a sum of 10, so the
            // number is valid. An empty string sums to 0 and also returns true.
            result =  ((nSum % 10) == 0);
        }
        return result;
    }


    public String extractCardNo(String tmpStr){
        if ((tmpStr != null) && (tmpStr.length() > 0)){
            // Strips every ';' and '?' anywhere in the string, not only at its ends.
            return tmpStr.replace(";", "").replace("?", "");
        }else{
            return "";
        }
    }


    /**
     * Get the gift card number from the magnetic tracks, or from the stored card digits
     *
     * @return the gift card number, empty if none is found
     */
    public String getGiftCardNo(){
        String giftCardNo;
        // Sources are tried in order: masked track 2, then the first '|'-separated field of
        // swipeData, then track 2, then IIN plus last four.
        if((this.getTrack2Masked()!=null) && (this.getTrack2Masked().length()>0)){
            giftCardNo = extractCardNo(this.getTrack2Masked());
        }else{
            if((this.getSwipeData()!=null) && (this.getSwipeData().length()>0)){
                String[] tmp = this.getSwipeData().split("\\|");
                // A swipeData made only of '|' splits into an empty array, hence the length check.
                giftCardNo = (tmp.length>0)?extractCardNo(tmp[0]):"";
            }else{
                giftCardNo = ((this.getTrack2()!=null) && (this.getTrack2().length()>0))?extractCardNo(this.getTrack2()):this.getCardIIN()+this.getCardLast4Digits();
            }
        }
        return giftCardNo;
    }

    public static boolean matchesCardType(final String regEx, final String card) {
        // String.matches must match the whole string, so the regexes are compared against exactly
        // four characters; a null card throws.
        return card.matches(regEx);
    }

    public static String getCreditCardType(String cardNumber) {
        // Fewer than four characters cannot be classified.
        if ((cardNumber == null) || (cardNumber.length() < 4)) {
            return TYPE_OTHER;
        }
        if (cardNumber.length() > 4) {
            // Only the first four characters are compared, with no digit filtering. For "5500
            // 0000...", "5500" matches the MasterCard pattern; a separator among the first four
            // gives OTHER.
            cardNumber = cardNumber.substring(0, 4);
        }
        if (matchesCardType(CC_REGEX_VISA, cardNumber)) {
            return TYPE_VISA;
        } else if(matchesCardType(CC_REGEX_MC, cardNumber)) {
            return TYPE_MASTER_CARD;
        } else if(matchesCardType(CC_REGEX_AMEX, cardNumber)) {
            return TYPE_AMEX;
        } else if(matchesCardType(CC_REGEX_DC, cardNumber)) {
            return TYPE_DC;
        } else if(matchesCardType(CC_REGEX_JCB, cardNumber)) {
            return TYPE_JCB;
        } else if(matchesCardType(CC_REGEX_DISCOVER, cardNumber)) {
            return TYPE_DISCOVER;
        }
        return TYPE_OTHER;
    }

    public Bitmap getSignature() {
        return signature;
    }

    public void setSignature(Bitmap signature) {
        this.signature = signature;
    }

    public String getMpStatus() {
        return mpStatus;
    }

    public void setMpStatus(String mpStatus) {
        this.mpStatus = mpStatus;
    }

    public String getNameFirst() {
        if(nameFirst==null){
            nameFirst = "";
        }
        return nameFirst;
    }

    public void setNameFirst(String nameFirst) {
        this.nameFirst = nameFirst;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEncryptedMP() {
        return encryptedMP;
    }

    public void setEncryptedMP(String encryptedMP) {
        this.encryptedMP = encryptedMP;
    }

    public String getSwipeData() {
        return swipeData;
    }

    public void setSwipeData(String swipeData) {
        this.swipeData = swipeData;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }


    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getTrack2Masked() {
        return track2Masked;
    }

    public void setTrack2Masked(String track2Masked) {
        this.track2Masked = track2Masked;
    }


    public String getNameLast() {
        if(nameLast==null){
            nameLast = "";
        }
        return nameLast;
    }

    public void setNameLast(String nameLast) {
        this.nameLast = nameLast;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }
}
