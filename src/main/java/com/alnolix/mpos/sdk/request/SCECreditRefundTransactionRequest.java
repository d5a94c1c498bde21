package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

/**
 * This class is used to create an SCE refund transaction request.
 */
public class SCECreditRefundTransactionRequest extends TokenizableRefundTransactionRequest implements Parcelable {

	/**
	 * Set once by the constructors. getAmount returns this same instance.
	 */
	public final Amount amount;
	/**
	 * Final, but an explicit null is kept as null. writeToParcel writes a null as Unknown.
	 */
	public final UCIFormat uciFormat;
	/**
	 * The shorter constructors default this to Boolean.FALSE. writeValue preserves null through a
	 * Parcel.
	 */
	public final Boolean cardPresent;

	/**
	 * Returns 0 because nothing written by this class is flagged for special handling.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parent fields first, then amount, format name and cardPresent. The Parcel constructor reads
	 * them back in this exact order, so change both together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(amount, flags);
		dest.writeString(uciFormat != null ? uciFormat.name() : UCIFormat.Unknown.name());
		dest.writeValue(this.cardPresent);
	}

	/**
	 * Reads in writeToParcel order.
	 */
	public SCECreditRefundTransactionRequest(Parcel in) {
		super(in);
		this.amount = in.readParcelable(Amount.class.getClassLoader());
		// valueOf throws IllegalArgumentException if the stored name is no longer a UCIFormat
		// constant.
		this.uciFormat = UCIFormat.valueOf(in.readString());
		this.cardPresent = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	/**
	 * Rebuilds this exact subclass through the Parcel constructor.
	 */
	public static final Creator<SCECreditRefundTransactionRequest> CREATOR = new Creator<SCECreditRefundTransactionRequest>() {
		@Override
		public SCECreditRefundTransactionRequest createFromParcel(Parcel in) {
			return new SCECreditRefundTransactionRequest(in);
		}

		@Override
		public SCECreditRefundTransactionRequest[] newArray(int size) {
			return new SCECreditRefundTransactionRequest[size];
		}
	};

	/**
	 * @param referenceNumber A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
	 * @param orderId         Optional order ID for the transaction. Can be null.
	 * @param amount          Amount instance of the transaction.  Mustn't be null.
	 */
	public SCECreditRefundTransactionRequest(Amount amount, String referenceNumber, String orderId) {
		// storeKey is left null.
		this(amount, null, referenceNumber, orderId);
	}

	/**
	 * @param storeKey        Default store key to use for this request. Can be null.
	 * @param referenceNumber A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
	 * @param orderId         Optional order ID for the transaction. Can be null.
	 * @param amount          Amount instance of the transaction.  Mustn't be null.
	 */
	public SCECreditRefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId) {
		// customerApplicationId, poNumber, level2, comments and tokenRequestParameters all default
		// to null.
		this(amount, storeKey, referenceNumber, orderId, null, null, null, null, null);
	}

	/**
	 * @param storeKey              Default store key to use for this request. Can be null.
	 * @param amount                Amount instance of the transaction.  Mustn't be null.
	 * @param referenceNumber       A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
	 * @param orderId               Optional order ID for the transaction. Can be null.
	 * @param customerApplicationId Optional customer ID the transaction. Can be null.
	 * @param poNumber              Optional number related to purchases. Can be null.
	 * @param level2                Optional Level 2 data enabled the transaction. Can be null.
	 */
	public SCECreditRefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2) {
		// comments and tokenRequestParameters default to null.
		this(amount, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, null, null);
	}

	/**
	 * @param storeKey              Default store key to use for this request. Can be null.
	 * @param amount                Amount instance of the transaction.  Mustn't be null.
	 * @param referenceNumber       A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
	 * @param orderId               Optional order ID for the transaction. Can be null.
	 * @param customerApplicationId Optional customer ID the transaction. Can be null.
	 * @param poNumber              Optional number related to purchases. Can be null.
	 * @param level2                Optional Level 2 data enabled the transaction. Can be null.
	 * @param comments              Optional Comments for the transaction. Can be null.
	 */
	public SCECreditRefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2, String comments) {
		// tokenRequestParameters defaults to null.
		this(amount, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, comments, null);
	}

	/**
	 * @param storeKey              Default store key to use for this request. Can be null.
	 * @param amount                Amount instance of the transaction.  Mustn't be null.
	 * @param referenceNumber       A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
	 * @param orderId               Optional order ID for the transaction. Can be null.
	 * @param customerApplicationId Optional customer ID the transaction. Can be null.
	 * @param poNumber              Optional number related to purchases. Can be null.
	 * @param level2                Optional Level 2 data enabled the transaction. Can be null.
	 * @param comments              Optional Comments for the transaction. Can be null.
	 * @param tokenRequestParameters Optional request for a token.
	 */
	public SCECreditRefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2, String comments,
			TokenRequestParameters tokenRequestParameters) {
		// Without an explicit format the request carries UCIFormat.Unknown rather than null.
		this(amount, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, comments, tokenRequestParameters, UCIFormat.Unknown);
	}

	/**
	 * @param storeKey              Default store key to use for this request. Can be null.
	 * @param amount                Amount instance of the transaction.  Mustn't be null.
	 * @param referenceNumber       A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
	 * @param orderId               Optional order ID for the transaction. Can be null.
	 * @param customerApplicationId Optional customer ID the transaction. Can be null.
	 * @param poNumber              Optional number related to purchases. Can be null.
	 * @param level2                Optional Level 2 data enabled the transaction. Can be null.
	 * @param comments              Optional Comments for the transaction. Can be null.
	 * @param tokenRequestParameters Optional request for a token.
	 * @param uciFormat             Paiement format of the transaction.
	 */
	public SCECreditRefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2, String comments,
			TokenRequestParameters tokenRequestParameters, UCIFormat uciFormat) {
		// cardPresent defaults to Boolean.FALSE and serviceCode to null.
		this(amount, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, comments, tokenRequestParameters, uciFormat, Boolean.FALSE, null);
	}

	/**
	 * In the full constructor cardPresent comes before serviceCode, so both longer overloads must
	 * keep that position.
	 */
	public SCECreditRefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2, String comments,
											 TokenRequestParameters tokenRequestParameters, UCIFormat uciFormat, Boolean cardPresent) {
		// serviceCode defaults to null.
		this(amount, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, comments, tokenRequestParameters, uciFormat, cardPresent, null);
	}

	/**
	 * @param storeKey              Default store key to use for this request. Can be null.
	 * @param amount                Amount instance of the transaction.  Mustn't be null.
	 * @param referenceNumber       A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
	 * @param orderId               Optional order ID for the transaction. Can be null.
	 * @param customerApplicationId Optional customer ID the transaction. Can be null.
	 * @param poNumber              Optional number related to purchases. Can be null.
	 * @param level2                Optional Level 2 data enabled the transaction. Can be null.
	 * @param comments              Optional Comments for the transaction. Can be null.
	 * @param tokenRequestParameters         Optional request for a token.
     * @param uciFormat             Paiement mode of the transaction.
	 * @param cardPresent Is a card present on the terminal
     * @param serviceCode           Service code lecture.
	 */
	public SCECreditRefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2, String comments,
			TokenRequestParameters tokenRequestParameters, UCIFormat uciFormat, Boolean cardPresent, String serviceCode) {
		// The transaction type is always CreditRefund for this class. serviceCode goes to the
		// parent, while amount, format and cardPresent are kept here.
		super(TransactionType.CreditRefund, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, comments, tokenRequestParameters, serviceCode);
		this.amount = amount;
		this.uciFormat = uciFormat;
		this.cardPresent = cardPresent;
	}
	/**
	 * Amount of the transaction.
	 *
	 * @return Amount instance of the transaction.
	 */
	public Amount getAmount() {
		return this.amount;
	}

	public UCIFormat getUCIFormat() {
		return uciFormat;
	}

	public Boolean isCardPresent() {
		return cardPresent;
	}

}
