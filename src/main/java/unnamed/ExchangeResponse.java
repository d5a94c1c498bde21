/*
 * Holds the server's reply to an exchange: a store-credit barcode, the store credit itself, and
 * the payment details read from the "paymentInfo" key. Two checks scan those payments for a failed
 * one.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.storecredit.StoreCredit;

import java.util.ArrayList;

public class ExchangeResponse extends BaseResponse {
    @Expose
    @SerializedName("exchangeSCBarCode")
    private String exchangeSCBarCode;

    @Expose
    @SerializedName("paymentInfo")
    private ArrayList<PaymentDetails> paymentDetails;

    @Expose
    @SerializedName("storeCredit")
    private StoreCredit storeCredit;

    public String getExchangeSCBarCode() {
        return exchangeSCBarCode;
    }

    public ArrayList<PaymentDetails> getPaymentDetails() {
        return paymentDetails;
    }

    public StoreCredit getStoreCredit() {
        return storeCredit;
    }

    /**
     * Returns false at the first payment that reports failure, and an empty list yields true. It
     * agrees with getFailedPayment: this is false exactly when that method returns non-null.
     */
    public boolean allPaymentsSucceeded() {
        for (PaymentDetails payment : paymentDetails) {
            if (payment.isStatusFailed()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first failed payment in list order, or null when none failed.
     */
    public PaymentDetails getFailedPayment() {
        for (PaymentDetails payment : paymentDetails) {
            if (payment.isStatusFailed()) {
                return payment;
            }
        }

        return null;
    }

}
