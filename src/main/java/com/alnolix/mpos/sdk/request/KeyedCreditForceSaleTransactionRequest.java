/*
 * Carries a credit force-sale request, fixed to TransactionType.CreditForceSale and built on
 * PaymentTransaction. It adds a Card, an authorization code, a system trace audit number, a
 * UCIFormat and a cardPresent flag. Constructors delegate down to the 17-argument one, which
 * passes the shared values to the superclass (merchantInvoiceId included, token parameters not)
 * and stores the five own fields. The overridden getters and setCustomData use inherited fields
 * directly. Parceling writes base state, card, authorization code, trace number, format and
 * cardPresent, and the Parcel constructor reads them back in that order.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

import unnamed.PaymentTransaction;

public class KeyedCreditForceSaleTransactionRequest extends PaymentTransaction{

    // Fields
    public final String authorizationCode;
    /**
     * Not final, unlike authorizationCode, so the card can be replaced after construction through
     * this public field.
     */
    public Card card;
    /**
     * Boxed Integer, so it may be null. writeValue and readValue carry that null through a parcel.
     */
    public final Integer systemTraceAuditNumber;
    public UCIFormat uciFormat;
    /**
     * Defaults to false when the 15-argument constructor is the entry point.
     */
    public final Boolean cardPresent;

    // Constructor
    public KeyedCreditForceSaleTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String authorizationCode, Integer systemTraceAuditNumber) {
        // GPS values, showNotesAndInvoiceOnReceipt and merchantInvoiceId stay null. Later steps
        // set completed false, UCIFormat.Unknown, cardPresent false and a null
        // merchantSpecificCode.
        this(card, amount, products, clerkId, clientTransactionId,  customReference,   customData,  authorizationCode,  systemTraceAuditNumber, null, null, null, null);
    }

    // Constructor
    public KeyedCreditForceSaleTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String authorizationCode, Integer systemTraceAuditNumber, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt) {
        this(card, amount, products, clerkId, clientTransactionId,  customReference,   customData,  authorizationCode,  systemTraceAuditNumber,  gpsLatitude,  gpsLongitude,  showNotesAndInvoiceOnReceipt, null);
    }

    // Constructor
    public KeyedCreditForceSaleTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String authorizationCode, Integer systemTraceAuditNumber, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, String merchantInvoiceId) {
        // completed defaults to false here.
        this(card, amount, products, clerkId, clientTransactionId,  customReference,   customData,  authorizationCode,  systemTraceAuditNumber,  gpsLatitude,  gpsLongitude,  showNotesAndInvoiceOnReceipt, merchantInvoiceId,false);
    }

    // Constructor
    public KeyedCreditForceSaleTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String authorizationCode, Integer systemTraceAuditNumber, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, String merchantInvoiceId, Boolean completed) {
        // UCIFormat.Unknown is the default format when none is passed.
        this(card, amount, products, clerkId, clientTransactionId,  customReference,   customData,  authorizationCode,  systemTraceAuditNumber,  gpsLatitude,  gpsLongitude,  showNotesAndInvoiceOnReceipt, merchantInvoiceId, completed,  UCIFormat.Unknown);
    }

    // Constructor
    public KeyedCreditForceSaleTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String authorizationCode, Integer systemTraceAuditNumber, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, String merchantInvoiceId, Boolean completed, UCIFormat uciFormat) {
        this(card, amount, products, clerkId, clientTransactionId,  customReference,   customData,  authorizationCode,  systemTraceAuditNumber,  gpsLatitude,  gpsLongitude,  showNotesAndInvoiceOnReceipt, merchantInvoiceId, completed,  uciFormat, false, null);
    }

    public KeyedCreditForceSaleTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String authorizationCode, Integer systemTraceAuditNumber, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, String merchantInvoiceId, Boolean completed, UCIFormat uciFormat, Boolean cardPresent) {
        this(card, amount, products, clerkId, clientTransactionId,  customReference,   customData,  authorizationCode,  systemTraceAuditNumber,  gpsLatitude,  gpsLongitude,  showNotesAndInvoiceOnReceipt, merchantInvoiceId, completed,  uciFormat,  cardPresent, null);
    }

    public KeyedCreditForceSaleTransactionRequest(Card card, Amount amount, List<Product> products, String clerkId, String clientTransactionId, String customReference, String customData, String authorizationCode, Integer systemTraceAuditNumber, String gpsLatitude, String gpsLongitude, Boolean showNotesAndInvoiceOnReceipt, String merchantInvoiceId, Boolean completed, UCIFormat uciFormat, Boolean cardPresent, String merchantSpecificCode) {
        // Unlike the two tokenizable requests, this superclass call takes merchantInvoiceId and
        // receives neither token request parameters nor transaction notes.
        super(TransactionType.CreditForceSale, amount, products, clerkId, clientTransactionId, customReference, customData, gpsLatitude, gpsLongitude, showNotesAndInvoiceOnReceipt, merchantInvoiceId, completed,merchantSpecificCode);

        // Own fields are stored as given; nothing is validated or defaulted at this level.
        this.authorizationCode = authorizationCode;
        this.card = card;
        this.systemTraceAuditNumber = systemTraceAuditNumber;
        this.uciFormat = uciFormat;

        this.cardPresent = cardPresent;
    }

    // Getters
    @Override
    public Amount getAmount() {
        // Each overridden getter returns an inherited field as it stands, with no copying or
        // defaulting.
        return amount;
    }
    public String getAuthorizationCode() {
        return authorizationCode;
    }
    public Card getCard() {
        return card;
    }
    @Override
    public String getClerkID() {
        return clerkId;
    }
    @Override
    public String getClientTransactionId() {
        return clientTransactionId;
    }
    @Override
    public String getCreatedTime() {
        // The created time is the inherited utcTimestamp value.
        return utcTimestamp;
    }
    @Override
    public String getCustomData() {
        return customData;
    }
    @Override
    public String getCustomReference() {
        return customReference;
    }
    @Override
    public String getGpsLatitude() {
        return gpsLatitude;
    }
    @Override
    public String getGpsLongitude() {
        return gpsLongitude;
    }
    @Override
    public String getMerchantInvoiceId() {
        return merchantInvoiceId;
    }
    @Override
    public String getOrderNumber() {
        return orderNumber;
    }
    @Override
    public List getProducts() {
        // Returns a raw List that is the same reference held in the inherited products field.
        // Changes the caller makes to it therefore show up in this request.
        return products;
    }
    @Override
    public Boolean getShowNotesAndInvoiceOnReceipt() {
        return showNotesAndInvoiceOnReceipt;
    }
    public Integer getSystemTraceAuditNumber() {
        return systemTraceAuditNumber;
    }
    @Override
    public String getTransactionGroupID() {
        return transactionGroupId;
    }
    @Override
    public String getTransactionNotes() {
        return transactionNotes;
    }
    @Override
    public TransactionType getType() {
        return type;
    }
    public UCIFormat getUCIFormat() {
        return uciFormat;
    }
    public Boolean isCardPresent() {
        return cardPresent;
    }
    @Override
    public Boolean isCompleted() {
        // Boxed result, so it can be null if completed was passed as null to the 14- or longer
        // constructor.
        return completed;
    }

    // Setters
    @Override
    public void setCustomData(String customData) {
        // Overwrites the inherited customData. This is the only setter in the class.
        this.customData = customData;
    }

    /**
     * Android looks up this public static final CREATOR to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<KeyedCreditForceSaleTransactionRequest> CREATOR = new Parcelable.Creator<KeyedCreditForceSaleTransactionRequest>() {
        public KeyedCreditForceSaleTransactionRequest createFromParcel(Parcel source) {
            return new KeyedCreditForceSaleTransactionRequest(source);
        }

        public KeyedCreditForceSaleTransactionRequest[] newArray(int size) {
            return new KeyedCreditForceSaleTransactionRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base state goes first, so super(parcel) in the Parcel constructor consumes it before
        // this class's values are read.
        super.writeToParcel(dest, flags);

        // The write order is card, authorizationCode, systemTraceAuditNumber, format, cardPresent.
        // The Parcel constructor must read in exactly this order, because Parcel values carry no
        // field names.
        dest.writeParcelable(this.card, flags);
        dest.writeString(this.authorizationCode);
        dest.writeValue(this.systemTraceAuditNumber);
        // A null uciFormat is written as Unknown's name. For example, a request created with
        // uciFormat null is rebuilt with UCIFormat.Unknown.
        dest.writeString((uciFormat == null ? UCIFormat.Unknown.name() : uciFormat.name()));
        dest.writeValue(this.cardPresent);
    }

    public KeyedCreditForceSaleTransactionRequest(Parcel parcel) {
        super(parcel);

        this.card = parcel.readParcelable(Card.class.getClassLoader());
        this.authorizationCode = parcel.readString();
        // readValue returns the boxed Integer or null, and the cast expects the Integer that
        // writeValue stored at this position.
        this.systemTraceAuditNumber = (Integer) parcel.readValue(Integer.class.getClassLoader());
        // valueOf throws IllegalArgumentException for a string that is not a constant name. It
        // relies on the name() written by writeToParcel.
        this.uciFormat = UCIFormat.valueOf(parcel.readString());
        this.cardPresent = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // 0 reports that no file descriptors are among the parceled contents.
        return 0;
    }

}
