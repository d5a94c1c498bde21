/*
 * Record of one refund against a single payment, pairing a refund request built from that payment
 * with a gateway response and the time the record was created. The payment constructor fills all
 * three serialized parts, while refundAmount is held apart from them.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.math.BigDecimal;

public class PaymentRefund implements java.io.Serializable {

    @Expose
    @SerializedName("PaymentResponse")
    private PaymentResponse2 paymentResponse;

    @Expose
    @SerializedName("PaymentRequest")
    private RefundPayment paymentRequest;

    @Expose
    @SerializedName("paymentDate")
    private String paymentDate;

    private BigDecimal refundAmount;

    public PaymentRefund() {
    }

    public PaymentRefund (PaymentDetails payment, BigDecimal amounto) {
        Logger.debug("refunded payment id: "+payment.getId()+" amount: "+ amounto);
        // The refund request takes the given amount plus the payment's own tip amount.
        RefundPayment refundPayment = new RefundPayment(payment, amounto, payment.getTipAmount());

        PaymentResponse2 gatewayResponse = new PaymentResponse2();
        // Only credit payments get the processor transaction code as the external id; for any
        // other payment it is left unset.
        if (payment.isCreditPayment()) {
            gatewayResponse.setExtTxnId(payment.getProcessorTransactionCode());
        }

        setPaymentDate(DateFormats.formatNowDateTime());
        setPaymentRequest(refundPayment);
        setPaymentResponse(gatewayResponse);
    }

    public void setPaymentDate(String str) {
        this.paymentDate = str;
    }

    public PaymentResponse2 getPaymentResponse() {
        return paymentResponse;
    }

    public void setPaymentResponse(PaymentResponse2 paymentResponse) {
        this.paymentResponse = paymentResponse;
    }

    public RefundPayment getPaymentRequest() {
        return paymentRequest;
    }

    public void setPaymentRequest(RefundPayment paymentRequest) {
        this.paymentRequest = paymentRequest;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }
}
