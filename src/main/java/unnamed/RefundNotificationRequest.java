/*
 * Body for a refund notification. email, orderId and notificationCat are fixed at construction,
 * while paymentInfoId and refundNumber stay null unless their setters run before the request is
 * sent. No field is validated.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request structure for the refund notification
 */
public class RefundNotificationRequest extends BaseRequest {
    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("orderId")
    private Long orderId;

    @Expose
    @SerializedName("refundNumber")
    private Long refundNumber;

    @Expose
    @SerializedName("paymentInfoId")
    private Long paymentInfoId;

    /**
     * notificationCat is a Long code chosen by the caller; its values are not defined in this
     * class.
     */
    @Expose
    @SerializedName("notificationCat")
    private Long notificationCat;

    public RefundNotificationRequest(String email, Long orderId, Long notificationCat) {
        this.email = email;
        this.orderId = orderId;
        this.notificationCat = notificationCat;
    }

    public void setPaymentInfoId(Long paymentInfoId) {
        this.paymentInfoId = paymentInfoId;
    }

    public void setRefundNumber(Long refundNumber) {
        this.refundNumber = refundNumber;
    }
}
