/*
 * Flat row form of an order saved on the device, with scalar columns for list views plus two
 * serialized blobs: one for the order without its payments and one for the payments.
 * toOrderDetails rebuilds a full order by deserializing the order blob and then reattaching
 * payments from the second blob.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.Payments;

public class LocalOrderEntity {

    public long orderId;

    public long hostId;
    public String hostName;
    public String orderCategory;
    /**
     * Unix seconds; 0 when the order had no creation time, and the manager reads 0 back as unset.
     */
    public long timeCreated;
    public long timeClosed;
    public long timeModified;
    public String transactionCode;
    public int orderNumber;
    public String status;
    public String orderType;
    public long orderTypeId;
    public String tableNo;
    public long numberOfGuests;

    public double orderAmount;

    public String customerFirstName;
    public String customerLastName;

    /**
     * Stored as 1 or 0 rather than as a boolean, as the manager writes it.
     */
    public int hasCreditCardPayments;
    public byte[] paymentsBlob;

    public String note;
    /**
     * -1 when the order had no completion status.
     */
    public int completionStatus;
    public String estimatedReadyTime;

    public String refundStatus;
    public double refundAmount;

    public byte[] detailsBlob;

    public int flags;
    public int orderVersion;
    public int discountCount;

    public byte[] attachmentData;
    public String receiptText;

    public int tipAmount;

    public String cardNumberMask;
    public String authCode;
    public String voidReason;

    public int paymentStatus;
    public String signature;

    public static OrderDetails toOrderDetails(LocalOrderEntity localOrder) {
        byte[] orderBlob = localOrder.detailsBlob;
        // Returns null when there is no details blob.
        if (orderBlob == null)
            return null;

        OrderDetails order = (OrderDetails) SerializationUtils.deserialize(orderBlob);

        // Payments are kept apart from the details, so they are merged back here. Without a
        // payments blob, the order keeps the payment details it was serialized with, which the
        // manager writes as null.
        if (order != null && localOrder.paymentsBlob != null) {
            Payments payments = (Payments) SerializationUtils.deserialize(localOrder.paymentsBlob);
            if (payments != null) {
                order.setPaymentDetails(payments.getPaymentDetails());
            }
        }

        return order;
    }
}
