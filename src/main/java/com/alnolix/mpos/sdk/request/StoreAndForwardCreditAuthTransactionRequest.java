package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

/**
 * Store-and-forward credit authorization. It adds only uciFormat to the base request, and its type
 * is always CreditAuth.
 */
public class StoreAndForwardCreditAuthTransactionRequest extends BaseStoreAndForwardTransactionRequest {

	/**
	 * Public and mutable, so it can be null. writeToParcel writes a null as UCIFormat.Unknown.
	 */
	public UCIFormat uciFormat;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parent's fields are written first, then the format name. The Parcel constructor reads
	 * them in this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The enum travels as its constant name. Renaming a UCIFormat constant breaks reading of
		// older parcels.
		dest.writeString(uciFormat != null ? uciFormat.name() : UCIFormat.Unknown.name());
	}

	/**
	 * Reads in writeToParcel order.
	 */
	public StoreAndForwardCreditAuthTransactionRequest(Parcel in) {
		super(in);
		// valueOf throws IllegalArgumentException if the stored name is no longer a UCIFormat
		// constant.
		this.uciFormat = UCIFormat.valueOf(in.readString());
	}

	/**
	 * Rebuilds this exact subclass through the Parcel constructor.
	 */
	public static final Creator<StoreAndForwardCreditAuthTransactionRequest> CREATOR = new Creator<StoreAndForwardCreditAuthTransactionRequest>() {
		@Override
		public StoreAndForwardCreditAuthTransactionRequest createFromParcel(Parcel in) {
			return new StoreAndForwardCreditAuthTransactionRequest(in);
		}

		@Override
		public StoreAndForwardCreditAuthTransactionRequest[] newArray(int size) {
			return new StoreAndForwardCreditAuthTransactionRequest[size];
		}
	};

	/**
	 * Creates a new store and forward credit auth transaction request.
	 *
	 * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.
	 */
	public StoreAndForwardCreditAuthTransactionRequest(Amount amount, Boolean status) {
		// products, referenceNumber, orderId and customerApplicationId are null. status is passed
		// through unchanged.
		this(amount, null, null, null, null, status);
	}

	/**
	 * Creates a new store and forward credit auth transaction request.
	 * 
	 * @param amount
     *      Amount instance of the transaction.  Mustn't be null.
     * @param referenceNumber
     * 		A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
     * @param orderId
     *      Optional order ID for the transaction. Can be null.
	 */
	public StoreAndForwardCreditAuthTransactionRequest(Amount amount,  List<Product> products, String referenceNumber, String orderId, String customerApplicationId, Boolean status) {
		// storeKey is left null, and poNumber, comments, level2 and tokenStoreKey default to null.
		this(amount, products, null, referenceNumber, orderId, customerApplicationId, null, null, null, null, status);
	}

	/**
	 * Creates a new store and forward credit auth transaction request.
	 *
	 * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.
	 * @param storeKey
	 *      Default store key to use for this request. Can be null.
	 */
	public StoreAndForwardCreditAuthTransactionRequest(Amount amount,  List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, Boolean status) {
		// poNumber, comments, level2 and tokenStoreKey default to null.
		this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, null, null, null, null, status);
	}

	/**
	 * Creates a new store and forward credit auth transaction request.
	 * 
	 * @param amount
     *      Amount instance of the transaction.  Mustn't be null.
     * @param products
     *      Collection of {@link Product} that are purchased.
     * @param referenceNumber
     * 		A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
     * @param orderId
     *      Optional order ID for the transaction. Can be null.
     * @param customerApplicationId
	 *      Optional customer ID the transaction. Can be null.
	 * @param poNumber
	 *      Optional number related to purchases. Can be null.
	 * @param level2
	 *      Optional Level 2 data enabled the transaction. Can be null.
	 * @param comments
	 *      Optional Comments for the transaction. Can be null.
	 */
	public StoreAndForwardCreditAuthTransactionRequest(Amount amount,  List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2, String tokenStoreKey, Boolean status) {
		// Format defaults to UCIFormat.Unknown. receiptTextLanguage and tokenRequestParameters
		// default to null.
		this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, tokenStoreKey, status, UCIFormat.Unknown, null, null);
	}

	/**
	 * Creates a new store and forward credit auth transaction request.
	 *
	 * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.
	 * @param products
	 *      Collection of {@link Product} that are purchased.
	 * @param referenceNumber
	 * 		A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
	 * @param orderId
	 *      Optional order ID for the transaction. Can be null.
	 * @param customerApplicationId
	 *      Optional customer ID the transaction. Can be null.
	 * @param poNumber
	 *      Optional number related to purchases. Can be null.
	 * @param level2
	 *      Optional Level 2 data enabled the transaction. Can be null.
	 * @param comments
	 *      Optional Comments for the transaction. Can be null.
	 * @param uciFormat
	 *      Paiement mode of the transaction.
	 */
	public StoreAndForwardCreditAuthTransactionRequest(Amount amount,  List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2, String tokenStoreKey, Boolean status, UCIFormat uciFormat) {
		// receiptTextLanguage and tokenRequestParameters default to null.
		this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, tokenStoreKey, status, uciFormat, null, null);
	}

	/**
	 * Creates a new store and forward credit auth transaction request.
	 *
	 * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.
	 * @param products
	 *      Collection of {@link Product} that are purchased.
	 * @param referenceNumber
	 * 		A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
	 * @param orderId
	 *      Optional order ID for the transaction. Can be null.
	 * @param customerApplicationId
	 *      Optional customer ID the transaction. Can be null.
	 * @param poNumber
	 *      Optional number related to purchases. Can be null.
	 * @param level2
	 *      Optional Level 2 data enabled the transaction. Can be null.
	 * @param comments
	 *      Optional Comments for the transaction. Can be null.
	 * @param uciFormat
	 *      Paiement mode of the transaction.
	 * @param receiptTextLanguage Optional language or code MMS of the receipt
	 */
	public StoreAndForwardCreditAuthTransactionRequest(Amount amount,  List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2, String tokenStoreKey, Boolean status, UCIFormat uciFormat, String receiptTextLanguage) {
		// tokenRequestParameters defaults to null.
		this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, tokenStoreKey, status, uciFormat, receiptTextLanguage, null);
	}

	public StoreAndForwardCreditAuthTransactionRequest(Amount amount,  List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2, String tokenStoreKey, Boolean status, UCIFormat uciFormat, String receiptTextLanguage, TokenRequestParameters tokenRequestParameters) {
		// The transaction type is always CreditAuth for this class. Everything except uciFormat,
		// including status and tokenStoreKey, goes to the store-and-forward base.
		super(TransactionType.CreditAuth, amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, tokenStoreKey, status, receiptTextLanguage, tokenRequestParameters);
		// Stored as given, so an explicit null stays null until the object passes through a
		// Parcel.
		this.uciFormat = uciFormat;
	}

	public UCIFormat getUCIFormat() {
		return uciFormat;
	}
}
