/*
 * Response model holding a single PaymentDetails read from the "PaymentInfo" key, on top of
 * BaseResponse's fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.payment.PaymentDetails;

public class PaymentInfoRequest extends BaseResponse {
    @Expose
    @SerializedName("PaymentInfo")
    private PaymentDetails paymentInfo;

    public PaymentDetails getPaymentInfo() {
        return paymentInfo;
    }
}
