package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

/**
 * This class is used to create a refund transaction request.
 */
public class RefundTransactionRequest extends TokenizableRefundTransactionRequest{
	
	/**
	 * Set once by the constructors and never replaced. getAmount returns this same instance.
	 */
	public final Amount amount;
	/**
	 * Public and mutable, so it can be null. writeToParcel writes a null as UCIFormat.Unknown, so
	 * a copy rebuilt from a Parcel never has null here.
	 */
	public UCIFormat uciFormat;

	/**
	 * Returns 0 because nothing written by this class is flagged for special handling.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The parent's fields are written first, then amount, then the format name. The Parcel
	 * constructor reads them back in exactly this order, so any change must be made in both
	 * places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(amount, flags);
		// The enum travels as its constant name. Renaming a UCIFormat constant makes parcels
		// written with the old name fail in UCIFormat.valueOf.
		dest.writeString(uciFormat != null ? uciFormat.name() : UCIFormat.Unknown.name());
	}

	/**
	 * Parcelable requires this. It rebuilds this exact subclass through the Parcel constructor,
	 * not the parent type.
	 */
	public static final Creator<RefundTransactionRequest> CREATOR = new Creator<RefundTransactionRequest>() {
		@Override
		public RefundTransactionRequest createFromParcel(Parcel in) {
			return new RefundTransactionRequest(in);
		}

		@Override
		public RefundTransactionRequest[] newArray(int size) {
			return new RefundTransactionRequest[size];
		}
	};
		
	/**
     * @param referenceNumber
     * 		A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
     * @param orderId
     *      Optional order ID for the transaction. Can be null.
	 * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.	 
	 */
	public RefundTransactionRequest(Amount amount, String referenceNumber, String orderId) {
		// storeKey is left null.
		this(amount, null, referenceNumber, orderId);
	}
	
    /**
     * @param storeKey
     *      Default store key to use for this request. Can be null.
     * @param referenceNumber
     * 		A reference number of the transaction bounded to an app and an orderId by the merchant, this won't be interpreted by the SDK but instead will be echoed on the the {@link Transaction} response. It can be used in combination with the store key for performing refund and void operations. Can be null.
     * @param orderId
     *      Optional order ID for the transaction. Can be null.
     * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.	 
     */    
	public RefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId) {
		// customerApplicationId, poNumber, level2, comments and tokenRequestParameters all default
		// to null.
		this(amount, storeKey, referenceNumber, orderId, null, null, null, null, null);
	}

	/**
	 * @param storeKey
	 *      Default store key to use for this request. Can be null.
	 * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.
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
	 */

	public RefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2) {
		// comments and tokenRequestParameters default to null.
		this(amount, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, null, null);
	}

	/**
     * @param storeKey
     *      Default store key to use for this request. Can be null.
     * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.	 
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
	public RefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2, String comments) {
		this(amount, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, comments, null);
	}
	

	/**
     * @param storeKey
     *      Default store key to use for this request. Can be null.
     * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.	 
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
	 * @param tokenRequestParameters
	 *      Optional request for a token.
     */
	public RefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2, String comments,
			TokenRequestParameters tokenRequestParameters) {
		// Without an explicit format the request carries UCIFormat.Unknown rather than null.
		// serviceCode stays null.
		this(amount, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, comments, tokenRequestParameters, UCIFormat.Unknown, null);
	}

	/**
     * @param storeKey
     *      Default store key to use for this request. Can be null.
     * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.	 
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
	 * @param tokenRequestParameters
	 *      Optional request for a token.
	 * @param uciFormat
	 *      Paiement format of the transaction.
     */
	public RefundTransactionRequest(Amount amount, String storeKey, String referenceNumber,
								String orderId, String customerApplicationId, String poNumber, Boolean level2,
								String comments,
								TokenRequestParameters tokenRequestParameters, UCIFormat uciFormat) {
		this(amount, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, comments, tokenRequestParameters, uciFormat, null);
	}

	/**
	 * @param storeKey
	 *      Default store key to use for this request. Can be null.
	 * @param amount
	 *      Amount instance of the transaction.  Mustn't be null.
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
	 * @param tokenRequestParameters
	 *      Optional request for a token.
	 * @param uciFormat
	 *      Paiement mode of the transaction.
     * @param serviceCode
     *      Service code lecture.
	 */
	public RefundTransactionRequest(Amount amount, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, Boolean level2, String comments,
			TokenRequestParameters tokenRequestParameters, UCIFormat uciFormat, String serviceCode) {
		// The transaction type is always Refund for this class. Only amount and uciFormat are kept
		// here; everything else goes to the parent.
		super(TransactionType.Refund, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, level2, comments, tokenRequestParameters, serviceCode);
		this.amount = amount;
		// Stored as given, so an explicit null stays null until the object passes through a
		// Parcel.
		this.uciFormat = uciFormat;
	}

	/**
	 * Must read in the same order writeToParcel wrote: parent data, then amount, then the format
	 * name.
	 */
	public RefundTransactionRequest(Parcel in) {
		super(in);
		this.amount = in.readParcelable(Amount.class.getClassLoader());
		// valueOf throws IllegalArgumentException if the stored name is no longer a UCIFormat
		// constant.
		this.uciFormat = UCIFormat.valueOf(in.readString());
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
}
