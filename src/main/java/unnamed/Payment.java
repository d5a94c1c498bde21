/*
 * Holds one payment as exchanged with the server: a PaymentRequest carrying order, amount and card
 * data, the PaymentResponse2 for it, a mode string and a date as the annotated JSON fields, plus
 * local card, store credit and signature state. initForOrder resets the object and fills a fresh
 * request from the order and merchant, then setPaymentType derives the mode from the payment type.
 * Card and signature data flow both ways: setCreditCard and setSignature copy into the request,
 * while getCreditCard lazily rebuilds a card from it. The predicates at the end combine request
 * flags with features of the PaymentGateway singleton.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

public class Payment extends BaseRequest {

  private BigDecimal balance;
  private StoreCredit storeCredit;
  private CreditCard creditCard;
  private PaymentDetails paymentDetails;
  /**
   * Public flags set by callers; of these only tipOnReader is read here, by canAdjustTip.
   */
  public boolean processed, voided, refunded, tipOnReader;

  @Expose
  @SerializedName("PaymentMode")
  private String paymentMode;

  @Expose
  @SerializedName("PaymentRequest")
  private PaymentRequest paymentRequest;

  @Expose
  @SerializedName("PaymentResponse")
  private PaymentResponse2 paymentResponse;

  @Expose
  @SerializedName("paymentDate")
  private String paymentDate;

  /**
   * Only the request is created, so getPaymentRequest is non-null while response, mode and date
   * stay null until set.
   */
  public Payment() {
    setPaymentRequest(new PaymentRequest());
  }

  public Payment(PaymentRequest paymentRequest, PaymentResponse2 paymentResponse, String date) {
    this.paymentRequest = paymentRequest;
    this.paymentResponse = paymentResponse;
    // TextUtils.isEmpty is true for null and for an empty string, so both fall back to the
    // formatted current date-time.
    this.paymentDate = TextUtils.isEmpty(date) ? DateFormats.formatNowDateTime() : date;
  }

  /**
   * setSignature(null) and setCreditCard(null) leave the old request untouched, and that request
   * is then replaced by a new one.
   */
  public void initForOrder(OrderDetails currentOrder, String mode, String type) {
    setPaymentDetails(null);
    setSignature(null);
    setCreditCard(null);
    setStoreCredit(null);
    setBalance((BigDecimal)null);

    setPaymentRequest(new PaymentRequest());
    getPaymentRequest().setMerchantId(talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getMerchantId());
    getPaymentRequest().setPaymentId(talnorio.getInstance().getAppComponent().generateNextCgid());
    getPaymentRequest().setChangeDue(BigDecimal.ZERO);
    getPaymentRequest().setTipAmount(BigDecimal.ZERO);
    getPaymentRequest().setCashBackAmount(BigDecimal.ZERO);
    getPaymentRequest().setOrderId(currentOrder.getId());
    // Change due, tip and cash-back start at zero; the amount starts as whatever the order reports
    // as still to be paid.
    getPaymentRequest().setAmount(currentOrder.getAmountRemainingToBePaid());

    setPaymentResponse(new PaymentResponse2());
    // Mode must be set before the type because setPaymentType reads it and may replace it;
    // setPaymentType also writes into the request, so it must follow the request's creation.
    setPaymentMode(mode);
    setPaymentType(type);
  }

  public void applyStoreCredit(OrderDetails currentOrder, BigDecimal actualAmount) {
    // Non-store-credit orders are left alone; issuance modes not listed in the switch also change
    // nothing.
    if (!currentOrder.isStoreCreditTransaction()) return;
    switch (currentOrder.getStoreCreditIssuanceMode()) {
      case PayOff:
        // PayOff credits back the amount actually passed in.
        getPaymentRequest().setStoreCreditBackAmount(actualAmount);
        break;
      case AddValue:
        // AddValue credits back the order's own issuance amount and ignores actualAmount.
        getPaymentRequest().setStoreCreditBackAmount(currentOrder.getStoreCreditIssuanceAmount());
        break;
      case AsPayment:
        // AsPayment sets the request's store-credit payment mode to 1 and also writes actualAmount
        // back into the order, changing the order as a side effect.
        getPaymentRequest().setStoreCreditPaymentMode(1);
        currentOrder.setStoreCreditIssuanceAmount(actualAmount);
        break;
    }
  }

  /**
   * Builds the card from the request's card fields on first call and caches it; later edits to the
   * request are not seen until the cache is cleared through setCreditCard(null) or initForOrder.
   */
  public CreditCard getCreditCard() {
    if (creditCard == null) {
      creditCard = new CreditCard();
      creditCard.setNameFirst(getPaymentRequest().getCardHolderFirstName());
      creditCard.setNameLast(getPaymentRequest().getCardHolderLastName());
      creditCard.setCardNumber(getPaymentRequest().getCardNumber());
      creditCard.setCardIIN(getPaymentRequest().getCardIIN());
      creditCard.setCardLast4Digits(getPaymentRequest().getCardLast4Digits());
      creditCard.setExpDate(getPaymentRequest().getExpDate());
      creditCard.setCvv(getPaymentRequest().getCvv());
      creditCard.setToken(getPaymentRequest().getToken());
      creditCard.setTrack1(getPaymentRequest().getTrack1());
      creditCard.setTrack2(getPaymentRequest().getTrack2());
      creditCard.setTrack3(getPaymentRequest().getTrack3());
      creditCard.setSwipeData(getPaymentRequest().getSwipeData());
      creditCard.setEncryptedMP(getPaymentRequest().getEncryptedMP());
      creditCard.setKsn(getPaymentRequest().getKsn());
      creditCard.setMpStatus(getPaymentRequest().getMpStatus());
      creditCard.setDeviceSerialNumber(getPaymentRequest().getDeviceSerialNumber());
      creditCard.setZip(getPaymentRequest().getZip());
      // Only a non-empty Base64 signature is decoded into a bitmap.
      if (paymentRequest.getSignature() != null && paymentRequest.getSignature().length() > 0) {
        creditCard.setSignature(BitmapUtils.fromBase64(paymentRequest.getSignature()));
      }
      creditCard.setEntryType(getPaymentRequest().getEntryType());
    }
    return creditCard;
  }

  /**
   * A non-null card is copied into the request and its signature re-encoded there; null only drops
   * the cached card and leaves card data already in the request.
   */
  public void setCreditCard(CreditCard creditCard) {
    this.creditCard = creditCard;
    if (creditCard != null) {
      getPaymentRequest().copyFromCreditCard(creditCard);
      setSignature(creditCard.getSignature());
    }
  }

  /**
   * Derives the mode from the type before storing both. Example: mode "cardskeyin" with type
   * "CASH" becomes "CLIENT"; with "STORECRT" or an unlisted type it stays "cardskeyin".
   */
  public void setPaymentType(String paymentType) {
    String mode = getPaymentMode();
    switch (paymentType) {
      case "CASH":
      case "CHECK":
        mode = "CLIENT";
        break;
      case "STORECRT":
        break;
      case "GCRD":
        // Gift cards keep the current mode only when the merchant has the GIFTCARD feature
        // enabled.
        if (!talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isFeatureEnabled("GIFTCARD")) {
          mode = "CLIENT";
        }
        break;
      case "OTHER":
        // OTHER keeps ORDER_CLOSE and turns any other mode, including null, into CLIENT.
        if (mode != null && mode.equals("ORDER_CLOSE"))
          mode = "ORDER_CLOSE";
        else
          mode = "CLIENT";
        break;
      default:
        break;
    }
    setPaymentMode(mode);
    getPaymentRequest().setPaymentType(paymentType);
  }

  public void setBalance(BigDecimal balance) {
    this.balance = balance;
  }

  public StoreCredit getStoreCredit() {
    return storeCredit;
  }

  public void setStoreCredit(StoreCredit storeCredit) {
    this.storeCredit = storeCredit;
  }

  /**
   * A null bitmap is ignored rather than clearing a stored signature; otherwise the image is
   * stored as Base64 PNG and the digital-signature flag is set. paymentRequest must already exist.
   */
  public void setSignature(Bitmap bitmap) {
    if (bitmap != null) {
      String base64png = BitmapUtils.toBase64Png(bitmap);
      paymentRequest.setSignature(base64png);
      paymentRequest.setHasDigitalSignature(true);
    }
  }

  public String getPaymentDate() {
    return paymentDate;
  }

  public void setPaymentDate(String paymentDate) {
    this.paymentDate = paymentDate;
  }

  public PaymentRequest getPaymentRequest() {
    return paymentRequest;
  }

  public void setPaymentRequest(PaymentRequest paymentRequest) {
    this.paymentRequest = paymentRequest;
  }

  public PaymentDetails getPaymentDetails() {
    return paymentDetails;
  }

  public void setPaymentDetails(PaymentDetails paymentDetails) {
    this.paymentDetails = paymentDetails;
  }

  public PaymentResponse2 getPaymentResponse() {
    return paymentResponse;
  }

  public void setPaymentResponse(PaymentResponse2 paymentResponse) {
    this.paymentResponse = paymentResponse;
  }

  public String getPaymentMode() {
    return paymentMode;
  }

  public void setPaymentMode(String paymentMode) {
    this.paymentMode = paymentMode;
  }

  public boolean canAdjustTip() {
    // All three parts must hold: not debit; the gateway allows post-process tip adjustment, or
    // both the payment and the gateway use tip on reader; and the payment is auth-only or the
    // gateway supports sale tip adjust. Example: a non-debit sale with tip on reader on both
    // sides, but no SaleTipAdjust support, gives false.
    return !getPaymentRequest().isDebit() && (PaymentGateway.getInstance().isPostProcessAdjustTip() || (tipOnReader && PaymentGateway.getInstance().isTipOnReader())) && (getPaymentRequest().isAuthOnly() || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.SaleTipAdjust)) ;
  }

  public boolean requiresEmv() {
    // EMV is required only for manual or token entry, and only on a gateway that supports EMV.
    return PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.EMV) && (getPaymentRequest().isEntryManual() || getPaymentRequest().isEntryToken());
  }

  public boolean isKeyedIn() {
    // Exact, case-sensitive match, so a null mode gives false; isPreauthComplete works the same
    // way.
    return paymentMode != null && paymentMode.equals("cardskeyin");
  }

  public boolean isPreauthComplete() {
    return paymentMode != null && paymentMode.equals("PREAUTH_COMPLETE");
  }
}
