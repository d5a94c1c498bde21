/*
 * Request body that sends a signature string for one payment, identified by paymentId. Both fields
 * are set through setters after construction.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentSignatureRequest extends BaseRequest {
    @Expose
    @SerializedName("paymentId")
    private Long paymentId;
    @Expose
    @SerializedName("signature")
    private String signature;

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
