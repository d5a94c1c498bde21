/*
 * Response that wraps a payment result under "PaymentResponse" and converts it to a transaction
 * summary on each call to getPaymentDetails.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentResponseWrapper extends BaseResponse {

    @Expose
    @SerializedName("PaymentResponse")
    private PaymentResponse paymentResponse;

    public PaymentResponse getPaymentResponse() {
        return paymentResponse;
    }

    public PaymentResponse2 getPaymentDetails() {
        return paymentResponse.toTransactionSummary();
    }
}
