/*
 * Request body that wraps each given transaction in its own PaymentRequest and sends them as
 * captureRequests, in input order; an empty list sends an empty array.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;

import java.util.ArrayList;

public class CaptureOrdersRequest extends BaseRequest {

    @Expose
    @SerializedName("captureRequests")
    private final ArrayList<PaymentRequest> captureRequests = new ArrayList<>();

    public CaptureOrdersRequest(ArrayList<BaseTransactionInfo> transactions) {
        for (BaseTransactionInfo transactionInfo : transactions) {
            captureRequests.add(new PaymentRequest(transactionInfo));
        }
    }
}
