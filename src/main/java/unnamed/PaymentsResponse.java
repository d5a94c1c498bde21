/*
 * Response holding PaymentResponse2 entries under the PaymentResponse key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentsResponse extends BaseResponse {
    @Expose
    @SerializedName("PaymentResponse")
    private ArrayList<PaymentResponse2> paymentResponses;

    public ArrayList<PaymentResponse2> getPaymentResponses() {
        return paymentResponses;
    }

    /**
     * Returns true unless an entry's status equals FAILED exactly; an empty list counts as
     * successful.
     */
    public boolean isAllPaymentsSuccessful() {
        for (PaymentResponse2 paymentResponse : getPaymentResponses()) {
            if (paymentResponse.getStatus().equals("FAILED"))
                return false;
        }
        return true;
    }


}
