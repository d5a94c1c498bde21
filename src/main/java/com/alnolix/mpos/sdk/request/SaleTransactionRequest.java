package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

/**
 * This class is used to create a sale transaction request.
 */
public class SaleTransactionRequest extends TokenizableSaleTransactionRequest {
    
	/**
	 * No public constructor sets this, so a new request starts with a null card. It is filled only
	 * by setCard, by direct assignment, or when read back from a Parcel.
	 */
	public Card card;
	/**
	 * Public and mutable, so it can be null. writeToParcel writes a null as UCIFormat.Unknown.
	 */
	public UCIFormat uciFormat;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parent fields first, then card, then the format name. The Parcel constructor reads them in
	 * this exact order, so change both together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// writeParcelable accepts a null card, and the reader then gets null back.
		dest.writeParcelable(card, flags);
		// The enum travels as its constant name. Renaming a UCIFormat constant breaks reading of
		// older parcels.
		dest.writeString(uciFormat != null ? uciFormat.name() : UCIFormat.Unknown.name());
	}

	/**
	 * Rebuilds this exact subclass through the Parcel constructor.
	 */
	public static final Creator<SaleTransactionRequest> CREATOR = new Creator<SaleTransactionRequest>() {
		@Override
		public SaleTransactionRequest createFromParcel(Parcel in) {
			return new SaleTransactionRequest(in);
		}

		@Override
		public SaleTransactionRequest[] newArray(int size) {
			return new SaleTransactionRequest[size];
		}
	};

    /**
     * @param amount
     *      Amount instance of the transaction.  Mustn't be null.	 
     */
	public SaleTransactionRequest(Amount amount, Boolean partialApprovalAllowed) {
		// Every optional field is null here. Further down the chain the format becomes
		// UCIFormat.Unknown and receiptTextLanguage stays null.
		this(amount, null, null, null, null, null, null, null, null, null, null, partialApprovalAllowed);
	}

    /**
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
     */	
	public SaleTransactionRequest(Amount amount, List<Product> products, String referenceNumber, String orderId, String customerApplicationId) {
		// storeKey is left null.
		this(amount, products, null, referenceNumber, orderId, customerApplicationId);
	}
    
    /**
     * @param storeKey
     *      Default store key to use for this request. Can be null.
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
     */
	public SaleTransactionRequest(Amount amount,  List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId) {
		// poNumber, comments, level2, tokenRequestParameters and serviceCode are null. The next
		// step in the chain sets partialApprovalAllowed to Boolean.FALSE.
		this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, null, null, null, null, null);
	}

	/**
	 * @param storeKey
	 *      Default store key to use for this request. Can be null.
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
	public SaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments,
                                  Boolean level2) {
		// tokenRequestParameters and serviceCode default to null, so partial approvals end up as
		// Boolean.FALSE.
		this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, null, null);
	}

	/**
	 * @param storeKey
	 *      Default store key to use for this request. Can be null.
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
	 *  @param tokenRequestParameters
	 *      Optional data to generate a token.
	 */
	public SaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2,
            TokenRequestParameters tokenRequestParameters) {
		// serviceCode defaults to null.
		this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, tokenRequestParameters, null);
	}

	/**
	 * @param storeKey
	 *      Default store key to use for this request. Can be null.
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
	 *  @param tokenRequestParameters
	 *      Optional data to generate a token.
	 *  @param serviceCode
	 *      Service code lecture.
	 */
	public SaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2,
            TokenRequestParameters tokenRequestParameters, String serviceCode) {
		// Partial approvals are off unless a longer constructor passes a value.
		this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, tokenRequestParameters, serviceCode, Boolean.FALSE);
	}

    /**
	 * @param storeKey
	 *      Default store key to use for this request. Can be null.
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
	 *  @param tokenRequestParameters
	 *      Optional data to generate a token.
	 *  @param serviceCode
	 *      Service code lecture.
	 * @param partialApprovalAllowed
	 *      Defines if the partial approvals are allowed by the cashregister
	 */
	public SaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2,
                                  TokenRequestParameters tokenRequestParameters, String serviceCode, Boolean partialApprovalAllowed) {
        // Format defaults to UCIFormat.Unknown and receiptTextLanguage to null.
        this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, tokenRequestParameters, serviceCode, partialApprovalAllowed, UCIFormat.Unknown, null);
	}

	/**
	 * @param storeKey
	 *      Default store key to use for this request. Can be null.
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
	 *  @param tokenRequestParameters
	 *      Optional data to generate a token.
	 *  @param serviceCode
	 *      Service code lecture.
	 * @param partialApprovalAllowed
	 *      Defines if the partial approvals are allowed by the cashregister
	 * @param uciFormat
	 *      Paiement mode of the transaction.
	 */
	public SaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2,
								  TokenRequestParameters tokenRequestParameters, String serviceCode, Boolean partialApprovalAllowed, UCIFormat uciFormat){
		// receiptTextLanguage defaults to null.
		this(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, tokenRequestParameters, serviceCode, partialApprovalAllowed, uciFormat, null);
	}

	/**
	 * @param storeKey
	 *      Default store key to use for this request. Can be null.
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
	 *  @param tokenRequestParameters
	 *      Optional data to generate a token.
	 *  @param serviceCode
	 *      Service code lecture.
	 * @param partialApprovalAllowed
	 *      Defines if the partial approvals are allowed by the cashregister
	 * @param uciFormat
	 *      Paiement mode of the transaction.
	 * @param receiptTextLanguage Optional language or code MMS of the receipt
	 */
	public SaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2,
								  TokenRequestParameters tokenRequestParameters, String serviceCode, Boolean partialApprovalAllowed, UCIFormat uciFormat, String receiptTextLanguage){
		// The transaction type is always Sale for this class. Everything except uciFormat goes to
		// the parent; card is left unset.
		super(TransactionType.Sale, 
				amount, 
				products, 
				storeKey,
				referenceNumber, 
				orderId, 
				customerApplicationId, 
				poNumber, 
				comments, 
				level2, 
                tokenRequestParameters,
				serviceCode,
				partialApprovalAllowed,
				receiptTextLanguage);
		this.uciFormat = uciFormat;
	}

	/**
	 * Reads in writeToParcel order: parent data, then card, then the format name.
	 */
	public SaleTransactionRequest(Parcel in) {
		super(in);
		this.card = in.readParcelable(Card.class.getClassLoader());
		// valueOf throws IllegalArgumentException if the stored name is no longer a UCIFormat
		// constant.
		this.uciFormat = UCIFormat.valueOf(in.readString());
	}

	/**
	 * Card that will be used instead of swiping or inserting a card.
	 * 
	 * @return The card that will be used to perform the transaction. If it is null, a card will be requested to be swiped.
	 */	
	public Card getCard() {
		return this.card;
	}

	/**
	 * Sets the card that will be used instead of swiping or inserting a card. This card will only be used for this transaction.
	 *
	 * @param card
     *      An existing card. If it is null, a card will be requested to be swiped for future transactions.
	 */
	public void setCard(Card card) {
		// The field is public as well, so it can also be changed without this method.
		this.card = card;
	}

	public UCIFormat getUCIFormat() {
		return uciFormat;
	}

}
