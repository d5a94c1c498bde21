/*
 * Describes one payment sent to the server. It carries order and payment ids, amounts, payment and
 * auth types, card holder and card data, reader data and processor parameters, each mapped to a
 * JSON key. setCardNumber derives the IIN and last four digits from a full number, and
 * getCardNumber rebuilds a masked number from those two when none is stored. Several getters turn
 * null or empty fields into a default or a derived value and store it. The type checks compare
 * paymentType and authType with fixed codes.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class PaymentRequest extends CardData {

    private AmountDetails extraData;
    @Expose
    @SerializedName("orderId")
    private Long orderId;

    @Expose
    @SerializedName("paymentInfoId")
    private Long paymentInfoId;

    @Expose
    @SerializedName("orderItemsPaid")
    private ArrayList<Long> orderItemsPaid;

    @Expose
    @SerializedName("paymentType")
    private String paymentType;
    @Expose
    @SerializedName("PaymentMode")
    private String paymentMode;

    @Expose
    @SerializedName("paymentRequestTime")
    private String paymentRequestTime;

    @Expose
    @SerializedName("cardHolderFirstName")
    private String cardHolderFirstName;

    @Expose
    @SerializedName("cardHolderLastName")
    private String cardHolderLastName;

    @Expose
    @SerializedName("amount")
    private BigDecimal amount;

    @Expose
    @SerializedName("tipAmount")
    private BigDecimal tipAmount;

    @Expose
    @SerializedName("changeDue")
    private BigDecimal changeDue;

    /**
     * Serialized under the "pan" key. It may hold either a full number given to setCardNumber or
     * the masked form built by getCardNumber.
     */
    @Expose
    @SerializedName("pan")
    private String cardNumber;

    @Expose
    @SerializedName("cvv2")
    private String cvv;

    @Expose
    @SerializedName("cardExpDate")
    private String expDate;

    @Expose
    @SerializedName("cardLast4Digit")
    private String cardLast4Digits;

    @Expose
    @SerializedName("cardType")
    private String cardType;

    @Expose
    @SerializedName("cardIIN")
    private String cardIIN;

    @Expose
    @SerializedName("paymentNotes")
    private String paymentNotes;
    private String unsavedPrePaymentNotes;

    @Expose
    @SerializedName("zip")
    private String zip;


    private String token;

    @Expose
    @SerializedName("encryptedTrack1")
    private String track1;

    @Expose
    @SerializedName("encryptedTrack2")
    private String track2;

    @Expose
    @SerializedName("encryptedTrack3")
    private String track3;

    @Expose
    @SerializedName("encryptedSwipeData")
    private String swipeData;

    @Expose
    @SerializedName("encryptedMP")
    private String encryptedMP;

    @Expose
    @SerializedName("ksn")
    private String ksn;

    @Expose
    @SerializedName("mpStatus")
    private String mpStatus;

    @Expose
    @SerializedName("signature")
    private String signature;

    @Expose
    @SerializedName("deviceSerialNo")
    private String deviceSerialNumber;

    @Expose
    @SerializedName("paymentId")
    private Long paymentId;

    @Expose
    @SerializedName("barCode")
    private String barCode;

    @Expose
    @SerializedName("processorReqParams")
    private HashMap<String, String> processorReqParams;

    @Expose
    @SerializedName("cashBackAmt")
    private BigDecimal cashBackAmount;

    @Expose
    @SerializedName("authType")
    private String authType;

    @Expose
    @SerializedName("merchantId")
    private Number merchantId;

    @Expose
    @SerializedName("preAuthPaymentInfoId")
    private Number preAuthPaymentInfoId;

    @Expose
    @SerializedName("captureTxn")
    private Number captureTxn;

    @Expose
    @SerializedName("appendExtTxnId")
    private Number appendExtTxnId;

    @Expose
    @SerializedName("storeCreditPaymentMode")
    private Integer storeCreditPaymentMode;

    @Expose
    @SerializedName("storeCreditBackAmt")
    private BigDecimal storeCreditBackAmount;

    public PaymentRequest() {
    }

    /**
     * Copies ids, the amount to be captured and the tip from the transaction, and stamps
     * paymentRequestTime with the current date and time.
     */
    public PaymentRequest(BaseTransactionInfo transactionInfo) {
        setOrderId(transactionInfo.getOrderId());
        setPaymentInfoId(transactionInfo.getPaymentInfoId());
        setAmount(transactionInfo.getAmountToBeCaptured());
        setTipAmount(transactionInfo.getTipAmount());
        setPaymentRequestTime(DateFormats.formatNowDateTime());
    }

    /**
     * Takes the same ids and amounts from PaymentDetails, using its id as paymentInfoId, but
     * leaves paymentRequestTime unset.
     */
    public PaymentRequest(PaymentDetails paymentDetails) {
        setOrderId(paymentDetails.getOrderId());
        setPaymentInfoId(paymentDetails.getId());
        setAmount(paymentDetails.getPaymentAmount());
        setTipAmount(paymentDetails.getTipAmount());
    }


    /**
     * The map is created on first call, so callers can put entries straight into the live map that
     * gets serialized.
     */
    public HashMap<String, String> getProcessorReqParams() {
        if (processorReqParams == null)
            processorReqParams = new HashMap<String, String>();
        return processorReqParams;
    }

    /**
     * Only when no number is stored and the IIN or the last four is known does it build and store
     * IIN + "****" + last four. For example "123456" and "3456" give "123456****3456", and a lone
     * last four "3456" gives "****3456". Otherwise it returns the stored value, which may be null.
     */
    public String getCardNumber() {
        if (TextUtils.isEmpty(cardNumber) && (getCardIIN().length() > 0 || getCardLast4Digits().length() > 0))
            cardNumber = getCardIIN().concat("****").concat(getCardLast4Digits());
        return cardNumber;
    }

    /**
     * Stores the value as given, then works on its digits from extractDigits. For
     * "1234567890123456" the last four become "3456", and the first twelve digits are cut by
     * setCardIIN to "123456". Four digits or fewer give an IIN of "". A null or empty value leaves
     * the IIN and last four unchanged.
     */
    public void setCardNumber(String value) {
        cardNumber = value;
        if (!(value == null || value.length() == 0)) {
            String cardNum = EmailValidator.extractDigits(value);
            setCardLast4Digits(cardNum);
            setCardIIN(cardNum.length() > 4 ? cardNum.substring(0, cardNum.length() - 4) : "");
        }
    }

    /**
     * Turns null into "" and stores it, so getCardNumber and others can take its length.
     */
    public String getCardLast4Digits() {
        if (cardLast4Digits == null) {
            cardLast4Digits = "";
        }
        return cardLast4Digits;
    }

    public void setCardLast4Digits(String cardLast4Digits) {

        // Keeps only the final four characters, so "123456" becomes "3456". Shorter values and
        // null are stored as they are.
        this.cardLast4Digits = cardLast4Digits != null && cardLast4Digits.length() > 4 ? cardLast4Digits.substring(cardLast4Digits.length() - 4) : cardLast4Digits;
    }


    public String getCardIIN() {
        if (cardIIN == null) {
            cardIIN = "";
        }
        return cardIIN;
    }

    public void setCardIIN(String cardIIN) {
        // Keeps only the first six characters. Shorter values and null are stored as they are.
        this.cardIIN = cardIIN != null && cardIIN.length() > 6 ? cardIIN.substring(0, 6) : cardIIN;
    }

    public String getCardHolderFirstName() {
        if (cardHolderFirstName == null) {
            cardHolderFirstName = "";
        }
        return cardHolderFirstName;
    }

    public void setCardHolderFirstName(String cardHolderFirstName) {
        this.cardHolderFirstName = cardHolderFirstName;
    }

    public String getCardHolderLastName() {
        if (cardHolderLastName == null) {
            cardHolderLastName = "";
        }
        return cardHolderLastName;
    }

    public void setCardHolderLastName(String cardHolderLastName) {
        this.cardHolderLastName = cardHolderLastName;
    }

    public String getCardHolderName() {
        // trim drops the joining space when one part is empty, so a first name "A" with no last
        // name gives "A".
        return (getCardHolderFirstName() + " " + getCardHolderLastName()).trim();
    }

    /**
     * Derives the type from the IIN with CreditCard.getCreditCardType only when no type is stored.
     * The result is kept, so a later change to the IIN does not change the type unless setCardType
     * clears it first.
     */
    public String getCardType() {
        if (TextUtils.isEmpty(cardType) && getCardIIN().length() > 0) {
            cardType = CreditCard.getCreditCardType(cardIIN);
        }
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Order matters here. setCardNumber first derives the IIN and last four from the number, then
     * the card's own IIN and last four overwrite them, even when those are null.
     */
    public void copyFromCreditCard(CreditCard card) {

        setCardHolderFirstName(card.getNameFirst());
        setCardHolderLastName(card.getNameLast());
        setCardNumber(card.getCardNumber());
        setCardIIN(card.getCardIIN());
        setCardLast4Digits(card.getCardLast4Digits());
        setExpDate(card.getExpDate());
        setCvv(card.getCvv());
        setToken(card.getToken());
        setTrack1(card.getTrack1());
        setTrack2(card.getTrack2());
        setTrack3(card.getTrack3());
        setSwipeData(card.getSwipeData());
        setEncryptedMP(card.getEncryptedMP());
        setKsn(card.getKsn());
        setMpStatus(card.getMpStatus());
        setDeviceSerialNumber(card.getDeviceSerialNumber());
        setZip(card.getZip());
        setEntryType(card.getEntryType());
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public Long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMpStatus() {
        return mpStatus;
    }

    public void setMpStatus(String mpStatus) {
        this.mpStatus = mpStatus;
    }

    public BigDecimal getChangeDue() {
        return changeDue;
    }

    public void setChangeDue(BigDecimal changeDue) {
        this.changeDue = changeDue;
    }

    public String getEncryptedMP() {
        return encryptedMP;
    }

    public void setEncryptedMP(String encryptedMP) {
        this.encryptedMP = encryptedMP;
    }

    public ArrayList<Long> getOrderItemsPaid() {
        return orderItemsPaid;
    }

    public void setOrderItemsPaid(ArrayList<Long> orderItemsPaid) {
        this.orderItemsPaid = orderItemsPaid;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public Long getPaymentInfoId() {
        return paymentInfoId;
    }

    public void setPaymentInfoId(Long paymentInfoId) {
        this.paymentInfoId = paymentInfoId;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setMerchantId(Number merchantId) {
        this.merchantId = merchantId;
    }

    public void setStoreCreditBackAmount(BigDecimal storeCreditBackAmount) {
        this.storeCreditBackAmount = storeCreditBackAmount;
    }

    public String getUnsavedPrePaymentNotes() {
        return unsavedPrePaymentNotes;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTipAmount() {
        return tipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public BigDecimal getCashBackAmount() {
        return cashBackAmount;
    }

    public void setCashBackAmount(BigDecimal cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public void setPaymentRequestTime(String paymentRequestTime) {
        this.paymentRequestTime = paymentRequestTime;
    }

    public String getPaymentNotes() {
        return paymentNotes;
    }

    public void setPaymentNotes(String paymentNotes) {
        this.paymentNotes = paymentNotes;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setPreAuthPaymentInfoId(Number preAuthPaymentInfoId) {
        this.preAuthPaymentInfoId = preAuthPaymentInfoId;
    }

    /**
     * Returns the value set by setPreAuthPaymentInfoId.
     */
    public Number getPreAuthReference() {
        return preAuthPaymentInfoId;
    }

    public void setStoreCreditPaymentMode(Integer storeCreditPaymentMode) {
        this.storeCreditPaymentMode = storeCreditPaymentMode;
    }

    public void setAppendExtTxnId(Number appendExtTxnId) {
        this.appendExtTxnId = appendExtTxnId;
    }

    public void setCaptureTxn(Number captureTxn) {
        this.captureTxn = captureTxn;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public AmountDetails getExtraData() {
        return extraData;
    }

    /**
     * These type checks match the exact code, case-sensitive. A null paymentType makes all four
     * return false.
     */
    public boolean isCashPayment() {
        return paymentType != null && paymentType.equals("CASH");
    }

    public boolean isCreditPayment() {
        return paymentType != null && paymentType.equals("CCRD");
    }

    public boolean isGiftCardPayment() {
        return paymentType != null && paymentType.equals("GCRD");
    }

    public boolean isStoreCreditPayment() {
        return paymentType != null && paymentType.equals("STORECRT");
    }


    /**
     * Same pattern for authType: an exact, case-sensitive match, and false when authType is null.
     */
    public boolean isSale() {
        return authType != null && authType.equals("SALE");
    }

    public boolean isAuthOnly() {
        return authType != null && authType.equals("AUTHONLY");
    }

    public boolean isPreAuth() {
        return authType != null && authType.equals("PREAUTH");
    }

}
