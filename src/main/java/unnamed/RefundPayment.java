/*
 * Refund request for one earlier payment, extending PaymentRequest with the amount to refund,
 * refund modes, a refund flag and a transaction type. Its main constructor applies cash rounding
 * when the original payment was cash and the merchant's cash-rounding setting is on.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

public class RefundPayment extends PaymentRequest {
    @Expose
    @SerializedName("amountToBeRefunded")
    private BigDecimal amountToBeRefunded;

    @Expose
    @SerializedName("refundMode")
    private String refundMode;

    @Expose
    @SerializedName("ccRefundMode")
    private String ccRefundMode;

    /** 1 when store credit is issued for a refund. */
    @Expose
    @SerializedName("refundFlag")
    private Integer refundFlag;

    @Expose
    @SerializedName("transactionType")
    private String transactionType;

    public RefundPayment() {
    }

    /**
     * Sets only the payment info id, the refund amount and the tip, leaving the other inherited
     * fields as they start.
     */
    public RefundPayment(PaymentDetails paymentDetails, BigDecimal amountToBeRefunded, BigDecimal tipAmount) {
        setPaymentInfoId(paymentDetails.getId());
        setAmountToBeRefunded(amountToBeRefunded);
        setTipAmount(tipAmount);
        // When rounding applies, changeDue is roundToNearest(amount, 0.05). If that is non-zero,
        // it is stored and amount minus changeDue goes into paymentNotes as text. For example, if
        // 12.37 rounds to 12.35, the notes become "0.02". A zero result sets neither field.
        if (paymentDetails.isCashPayment() && talnorio.getInstance().getAppComponent().getMerchantData().isCashRounding()) {
            BigDecimal changeDue = BigDecimalKt.roundToNearest(amountToBeRefunded, new BigDecimal("0.05"));
            if (BigDecimalKt.isNotZero(changeDue)) {
                setChangeDue(changeDue);
                setPaymentNotes(amountToBeRefunded.subtract(changeDue).toString());
            }
        }
    }

    public BigDecimal getAmountToBeRefunded() {
        return amountToBeRefunded;
    }

    public void setAmountToBeRefunded(BigDecimal amountToBeRefunded) {
        this.amountToBeRefunded = amountToBeRefunded;
    }

    public String getRefundMode() {
        return refundMode;
    }

    public void setRefundMode(String refundMode) {
        this.refundMode = refundMode;
    }

    public void setCcRefundMode(String ccRefundMode) {
        this.ccRefundMode = ccRefundMode;
    }

    /**
     * The int is autoboxed into the Integer field.
     */
    public void setRefundFlag(int refundFlag) {
        this.refundFlag = refundFlag;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }
}
