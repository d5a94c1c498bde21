/*
 * Request to settle payments: a fixed payment mode of "CLIENT", the payments to settle under
 * "settleAllRequest", and a settlement summary under "PaymentResponse", each read and set through
 * plain accessors.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettlementRequest extends BaseRequest {
    /**
     * Final and without a setter, so every instance sends "CLIENT".
     */
    @Expose
    @SerializedName("PaymentMode")
    private final String paymentMode = "CLIENT";

    @Expose
    @SerializedName("settleAllRequest")
    private PaymentsToSettle settleAllRequest;

    @Expose
    @SerializedName("PaymentResponse")
    private SettlementSummary paymentResponse;

    public SettlementRequest() {
    }

    public PaymentsToSettle getSettleAllRequest() {
        return settleAllRequest;
    }

    public void setSettleAllRequest(PaymentsToSettle settleAllRequest) {
        this.settleAllRequest = settleAllRequest;
    }

    public SettlementSummary getPaymentResponse() {
        return paymentResponse;
    }

    public void setPaymentResponse(SettlementSummary paymentResponse) {
        this.paymentResponse = paymentResponse;
    }

}
