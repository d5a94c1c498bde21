/*
 * Immutable result of a payment transaction, carrying authorization details, card data, display
 * texts, EMV and token data, and device, processor and payment-service timestamps. Telescoping
 * constructors each supply defaults for the arguments they lack and delegate onward, ending in the
 * 32-argument constructor that alone assigns the fields. The object can be flattened three ways:
 * toJSON for a subset of the fields, toString for all of them, and the Parcelable pair
 * writeToParcel and the Parcel constructor. That pair must handle the same fields in the same
 * order.
 */
package com.alnolix.mpos.sdk.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.AVSResponse;
import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.EmvData;
import com.alnolix.mpos.sdk.data.TokenResponseParameters;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseResponse2;

/**
 * Implements both Parcelable and Serializable. The response code is not a field here; it comes
 * from the inherited statusCode.
 */
public class TransactionResponse extends BaseResponse2 implements Parcelable, Serializable {

    /**
     * Every field is public and final, assigned exactly once, in either the 32-argument
     * constructor or the Parcel constructor.
     */
    public final String authCode;
    /**
     * Boxed so it can be null. writeValue and readValue preserve a null across parcelling.
     */
    public final Integer authorizedAmount;
    /**
     * Null unless a caller supplies it; the 10-argument constructor passes null here.
     */
    public final Integer availableBalance;
    public final String batchNumber;
    public final String cardExpirationDate;
    public final CardType cardType;
    public final CardVerificationMethod cardVerificationMethod;
    public final String cardholderName;
    public final String clerkDisplay;
    public final String clientTransactionId;
    public final String customerDisplay;
    public final EmvData emvData;
    public final String invoiceId;
    /**
     * No constructor defaults posEntryMode or cardVerificationMethod to Unknown; both are stored
     * as given. writeToParcel calls name() on them, so they must be non-null before parcelling.
     */
    public final POSEntryMode posEntryMode;
    public final String redactedCardNumber;
    public final String sequenceNumber;
    public final Amount submittedAmount;
    public final TokenResponseParameters tokenResponseParameters;
    public final String transactionGUID;
    public final String transactionGroupId;
    public final String transactionId;
    /**
     * The shorter constructors set this, cardType, avsResponse, uciFormat and transactionType to
     * their Unknown constants rather than null.
     */
    public final TransactionResponseCode transactionResponseCode;
    public final TransactionType transactionType;
    public final String uniqueCardIdentifier;
    public final UCIFormat uciFormat;
    public final AVSResponse avsResponse;
    /**
     * Six strings in device, processor and payment-service pairs. Only the 32-argument and Parcel
     * constructors set them; toString includes them and toJSON leaves them out.
     */
    public final String deviceTimestamp;
    public final String deviceTimezone;
    public final String processorTimestamp;
    public final String processorTimezone;
    public final String paymentServiceTimestamp;
    public final String paymentServiceTimezone;

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId, String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod) {
        // Adds nulls for availableBalance and submittedAmount. Example: the 10-argument call ends
        // with those two null, plus null token, EMV and card fields. transactionResponseCode,
        // cardType, avsResponse, uciFormat and transactionType become Unknown, and all six
        // timestamp strings are null.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode, cardVerificationMethod, null, null);
    }

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId, String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod, Integer availableBalance) {
        // Adds a null submittedAmount.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode, cardVerificationMethod, availableBalance, null);
    }

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId, String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod, Integer availableBalance, Amount submittedAmount) {
        // Passes nulls for redactedCardNumber, cardExpirationDate, tokenResponseParameters,
        // transactionGUID and emvData, and Unknown for the response code and card type. It then
        // jumps straight to the 19-argument form.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode, cardVerificationMethod, null,
                null, availableBalance, submittedAmount, null, null, TransactionResponseCode.Unknown, CardType.Unknown, null);
    }

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId,
                               String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod, String redactedCardNumber,
                               String cardExpirationDate, Integer availableBalance, Amount submittedAmount, TokenResponseParameters tokenResponseParameters,
                               String transactionGUID, TransactionResponseCode transactionResponseCode, CardType cardType) {
        // Adds a null emvData.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode, cardVerificationMethod, redactedCardNumber,
                cardExpirationDate, availableBalance, submittedAmount, tokenResponseParameters, transactionGUID, transactionResponseCode, cardType, null);
    }

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId,
                                   String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod, String redactedCardNumber,
                                   String cardExpirationDate, Integer availableBalance, Amount submittedAmount, TokenResponseParameters tokenResponseParameters,
                                   String transactionGUID, TransactionResponseCode transactionResponseCode, CardType cardType, EmvData emvData) {
        // Adds AVSResponse.Unknown.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode, cardVerificationMethod, redactedCardNumber,
                cardExpirationDate, availableBalance, submittedAmount, tokenResponseParameters, transactionGUID, transactionResponseCode, cardType, emvData, AVSResponse.Unknown);
    }

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId,
                               String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod, String redactedCardNumber,
                               String cardExpirationDate, Integer availableBalance, Amount submittedAmount, TokenResponseParameters tokenResponseParameters,
                               String transactionGUID, TransactionResponseCode transactionResponseCode, CardType cardType, EmvData emvData, AVSResponse avsResponse) {
        // Adds UCIFormat.Unknown plus nulls for uniqueCardIdentifier and cardholderName. This
        // lands on the 23-argument form, skipping the 22-argument one.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode, cardVerificationMethod, redactedCardNumber,
                cardExpirationDate, availableBalance, submittedAmount, tokenResponseParameters, transactionGUID, transactionResponseCode, cardType, emvData, avsResponse, UCIFormat.Unknown,
                null, null);
    }

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId,
                               String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod, String redactedCardNumber,
                               String cardExpirationDate, Integer availableBalance, Amount submittedAmount, TokenResponseParameters tokenResponseParameters,
                               String transactionGUID, TransactionResponseCode transactionResponseCode, CardType cardType, EmvData emvData, AVSResponse avsResponse,
                               UCIFormat uciFormat, String uniqueCardIdentifier) {
        // Adds a null cardholderName.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode, cardVerificationMethod, redactedCardNumber,
                cardExpirationDate, availableBalance, submittedAmount, tokenResponseParameters, transactionGUID, transactionResponseCode, cardType, emvData, avsResponse, uciFormat, uniqueCardIdentifier, null);
    }

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId,
                               String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod, String redactedCardNumber,
                               String cardExpirationDate, Integer availableBalance, Amount submittedAmount, TokenResponseParameters tokenResponseParameters,
                               String transactionGUID, TransactionResponseCode transactionResponseCode, CardType cardType, EmvData emvData, AVSResponse avsResponse,
                               UCIFormat uciFormat, String uniqueCardIdentifier, String cardholderName) {
        // Adds nulls for customerDisplay and batchNumber, and TransactionType.Unknown.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode, cardVerificationMethod, redactedCardNumber,
                cardExpirationDate, availableBalance, submittedAmount, tokenResponseParameters, transactionGUID, transactionResponseCode, cardType, emvData, avsResponse, uciFormat, uniqueCardIdentifier,
                cardholderName, null, null, TransactionType.Unknown);
    }

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId,
                                   String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod, String redactedCardNumber,
                                   String cardExpirationDate, Integer availableBalance, Amount submittedAmount, TokenResponseParameters tokenResponseParameters,
                                   String transactionGUID, TransactionResponseCode transactionResponseCode, CardType cardType, EmvData emvData, AVSResponse avsResponse,
                                   UCIFormat uciFormat, String uniqueCardIdentifier, String cardholderName, String customerDisplay, String batchNumber, TransactionType transactionType) {
        // Adds nulls for all six timestamp and timezone strings.
        this(authorizedAmount, authCode, transactionId, invoiceId, transactionGroupId, clientTransactionId, clerkDisplay, sequenceNumber, posEntryMode, cardVerificationMethod, redactedCardNumber,
                cardExpirationDate, availableBalance, submittedAmount, tokenResponseParameters, transactionGUID, transactionResponseCode, cardType, emvData, avsResponse, uciFormat, uniqueCardIdentifier,
                cardholderName, customerDisplay, batchNumber, transactionType, null, null, null, null, null, null);
    }

    public TransactionResponse(Integer authorizedAmount, String authCode, String transactionId, String invoiceId, String transactionGroupId, String clientTransactionId,
                                   String clerkDisplay, String sequenceNumber, POSEntryMode posEntryMode, CardVerificationMethod cardVerificationMethod, String redactedCardNumber,
                                   String cardExpirationDate, Integer availableBalance, Amount submittedAmount, TokenResponseParameters tokenResponseParameters,
                                   String transactionGUID, TransactionResponseCode transactionResponseCode, CardType cardType, EmvData emvData, AVSResponse avsResponse,
                                   UCIFormat uciFormat, String uniqueCardIdentifier, String cardholderName, String customerDisplay, String batchNumber, TransactionType transactionType,
                                   String deviceTimestamp, String deviceTimezone, String processorTimestamp, String processorTimezone, String paymentServiceTimestamp, String paymentServiceTimezone) {
        // Stores every argument as given, with no null checks or defaults; defaults come only from
        // the shorter constructors. A new field needs a parameter here, a default along the chain,
        // and matching lines in writeToParcel and the Parcel constructor.
        this.authorizedAmount = authorizedAmount;
        this.authCode = authCode;
        this.sequenceNumber = sequenceNumber;
        this.transactionId = transactionId;
        this.invoiceId = invoiceId;
        this.transactionGroupId = transactionGroupId;
        this.clientTransactionId = clientTransactionId;
        this.clerkDisplay = clerkDisplay;
        this.cardVerificationMethod = cardVerificationMethod;
        this.posEntryMode = posEntryMode;
        this.redactedCardNumber = redactedCardNumber;
        this.cardExpirationDate = cardExpirationDate;
        this.availableBalance = availableBalance;
        this.submittedAmount = submittedAmount;
        this.tokenResponseParameters = tokenResponseParameters;
        this.transactionGUID = transactionGUID;
        this.transactionResponseCode = transactionResponseCode;
        this.cardType = cardType;
        this.emvData = emvData;
        this.avsResponse = avsResponse;
        this.uciFormat = uciFormat;
        this.uniqueCardIdentifier = uniqueCardIdentifier;
        this.cardholderName = cardholderName;
        this.customerDisplay = customerDisplay;
        this.batchNumber = batchNumber;
        this.transactionType = transactionType;
        this.deviceTimestamp = deviceTimestamp;
        this.deviceTimezone = deviceTimezone;
        this.processorTimestamp = processorTimestamp;
        this.processorTimezone = processorTimezone;
        this.paymentServiceTimestamp = paymentServiceTimestamp;
        this.paymentServiceTimezone = paymentServiceTimezone;
    }

    /**
     * The getters return the final fields directly. Nested objects such as submittedAmount,
     * emvData and tokenResponseParameters come back as the same references, not copies.
     */
    public String getAuthCode() {
        return authCode;
    }

    public Integer getAuthorizedAmount() {
        return authorizedAmount;
    }

    public Integer getAvailableBalance() {
        return availableBalance;
    }

    public AVSResponse getAvsResponse() {
        return avsResponse;
    }

    public String getBatchNumber() {
        return batchNumber;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }

    public CardType getCardType() {
        return cardType;
    }

    public CardVerificationMethod getCardVerificationMethod() {
        return cardVerificationMethod;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getClerkDisplay() {
        return clerkDisplay;
    }

    public String getClientTransactionId() {
        return clientTransactionId;
    }

    public String getCustomerDisplay() {
        return customerDisplay;
    }

    public String getDeviceTimestamp() {
        return deviceTimestamp;
    }

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public EmvData getEmvData() {
        return emvData;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getPaymentServiceTimestamp() {
        return paymentServiceTimestamp;
    }

    public String getPaymentServiceTimezone() {
        return paymentServiceTimezone;
    }

    public POSEntryMode getPosEntryMode() {
        return posEntryMode;
    }

    public String getProcessorTimestamp() {
        return processorTimestamp;
    }

    public String getProcessorTimezone() {
        return processorTimezone;
    }

    public String getRedactedCardNumber() {
        return redactedCardNumber;
    }

    @Override
    public int getResponseCode() {
        // Reports the inherited statusCode. No constructor shown here sets it, and writeToParcel
        // does not include it.
        return statusCode;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public Amount getSubmittedAmount() {
        return submittedAmount;
    }

    public TokenResponseParameters getTokenResponseParameters() {
        return tokenResponseParameters;
    }

    public String getTransactionGUID() {
        return transactionGUID;
    }

    public String getTransactionGroupId() {
        return transactionGroupId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public TransactionResponseCode getTransactionResponseCode() {
        return transactionResponseCode;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public UCIFormat getUciFormat() {
        return uciFormat;
    }

    public String getUniqueCardIdentifier() {
        return uniqueCardIdentifier;
    }

    /**
     * Builds a JSON view of the response code and 26 fields, omitting the six timestamp and
     * timezone strings. It returns null instead of a partial object if any put fails.
     */
    public JSONObject toJSON() {
        JSONObject json = null;
        try {
            json = new JSONObject();

            // Stored as text, so a statusCode of 5 becomes "5".
            json.put("responseCode", String.valueOf(getResponseCode()));
            // With org.json, putting a null value removes the key. Any null field here is
            // therefore absent from the output rather than written as JSON null.
            json.put("authorizedAmount", authorizedAmount);
            json.put("authCode", authCode);
            json.put("transactionId", transactionId);
            json.put("invoiceId", invoiceId);
            json.put("clerkDisplay", clerkDisplay);
            json.put("clientTransactionId", clientTransactionId);
            json.put("transactionGroupId", transactionGroupId);
            json.put("sequenceNumber", sequenceNumber);
            json.put("posEntryMode", posEntryMode);
            json.put("cardVerificationMethod", cardVerificationMethod);
            json.put("redactedCardNumber", redactedCardNumber);
            json.put("cardExpirationDate", cardExpirationDate);
            json.put("availableBalance", availableBalance);
            // Nested objects are converted through their own toJSON only when present; a null one
            // drops the key, as above.
            json.put("submittedAmount", submittedAmount != null ? submittedAmount.toJSON() : null);
            json.put("tokenResponseParameters", tokenResponseParameters != null ? tokenResponseParameters.toJSON() : null);
            json.put("transactionGUID", transactionGUID);
            json.put("transactionResponseCode", transactionResponseCode);
            json.put("cardType", cardType);
            json.put("emvData", emvData != null ? emvData.toJSON() : null);
            json.put("avsResponse", avsResponse);
            json.put("uciFormat", uciFormat);
            json.put("uniqueCardIdentifier", uniqueCardIdentifier);
            json.put("cardholderName", cardholderName);
            json.put("customerDisplay", customerDisplay);
            json.put("batchNumber", batchNumber);
            json.put("transactionType", transactionType);
        } catch (JSONException e) {
            // Any JSONException discards the object built so far, so callers must be ready for
            // null.
            return null;
        }

        return json;
    }

    @Override
    public String toString() {
        // Lists the response code and all 32 fields, one per line, including card and cardholder
        // data. Only the response code and the first seven string fields are quoted; nested
        // objects use their own toString.
        return "TransactionResponse{" +
                "\n responseCode='" + getResponseCode() + '\'' +
                "\n authorizedAmount=" + authorizedAmount +
                "\n authCode='" + authCode + '\'' +
                "\n transactionId='" + transactionId + '\'' +
                "\n invoiceId='" + invoiceId + '\'' +
                "\n clerkDisplay='" + clerkDisplay + '\'' +
                "\n clientTransactionId='" + clientTransactionId + '\'' +
                "\n transactionGroupId='" + transactionGroupId + '\'' +
                "\n sequenceNumber='" + sequenceNumber + '\'' +
                "\n posEntryMode=" + posEntryMode +
                "\n cardVerificationMethod=" + cardVerificationMethod +
                "\n redactedCardNumber=" + redactedCardNumber +
                "\n cardExpirationDate=" + cardExpirationDate +
                "\n availableBalance=" + availableBalance +
                "\n submittedAmount=" + submittedAmount +
                "\n tokenResponseParameters=" + tokenResponseParameters +
                "\n transactionGUID=" + transactionGUID +
                "\n transactionResponseCode=" + transactionResponseCode +
                "\n cardType=" + cardType +
                "\n emvData=" + emvData +
                "\n avsResponse=" + avsResponse +
                "\n uciFormat=" + uciFormat +
                "\n uniqueCardIdentifier=" + uniqueCardIdentifier +
                "\n cardholderName=" + cardholderName +
                "\n customerDisplay=" + customerDisplay +
                "\n batchNumber=" + batchNumber +
                "\n transactionType=" + transactionType +
                "\n deviceTimestamp=" + deviceTimestamp +
                "\n deviceTimezone=" + deviceTimezone +
                "\n processorTimestamp=" + processorTimestamp +
                "\n processorTimezone=" + processorTimezone +
                "\n paymentServiceTimestamp=" + paymentServiceTimestamp +
                "\n paymentServiceTimezone=" + paymentServiceTimezone +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        // writeValue writes a type tag first, so a null Integer survives and is read back as null.
        parcel.writeValue(authorizedAmount);
        parcel.writeString(authCode);
        parcel.writeString(transactionId);
        parcel.writeString(invoiceId);
        parcel.writeString(clerkDisplay);
        parcel.writeString(clientTransactionId);
        parcel.writeString(transactionGroupId);
        parcel.writeString(sequenceNumber);
        // Enums travel as their name() strings. A null enum throws NullPointerException here, and
        // a name the reading side's enum lacks fails in valueOf.
        parcel.writeString(posEntryMode.name());
        parcel.writeString(cardVerificationMethod.name());
        parcel.writeString(redactedCardNumber);
        parcel.writeString(cardExpirationDate);
        parcel.writeValue(availableBalance);
        // writeParcelable stores the object's class name with its data. A null object is written
        // as a null marker that readParcelable returns as null.
        parcel.writeParcelable(submittedAmount, i);
        parcel.writeParcelable(tokenResponseParameters, i);
        parcel.writeString(transactionGUID);
        parcel.writeString(transactionResponseCode.name());
        parcel.writeString(cardType.name());
        parcel.writeParcelable(emvData, i);
        parcel.writeString(avsResponse.name());
        parcel.writeString(uciFormat.name());
        parcel.writeString(uniqueCardIdentifier);
        parcel.writeString(cardholderName);
        parcel.writeString(customerDisplay);
        parcel.writeString(batchNumber);
        parcel.writeString(transactionType.name());
        parcel.writeString(deviceTimestamp);
        parcel.writeString(deviceTimezone);
        parcel.writeString(processorTimestamp);
        parcel.writeString(processorTimezone);
        parcel.writeString(paymentServiceTimestamp);
        parcel.writeString(paymentServiceTimezone);
    }

    public TransactionResponse(Parcel parcel) {
        // Reads in exactly the writeToParcel order and reads no base-class state. Integer's class
        // loader is enough for readValue to rebuild a boxed Integer or null.
        authorizedAmount = (Integer) parcel.readValue(Integer.class.getClassLoader());
        authCode = parcel.readString();
        transactionId = parcel.readString();
        invoiceId = parcel.readString();
        clerkDisplay = parcel.readString();
        clientTransactionId = parcel.readString();
        transactionGroupId = parcel.readString();
        sequenceNumber = parcel.readString();
        // valueOf throws IllegalArgumentException for a name the enum does not define, and
        // NullPointerException for a null string. A parcel written with a different enum set
        // therefore fails here.
        posEntryMode = POSEntryMode.valueOf(parcel.readString());
        cardVerificationMethod = CardVerificationMethod.valueOf(parcel.readString());
        redactedCardNumber = parcel.readString();
        cardExpirationDate = parcel.readString();
        availableBalance = (Integer) parcel.readValue(Integer.class.getClassLoader());
        // Each nested Parcelable is read with its own class's loader so its Creator can be
        // resolved.
        submittedAmount = parcel.readParcelable(Amount.class.getClassLoader());
        tokenResponseParameters = parcel.readParcelable(TokenResponseParameters.class.getClassLoader());
        transactionGUID = parcel.readString();
        transactionResponseCode = TransactionResponseCode.valueOf(parcel.readString());
        cardType = CardType.valueOf(parcel.readString());
        emvData = parcel.readParcelable(EmvData.class.getClassLoader());
        avsResponse = AVSResponse.valueOf(parcel.readString());
        uciFormat = UCIFormat.valueOf(parcel.readString());
        uniqueCardIdentifier = parcel.readString();
        cardholderName = parcel.readString();
        customerDisplay = parcel.readString();
        batchNumber = parcel.readString();
        transactionType = TransactionType.valueOf(parcel.readString());
        deviceTimestamp = parcel.readString();
        deviceTimezone = parcel.readString();
        processorTimestamp = parcel.readString();
        processorTimezone = parcel.readString();
        paymentServiceTimestamp = parcel.readString();
        paymentServiceTimezone = parcel.readString();
    }

    /**
     * Creator that Parcelable requires. createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<TransactionResponse> CREATOR = new Parcelable.Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel parcel) {
            return new TransactionResponse(parcel);
        }

        @Override
        public TransactionResponse[] newArray(int i) {
            return new TransactionResponse[i];
        }
    };

}
