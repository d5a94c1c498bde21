/*
 * Pairs a gift card transaction ("gcRequest") with its payment response ("PaymentResponse") at the
 * top level of the JSON. The response is captured once in the constructor, so one set on the
 * transaction later is not picked up here, and a null transaction throws.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;

public class GiftCardTransactionRequest extends BaseRequest {
    @Expose
    @SerializedName("gcRequest")
    private GiftCardTransaction transaction;

    @Expose
    @SerializedName("PaymentResponse")
    private PaymentResponse paymentResponse;

    public GiftCardTransactionRequest(GiftCardTransaction giftCardTransaction) {
        this.transaction = giftCardTransaction;
        this.paymentResponse = giftCardTransaction.getResponse();
    }
}
