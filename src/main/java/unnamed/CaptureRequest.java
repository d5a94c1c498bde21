/*
 * Holds a list of payments to capture, sent with a payment mode that starts as "CLIENT" and can be
 * changed. It also counts how many of those payments came back with a success status.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CaptureRequest extends BaseRequest {
    @Expose
    @SerializedName("PaymentMode")
    private String paymentMode = "CLIENT";

    @Expose
    @SerializedName("captureRequest")
    private ArrayList<Payment> captureRequest;

    public CaptureRequest() {
        captureRequest = new ArrayList<>();
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    /**
     * Recreates the list if the field is null, so the counting methods and callers that add to the
     * returned live list never get null.
     */
    public ArrayList<Payment> getCaptureRequest() {
        if (captureRequest == null) {
            captureRequest = new ArrayList<>();
        }
        return captureRequest;
    }

    public int getCaptureRequestCount() {
        return getCaptureRequest().size();
    }

    /**
     * Counts only payments whose response reports success. An empty list gives 0.
     */
    public int getSuccessfulCaptureCount() {
        int count = 0;
        for (Payment payment : getCaptureRequest()) {
            if (payment.getPaymentResponse().isStatusSuccess())
                count++;
        }
        return count;
    }
}
