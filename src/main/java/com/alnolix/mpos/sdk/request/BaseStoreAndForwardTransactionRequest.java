package com.alnolix.mpos.sdk.request;

import android.os.Parcel;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;

/**
 * A card sale or auth that the payment engine may store on the device and send later.
 */
public abstract class BaseStoreAndForwardTransactionRequest extends TokenizableSaleTransactionRequest {

    public BaseStoreAndForwardTransactionRequest(TransactionType type, Amount amount, List<Product> products, String clerkId,
            String clientTransactionId, String customReference, String merchantInvoiceId, String customData, String gpsLatitude,
            Boolean showNotesAndInvoiceOnReceipt, String orderNumber, Boolean completed, String transactionGroupId,
            TokenRequestParameters tokenRequestParameters) {
        // the seventh argument of the sale request is what PaymentTransaction keeps as the group id
        super(type, amount, products, clerkId, clientTransactionId, customReference, transactionGroupId, gpsLatitude,
                merchantInvoiceId, showNotesAndInvoiceOnReceipt, tokenRequestParameters, customData, completed, null);
        this.orderNumber = orderNumber;
    }

    public BaseStoreAndForwardTransactionRequest(Parcel in) {
        super(in);
    }
}
