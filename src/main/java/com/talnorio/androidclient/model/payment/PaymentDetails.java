/*
 * Holds one payment record: its server JSON fields, mapped through Gson's @SerializedName/@Expose,
 * plus some local fields that carry no annotations. Most String and BigDecimal getters replace a
 * null field with "" or BigDecimal.ZERO and store it, so the derived amounts and name helpers
 * never meet null. Predicates compare the code strings against the constants below. canAdjustTip
 * and canPrintMerchantCopy combine this record's state with merchant settings from the talnorio
 * singleton and features of the PaymentGateway singleton. clone yields a copy whose object fields
 * point at the same objects.
 */
package com.talnorio.androidclient.model.payment;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.BigDecimalKt;

/**
 * Extends CardData, so isOnlineOrder, isCurrentProcessor and hasDigitalSignature used below come
 * from there; implementing Cloneable is what lets super.clone() in clone succeed instead of
 * throwing.
 */
public class PaymentDetails extends CardData implements Cloneable {
    /**
     * Codes stored in paymentType, compared case-sensitively with equals. SPLIT and MIXED have no
     * isXxxPayment predicate here but are still mapped by localizedPaymentType.
     */
    public static final String PAYMENT_TYPE_CASH = "CASH";
    public static final String PAYMENT_TYPE_CREDIT = "CCRD";
    public static final String PAYMENT_TYPE_CHECK = "CHECK";
    public static final String PAYMENT_TYPE_GIFT_CARD = "GCRD";
    public static final String PAYMENT_TYPE_STORE_CREDIT = "STORECRT";
    public static final String PAYMENT_TYPE_OTHER = "OTHER";
    public static final String PAYMENT_TYPE_SPLIT = "SPLIT";
    public static final String PAYMENT_TYPE_MIXED = "MIXED";


    /**
     * Codes for transactionType; isSale also counts a null type as a sale, while isPreAuth needs
     * an exact match.
     */
    public static final String TRANSACTION_TYPE_PRE_AUTH = "PREAUTH";
    public static final String TRANSACTION_TYPE_SALE = "SALE";

    public static final String PAYMENT_CHANNEL_REGISTER = "REGISTER";
    public static final String PAYMENT_CHANNEL_ONLINE = "ONLINE";

    /**
     * Codes for settlementStatus read by isAuthorized, isCaptured and isSettled, which in turn
     * gate canAdjustTip and canPrintMerchantCopy.
     */
    public static final String SETTLEMENT_STATUS_AUTHORIZED = "AUTHORIZED";
    public static final String SETTLEMENT_STATUS_CAPTURED = "CAPTURED";
    public static final String SETTLEMENT_STATUS_SETTLED = "SETTLED";

    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("parentPaymentInfoId")
    @Expose
    private Long parentPaymentInfoId;
    @SerializedName("merchantId")
    @Expose
    private Long merchantId;
    @SerializedName("storeId")
    @Expose
    private Long storeId;
    @SerializedName("orderId")
    @Expose
    private Long orderId;
    @SerializedName("transactionType")
    @Expose
    private String transactionType;
    @SerializedName("paymentDate")
    @Expose
    private String paymentDate;
    @SerializedName("userFirstName")
    @Expose
    private String userFirstName;
    @SerializedName("userLastName")
    @Expose
    private String userLastName;
    @SerializedName("paymentChannel")
    @Expose
    private String paymentChannel;
    @SerializedName("processorTransactionCode")
    @Expose
    private String processorTransactionCode;
    @SerializedName("authCode")
    @Expose
    private String authCode;
    @SerializedName("paymentType")
    @Expose
    private String paymentType;
    /**
     * Monetary amounts stay null until set or deserialized; their getters turn null into
     * BigDecimal.ZERO, which the cancellable and refundable sums depend on.
     */
    @SerializedName("paymentAmount")
    @Expose
    private BigDecimal paymentAmount;
    @SerializedName("changeDue")
    @Expose
    private BigDecimal changeDue;
    @SerializedName("tipAmount")
    @Expose
    private BigDecimal tipAmount;
    @SerializedName("refundedAmount")
    @Expose
    private BigDecimal refundedAmount;
    @SerializedName("cancelledAmount")
    @Expose
    private BigDecimal cancelledAmount;
    @SerializedName("cardNumber")
    @Expose
    private String cardNumber;
    @SerializedName("cardHolderFirstName")
    @Expose
    private String cardHolderFirstName;
    @SerializedName("cardHolderLastName")
    @Expose
    private String cardHolderLastName;
    @SerializedName("signature")
    @Expose
    private String signature;
    @SerializedName("signatureS3Url")
    @Expose
    private String signatureS3Url;
    @SerializedName("paymentNotes")
    @Expose
    private String paymentNotes;
    @SerializedName("storeCredit")
    @Expose
    private StoreCredit storeCredit;
    /**
     * Unlike the other balances this is a Long, not a BigDecimal, and its getter passes null
     * through.
     */
    @SerializedName("accountBalance")
    @Expose
    private Long accountBalance;
    /**
     * Compared against the literals "SUCCESS" and "FAILED" in isStatusSuccess and isStatusFailed,
     * not against constants.
     */
    @SerializedName("paymentStatus")
    @Expose
    private String paymentStatus;
    @SerializedName("settlementStatus")
    @Expose
    private String settlementStatus;
    @SerializedName("errorCode")
    @Expose
    private String errorCode;
    @SerializedName("errorMessage")
    @Expose
    private String errorMessage;

    /**
     * Has no Gson annotations; it is filled only through setCashBackAmount or clone and is
     * subtracted in both cancellable and refundable amounts.
     */
    private BigDecimal cashBackAmount;

    private String statusMsg;
    private String unsavedPrePaymentNotes;  // notes has been changed, but not saved yet
    /**
     * Local state for the screen and printing, also without annotations; clone assigns these
     * fields directly because some lack setters.
     */
    private boolean collectSignature;
    private int printCount;
    /**
     * Null until getPaidPositions first runs; clone shares this same list object with the copy.
     */
    private ArrayList<Integer> paidPositions;
    private boolean isSelected;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentPaymentInfoId() {
        return parentPaymentInfoId;
    }

    public void setParentPaymentInfoId(Long parentPaymentInfoId) {
        this.parentPaymentInfoId = parentPaymentInfoId;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getPaymentChannel() {
        return paymentChannel;
    }

    public void setPaymentChannel(String paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    public String getProcessorTransactionCode() {
        return processorTransactionCode;
    }

    public void setProcessorTransactionCode(String processorTransactionCode) {
        this.processorTransactionCode = processorTransactionCode;
    }

    public String getAuthCode() {
        // Writes "" back into the field, so calling this getter changes the object: a later clone
        // or serialization sees "" instead of null.
        return authCode == null ? (authCode = "") : authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public BigDecimal getPaymentAmount() {
        // Same lazy default as the other amount getters: the first call on a null field stores
        // BigDecimal.ZERO.
        return paymentAmount == null ? (paymentAmount = BigDecimal.ZERO) : paymentAmount;
    }

    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public BigDecimal getChangeDue() {
        return changeDue == null ? (changeDue = BigDecimal.ZERO) : changeDue;
    }

    public void setChangeDue(BigDecimal changeDue) {
        this.changeDue = changeDue;
    }

    public BigDecimal getTipAmount() {
        return tipAmount == null ? (tipAmount = BigDecimal.ZERO) : tipAmount;
    }

    public void setTipAmount(BigDecimal tipAmount) {
        this.tipAmount = tipAmount;
    }

    public BigDecimal getRefundedAmount() {
        return refundedAmount == null ? (refundedAmount = BigDecimal.ZERO) : refundedAmount;
    }

    public void setRefundedAmount(BigDecimal refundedAmount) {
        this.refundedAmount = refundedAmount;
    }

    public BigDecimal getCancelledAmount() {
        return cancelledAmount == null ? (cancelledAmount = BigDecimal.ZERO) : cancelledAmount;
    }

    public void setCancelledAmount(BigDecimal cancelledAmount) {
        this.cancelledAmount = cancelledAmount;
    }

    public String getCardNumber() {
        // getCardLast4Digit reads the raw field, not this getter, so it handles null on its own.
        return cardNumber == null ? (cardNumber = "") : cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardHolderFirstName() {
        return cardHolderFirstName == null ? (cardHolderFirstName = "") : cardHolderFirstName;
    }

    public void setCardHolderFirstName(String cardHolderFirstName) {
        this.cardHolderFirstName = cardHolderFirstName;
    }

    public String getCardHolderLastName() {
        return cardHolderLastName == null ? (cardHolderLastName = "") : cardHolderLastName;
    }

    public void setCardHolderLastName(String cardHolderLastName) {
        this.cardHolderLastName = cardHolderLastName;
    }

    public String getSignature() {
        return signature == null ? (signature = "") : signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignatureS3Url() {
        return signatureS3Url == null ? (signatureS3Url = "") : signatureS3Url;
    }

    public void setSignatureS3Url(String signatureS3Url) {
        this.signatureS3Url = signatureS3Url;
    }

    public String getPaymentNotes() {
        return paymentNotes == null ? (paymentNotes = "") : paymentNotes;
    }

    public void setPaymentNotes(String paymentNotes) {
        this.paymentNotes = paymentNotes;
    }

    public StoreCredit getStoreCredit() {
        return storeCredit;
    }

    public void setStoreCredit(StoreCredit storeCredit) {
        this.storeCredit = storeCredit;
    }

    public Long getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(Long accountBalance) {
        this.accountBalance = accountBalance;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getSettlementStatus() {
        return settlementStatus;
    }

    public void setSettlementStatus(String settlementStatus) {
        this.settlementStatus = settlementStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setCashBackAmount(BigDecimal cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public String getUnsavedPrePaymentNotes() {
        return unsavedPrePaymentNotes;
    }

    public void setUnsavedPrePaymentNotes(String unsavedPrePaymentNotes) {
        this.unsavedPrePaymentNotes = unsavedPrePaymentNotes;
    }

    public boolean isCollectSignature() {
        return collectSignature;
    }

    public void setCollectSignature(boolean collectSignature) {
        this.collectSignature = collectSignature;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public void setPaidPositions(ArrayList<Integer> paidPositions) {
        this.paidPositions = paidPositions;
    }

    /**
     * Keeps the last four characters and left-pads shorter numbers with '*'. For example
     * "4111111111111111" gives "1111", "12" gives "**12", and null or "" gives "".
     */
    public String getCardLast4Digit() {
        StringBuilder last4Digit = new StringBuilder();
        if (cardNumber != null && cardNumber.length() > 0) {
            last4Digit = new StringBuilder(cardNumber);
            if (last4Digit.length() > 4) {
                last4Digit = new StringBuilder(cardNumber.substring(cardNumber.length() - 4));
            }
            while (last4Digit.length() < 4) {
                last4Digit.insert(0, "*");
            }
        }
        return last4Digit.toString();
    }

    /**
     * Creates and stores an empty list on first use, so callers can add to the returned list and
     * the change sticks on this object.
     */
    public ArrayList<Integer> getPaidPositions() {
        if (paidPositions == null)
            paidPositions = new ArrayList<>();

        return paidPositions;
    }

    /**
     * Joins positions with ", " and shows 0 as "T". For example [0, 2, 3] gives "T, 2, 3"; an
     * empty list gives "".
     */
    public String paidPositionDisplay() {
        StringBuilder positionalOrder = new StringBuilder();
        for (Integer position : getPaidPositions()) {
            // position 0 is shown as "T"
            if (positionalOrder.length() > 0) {
                positionalOrder.append(", ").append(position.intValue() != 0 ? position.toString() : "T");
            } else {
                positionalOrder = new StringBuilder(position.intValue() != 0 ? position.toString() : "T");
            }
        }

        return positionalOrder.toString();
    }

    /**
     * Same lazy zero default as the other amount getters; it sits apart from its setter but works
     * the same way.
     */
    public BigDecimal getCashBackAmount() {
        return cashBackAmount == null ? (cashBackAmount = BigDecimal.ZERO) : cashBackAmount;
    }

    /**
     * Payment minus refunded, cancelled and cash-back amounts, rounded half-up to two decimals;
     * the tip stays in. Example: 50.00 paid, 10.00 refunded, 0 cancelled, 5.00 cash back gives
     * 35.00.
     */
    public BigDecimal cancellablePaymentAmount() {
        return getPaymentAmount()
                .subtract(getRefundedAmount())
                .subtract(getCancelledAmount())
                .subtract(getCashBackAmount())
                .setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Gives exactly the cancellable amount, tip included.
     */
    public BigDecimal refundablePaymentWithTipAmount() {
        return cancellablePaymentAmount();
    }

    /**
     * Like cancellablePaymentAmount but also subtracts the tip. With the numbers above and a 5.00
     * tip it gives 30.00.
     */
    public BigDecimal refundablePaymentAmount() {
        return getPaymentAmount()
                .subtract(getRefundedAmount())
                .subtract(getCancelledAmount())
                .subtract(getCashBackAmount())
                .subtract(getTipAmount())
                .setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * super.clone() already copies every field shallowly; the setter calls that follow reassign
     * the same references. So StoreCredit and paidPositions are shared with the original, while
     * the BigDecimal and String values are immutable. If cloning throws, a blank instance is
     * filled by the same assignments.
     */
    @Override
    public PaymentDetails clone() {

        PaymentDetails payment;
        try {
            payment = (PaymentDetails) super.clone();
        } catch (CloneNotSupportedException e) {
            payment = new PaymentDetails();
        }

        payment.setId(id);
        payment.setParentPaymentInfoId(parentPaymentInfoId);
        payment.setMerchantId(merchantId);
        payment.setStoreId(storeId);
        payment.setOrderId(orderId);
        payment.setTransactionType(transactionType);
        payment.setPaymentDate(paymentDate);
        payment.setUserFirstName(userFirstName);
        payment.setUserLastName(userLastName);
        payment.setPaymentChannel(paymentChannel);
        payment.setProcessorTransactionCode(processorTransactionCode);

        payment.setAuthCode(authCode);
        payment.setPaymentType(paymentType);
        payment.setPaymentAmount(paymentAmount);
        payment.setChangeDue(changeDue);
        payment.setTipAmount(tipAmount);
        payment.setRefundedAmount(refundedAmount);
        payment.setCancelledAmount(cancelledAmount);

        payment.setCardNumber(cardNumber);
        payment.setCardHolderFirstName(cardHolderFirstName);
        payment.setCardHolderLastName(cardHolderLastName);

        payment.setSignature(signature);
        payment.setSignatureS3Url(signatureS3Url);
        payment.setPaymentNotes(paymentNotes);

        payment.setStoreCredit(storeCredit);
        payment.setAccountBalance(accountBalance);
        payment.setPaymentStatus(paymentStatus);
        payment.setSettlementStatus(settlementStatus);
        payment.setErrorCode(errorCode);
        payment.setErrorMessage(errorMessage);

        // These fields are assigned directly because several have no setter; paidPositions becomes
        // the same list object, not a copy.
        payment.cashBackAmount = cashBackAmount;
        payment.statusMsg = statusMsg;
        payment.unsavedPrePaymentNotes = unsavedPrePaymentNotes;
        payment.collectSignature = collectSignature;
        payment.printCount = printCount;
        payment.paidPositions = paidPositions;
        payment.isSelected = isSelected;

        return payment;
    }

    /**
     * A null transactionType counts as a sale, so a record with no type is a sale and not a
     * pre-auth.
     */
    public boolean isSale() {
        return transactionType == null || transactionType.equals(TRANSACTION_TYPE_SALE);
    }

    public boolean isPreAuth() {
        return transactionType != null && transactionType.equals(TRANSACTION_TYPE_PRE_AUTH);
    }

    /**
     * The payment-type predicates are null-safe: a null paymentType makes each of them false.
     */
    public boolean isCashPayment() {
        return paymentType != null && paymentType.equals(PAYMENT_TYPE_CASH);
    }

    public boolean isCreditPayment() {
        return paymentType != null && paymentType.equals(PAYMENT_TYPE_CREDIT);
    }

    public boolean isCheckPayment() {
        return paymentType != null && paymentType.equals(PAYMENT_TYPE_CHECK);
    }

    public boolean isGiftCardPayment() {
        return paymentType != null && paymentType.equals(PAYMENT_TYPE_GIFT_CARD);
    }

    public boolean isStoreCreditPayment() {
        return paymentType != null && paymentType.equals(PAYMENT_TYPE_STORE_CREDIT);
    }

    public boolean isOtherPayment() {
        return paymentType != null && paymentType.equals(PAYMENT_TYPE_OTHER);
    }

    /**
     * Maps a payment code to its localized label; unknown codes come back unchanged. A Java switch
     * on a String throws NullPointerException when paymentType is null.
     */
    public static String localizedPaymentType(Context context, String paymentType) {
        switch (paymentType) {
            case PAYMENT_TYPE_CASH:
                return context.getString(R.string.Cash);
            case PAYMENT_TYPE_CHECK:
                return context.getString(R.string.Check);
            case PAYMENT_TYPE_CREDIT:
                return context.getString(R.string.CreditCard);
            case PAYMENT_TYPE_GIFT_CARD:
                return context.getString(R.string.Gift);
            case PAYMENT_TYPE_STORE_CREDIT:
                return context.getString(R.string.StoreCredit);
            case PAYMENT_TYPE_SPLIT:
                return context.getString(R.string.Split);
            case PAYMENT_TYPE_MIXED:
                return context.getString(R.string.Mixed);
            case PAYMENT_TYPE_OTHER:
                return context.getString(R.string.Other);
            default:
                return paymentType;
        }
    }

    /**
     * Passes this record's paymentType, so a null type reaches the switch above.
     */
    public String localizedPaymentType(Context context) {
        return localizedPaymentType(context, paymentType);
    }

    /**
     * Builds "first last" and trims the result, so only one name part leaves no stray space. First
     * "F" with empty last gives "F"; empty first with last "L" gives "L"; both give "F L".
     */
    public String getCardHolderName() {
        String cardHolderName = "";

        if (getCardHolderFirstName().length() > 0) {
            cardHolderName += getCardHolderFirstName();
        }

        if (getCardHolderLastName().length() > 0) {
            cardHolderName += " " + getCardHolderLastName();
        }

        return cardHolderName.trim();
    }

    /**
     * Checks run in order, and any hit returns false: online orders or another processor, then an
     * existing signature, then the merchant's sign-on-device skip threshold. The last expression
     * parses as isAuthorized() || (isCaptured() && supports(SaleTipAdjust)), and even then it
     * needs the signature type not to be sign-on-device.
     */
    public boolean canAdjustTip() {
        if (isOnlineOrder() || !isCurrentProcessor()) {
            return false;
        }

        // Merchant settings come from the app-wide component, so the answer depends on global
        // state and not only on this record.
        MerchantData merchant = talnorio.getInstance().getAppComponent().getMerchantData();
        // TextUtils.isEmpty handles a null signature field, so this check does not need
        // getSignature's lazy default.
        if (!TextUtils.isEmpty(signature) || hasDigitalSignature()) {
            return false;
        }

        // The threshold check uses the amount before tip. For example 40.00 paid with a 5.00 tip
        // passes 35.00.
        BigDecimal baseAmount = getPaymentAmount().subtract(getTipAmount());

        if (merchant.isSignatureTypeSignOnDevice() && merchant.skipSignatureWithPaymentAmount(baseAmount)) {
            return false;
        }

        return !merchant.isSignatureTypeSignOnDevice()
                && (isAuthorized() || isCaptured() && PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.SaleTipAdjust));
    }

    public boolean isAuthorized() {
        return settlementStatus != null && settlementStatus.equals(SETTLEMENT_STATUS_AUTHORIZED);
    }

    public boolean isCaptured() {
        return settlementStatus != null && settlementStatus.equals(SETTLEMENT_STATUS_CAPTURED);
    }

    public boolean isSettled() {
        return settlementStatus != null && settlementStatus.equals(SETTLEMENT_STATUS_SETTLED);
    }

    /**
     * True only for an unsigned credit payment that is not a pre-auth (a null transaction type
     * qualifies). It also needs either a retail store, or a gateway that adjusts tips after
     * processing, with a zero tip and either an authorized status or gateway support for sale tip
     * adjust. Since && binds tighter than ||, the retail flag alone is enough for the last part.
     */
    public boolean canPrintMerchantCopy() {
        return paymentType != null
                && this.isCreditPayment()
                && (getTransactionType() == null || !getTransactionType().equals(TRANSACTION_TYPE_PRE_AUTH))
                && getSignature().length() == 0
                && (talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isRetail() ||
                PaymentGateway.getInstance().isPostProcessAdjustTip()
                        && BigDecimalKt.isZero(getTipAmount())
                        && (isAuthorized() || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.SaleTipAdjust)));
    }

    /**
     * Treated as cash back when it is a cash payment linked to a positive parent payment id with a
     * positive amount; a null or zero parent id does not qualify.
     */
    public boolean isCashBackPayment() {
        return paymentType != null && this.isCashPayment() && getParentPaymentInfoId() != null && getParentPaymentInfoId() > 0L && BigDecimalKt.isPositive(getPaymentAmount());
    }

    /**
     * A null status is neither success here nor anything but failed in isStatusFailed.
     */
    public boolean isStatusSuccess() {
        return paymentStatus != null && paymentStatus.equals("SUCCESS");
    }
    /**
     * A null paymentStatus counts as failed, so a record not yet given a status reports failed.
     */
    public boolean isStatusFailed() {
        return paymentStatus ==null || paymentStatus.equals("FAILED");
    }
}
