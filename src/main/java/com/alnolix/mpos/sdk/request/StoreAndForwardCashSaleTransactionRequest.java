package com.alnolix.mpos.sdk.request;

import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;

import java.util.List;

/**
 * This class is used to create an offline cash sale transaction request.
 *
 */
public class StoreAndForwardCashSaleTransactionRequest extends CashSaleTransactionRequest {
	
	/**
	 * @param amount
     *      Amount instance of the transaction.  Mustn't be null.	 
	 */
	public StoreAndForwardCashSaleTransactionRequest(Amount amount, Boolean partialApprovalAllowed) {
		// products, referenceNumber, orderId and customerApplicationId are all null.
		this(amount, null, null, null, null, partialApprovalAllowed);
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
	public StoreAndForwardCashSaleTransactionRequest(Amount amount,  List<Product> products, String referenceNumber, String orderId, String customerApplicationId, Boolean partialApprovalAllowed) {
		// storeKey, poNumber, comments, level2 and tokenStoreKey are null. The parent takes
		// partialApprovalAllowed before the token store key.
		super(amount, products, null, referenceNumber, orderId, customerApplicationId, null, null, null, partialApprovalAllowed, null);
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
	public StoreAndForwardCashSaleTransactionRequest(Amount amount,  List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, Boolean partialApprovalAllowed) {
		// poNumber, comments, level2 and tokenStoreKey are null.
		super(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, null, null, null, partialApprovalAllowed, null);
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
	public StoreAndForwardCashSaleTransactionRequest(Amount amount,  List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments, Boolean level2, String tokenStoreKey, Boolean partialApprovalAllowed) {
		// The parent expects partialApprovalAllowed before tokenStoreKey, the reverse of this
		// constructor's parameter order. The two differ in type, so swapping them back would not
		// compile.
		super(amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, partialApprovalAllowed, tokenStoreKey);
	}
}
