/*
 * Response holding the PaymentDetails list found under the PaymentResponse key;
 * getPaymentResponses returns it unchanged, or null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.util.ArrayList;

public class PaymentDetailsResponse extends BaseResponse {
    @Expose
    @SerializedName("PaymentResponse")
    private ArrayList<PaymentDetails> paymentResponses;

    public ArrayList<PaymentDetails> getPaymentResponses() {
        return paymentResponses;
    }
}
