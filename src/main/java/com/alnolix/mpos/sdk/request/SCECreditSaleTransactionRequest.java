/*
 * Builds a TransactionType.CreditSale request and carries it across Parcels, adding locale,
 * UCIFormat and card-present values to what the parent holds. The overloads form a chain: no
 * locale becomes a null locale, no format becomes UCIFormat.Unknown, and no card-present flag
 * becomes Boolean.FALSE, with receiptTextLanguage null. Each step delegates until the
 * sixteen-argument constructor calls super. writeToParcel and the Parcel constructor mirror each
 * other in field order, and the parent always goes first.
 */
package com.alnolix.mpos.sdk.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.data.TokenRequestParameters;

import java.util.List;
import java.util.Locale;

/**
 * This class is used to create an SCE credit sale transaction request.
 */
public class SCECreditSaleTransactionRequest extends TokenizableSaleTransactionRequest implements Parcelable {

	/**
	 * Stored only in this class and parcelled as a Serializable.
	 */
	public final Locale locale;
	public final UCIFormat uciFormat;
	/**
	 * Keeps a null when one is passed explicitly; only the overload without it supplies
	 * Boolean.FALSE.
	 */
	public final Boolean cardPresent;

	/**
	 * This is the single constructor that reaches the parent.
	 */
	public SCECreditSaleTransactionRequest(
			Amount amount,
			List<Product> products,
			String storeKey,
			String referenceNumber,
			String orderId,
			Locale locale,
			String customerApplicationId,
			String poNumber,
			String comments,
			Boolean level2,
			TokenRequestParameters tokenRequestParameters,
			final String serviceCode,
			final Boolean partialApprovalAllowed,
			final UCIFormat uciFormat,
			final Boolean cardPresent,
			final String receiptTextLanguage) {
		// CreditSale is fixed for this class; all remaining sale data is owned by the parent.
		super(TransactionType.CreditSale, amount, products, storeKey, referenceNumber, orderId, customerApplicationId, poNumber, comments, level2, tokenRequestParameters,serviceCode, partialApprovalAllowed, receiptTextLanguage);
		this.locale = locale;
		this.uciFormat = uciFormat;
		this.cardPresent = cardPresent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Must come first to match super(in) in the Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeSerializable(this.locale);
		// A null format is written as Unknown's name. For example, a request built with a null
		// uciFormat reads back with UCIFormat.Unknown.
		dest.writeString(uciFormat != null ? uciFormat.name() : UCIFormat.Unknown.name());
		// writeValue tags the type, so Boolean.TRUE, Boolean.FALSE and null all read back as they
		// were.
		dest.writeValue(this.cardPresent);
	}

	/**
	 * Field order here must mirror writeToParcel; reordering either side misreads the following
	 * fields.
	 */
	public SCECreditSaleTransactionRequest(Parcel in) {
		super(in);
		this.locale = (Locale) in.readSerializable();
		// Restores the constant from the name written by writeToParcel.
		this.uciFormat = UCIFormat.valueOf(in.readString());
		this.cardPresent = (Boolean) in.readValue(Boolean.class.getClassLoader());
	}

	/**
	 * Required by Android's Parcelable contract to recreate instances and typed arrays.
	 */
	public static final Creator<SCECreditSaleTransactionRequest> CREATOR = new Creator<SCECreditSaleTransactionRequest>() {
		@Override
		public SCECreditSaleTransactionRequest createFromParcel(Parcel source) {
			return new SCECreditSaleTransactionRequest(source);
		}

		@Override
		public SCECreditSaleTransactionRequest[] newArray(int size) {
			return new SCECreditSaleTransactionRequest[size];
		}
	};

	/**
	 * Credit sale with user information in SCE context
	 *
	 * @param amount                Mandatory amount of the transaction. Required for all payment related transaction.
	 * @param products              Optional list of products to send.
	 * @param storeKey              Optional store key to send.
	 * @param referenceNumber       Optional transaction reference number.
	 * @param orderId               Optional order ID.
	 * @param customerApplicationId Optional Transaction customer id.
	 * @param poNumber              Optional Purchase order number.
	 * @param comments              Optional comments.
	 * @param level2                Is Level 2 required for the transaction. Enabled/Disabled.
	 * @param tokenRequestParameters         Store cardholder data to be tokenized.
	 * @param serviceCode           Service code.
	 * @param partialApprovalAllowed Whether partial approvals are allowed.
	 */
	public SCECreditSaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, String customerApplicationId, String poNumber, String comments,
			Boolean level2, TokenRequestParameters tokenRequestParameters, String serviceCode, Boolean partialApprovalAllowed) {
		// Locale is passed as null here.
		this(amount, products, storeKey, referenceNumber, orderId, null, customerApplicationId, poNumber, comments, level2, tokenRequestParameters,serviceCode, partialApprovalAllowed);
	}

	public SCECreditSaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, Locale locale, String customerApplicationId, String poNumber, String comments,
			Boolean level2, TokenRequestParameters tokenRequestParameters, String serviceCode, Boolean partialApprovalAllowed) {
		// Defaults the format to UCIFormat.Unknown.
		this(amount, products, storeKey, referenceNumber, orderId, locale, customerApplicationId, poNumber, comments, level2, tokenRequestParameters, serviceCode, partialApprovalAllowed, UCIFormat.Unknown);
	}

	public SCECreditSaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, Locale locale, String customerApplicationId, String poNumber, String comments,
			Boolean level2, TokenRequestParameters tokenRequestParameters, String serviceCode, Boolean partialApprovalAllowed, UCIFormat uciFormat) {
		// Supplies Boolean.FALSE for cardPresent and null for receiptTextLanguage.
		this(amount, products, storeKey, referenceNumber, orderId, locale, customerApplicationId, poNumber, comments, level2, tokenRequestParameters, serviceCode, partialApprovalAllowed, uciFormat, Boolean.FALSE, null);
	}

	public SCECreditSaleTransactionRequest(Amount amount, List<Product> products, String storeKey, String referenceNumber, String orderId, Locale locale, String customerApplicationId, String poNumber, String comments,
			Boolean level2, TokenRequestParameters tokenRequestParameters, String serviceCode, Boolean partialApprovalAllowed, UCIFormat uciFormat, Boolean cardPresent) {
		// Keeps the caller's cardPresent, even null, and defaults only receiptTextLanguage.
		this(amount, products, storeKey, referenceNumber, orderId, locale, customerApplicationId, poNumber, comments, level2, tokenRequestParameters, serviceCode, partialApprovalAllowed, uciFormat, cardPresent, null);
	}

	public Locale getLocale() {
		return locale;
	}

	public UCIFormat getUCIFormat() {
		return uciFormat;
	}

	/**
	 * Returns null only if a caller passed null explicitly.
	 */
	public Boolean isCardPresent() {
		return cardPresent;
	}

}
