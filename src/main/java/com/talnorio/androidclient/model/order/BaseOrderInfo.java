/*
 * Holds one order's summary fields for display, written through setters and read through getters.
 * It also derives four views from them: whether the order is open, whether it came in online, the
 * customer's full name and a short order code. isOpen and isOnlineOrder compare against
 * OrderDetails constants, so status and category must use the same strings OrderDetails does. The
 * payment list is stored and returned as the same object, so edits made through getPaymentDetails
 * show in this order.
 */
package com.talnorio.androidclient.model.order;

import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Summary of an order kept on this device (LocalOrderManager builds it from a stored row), listed
 * beside the server's OpenOrderBaseInfo and ClosedOrderBaseInfo entries.
 */
public class BaseOrderInfo extends BaseModel {
    /**
     * Fields are boxed and start null. setOrderId, setHostId, setOrderNumber, setOrderTypeId and
     * setNumberOfGuests take primitives, so once set these fields cannot go back to null, and
     * their getters return null only while they have never been set.
     */
    private Long orderId;
    private Long hostId;
    private String hostName;
    private String orderCategory;
    private Date timeCreated;
    private Date timeModified;
    private Date timeClosed;
    private String transactionCode;
    private Integer orderNumber;
    private String status;
    private String orderType;
    private Long orderTypeId;
    private String tableNo;
    private Long numberOfGuests;
    /**
     * orderAmount and refundAmount stay null until set; nothing here defaults them to zero.
     */
    private BigDecimal orderAmount;
    private String customerFirstName;
    private String customerLastName;
    private String note;
    /**
     * completionStatus and hasCCPayments are plain ints, so they read 0 until set.
     */
    private int completionStatus;
    private String estimatedReadyTime;
    private String refundStatus;
    private BigDecimal refundAmount;
    private int hasCCPayments;
    private ArrayList<PaymentDetails> paymentDetails;

    public Long getOrderId() { return orderId; }
    public void setOrderId(long orderId) { this.orderId = orderId; }
    public Long getHostId() { return hostId; }
    public void setHostId(long hostId) { this.hostId = hostId; }
    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public String getOrderCategory() { return orderCategory; }
    public void setOrderCategory(String orderCategory) { this.orderCategory = orderCategory; }
    public Date getTimeCreated() { return timeCreated; }
    public void setTimeCreated(Date timeCreated) { this.timeCreated = timeCreated; }
    public Date getTimeModified() { return timeModified; }
    public void setTimeModified(Date timeModified) { this.timeModified = timeModified; }
    public Date getTimeClosed() { return timeClosed; }
    public void setTimeClosed(Date timeClosed) { this.timeClosed = timeClosed; }
    public String getTransactionCode() { return transactionCode; }
    public void setTransactionCode(String transactionCode) { this.transactionCode = transactionCode; }
    public Integer getOrderNumber() { return orderNumber; }
    public void setOrderNumber(int orderNumber) { this.orderNumber = orderNumber; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getOrderType() { return orderType; }
    public void setOrderType(String orderType) { this.orderType = orderType; }
    public Long getOrderTypeId() { return orderTypeId; }
    public void setOrderTypeId(long orderTypeId) { this.orderTypeId = orderTypeId; }
    public String getTableNo() { return tableNo; }
    public void setTableNo(String tableNo) { this.tableNo = tableNo; }
    public Long getNumberOfGuests() { return numberOfGuests; }
    public void setNumberOfGuests(long numberOfGuests) { this.numberOfGuests = numberOfGuests; }
    public BigDecimal getOrderAmount() { return orderAmount; }
    public void setOrderAmount(BigDecimal orderAmount) { this.orderAmount = orderAmount; }
    /**
     * Returns "" for a missing name, so getCustomerFullName never ends up joining the text "null".
     */
    public String getCustomerFirstName() { return customerFirstName == null ? "" : customerFirstName; }
    public void setCustomerFirstName(String customerFirstName) { this.customerFirstName = customerFirstName; }
    public String getCustomerLastName() { return customerLastName == null ? "" : customerLastName; }
    public void setCustomerLastName(String customerLastName) { this.customerLastName = customerLastName; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public int getCompletionStatus() { return completionStatus; }
    public void setCompletionStatus(int completionStatus) { this.completionStatus = completionStatus; }
    public String getEstimatedReadyTime() { return estimatedReadyTime; }
    public void setEstimatedReadyTime(String estimatedReadyTime) { this.estimatedReadyTime = estimatedReadyTime; }
    public String getRefundStatus() { return refundStatus; }
    public void setRefundStatus(String refundStatus) { this.refundStatus = refundStatus; }
    public BigDecimal getRefundAmount() { return refundAmount; }
    public void setRefundAmount(BigDecimal refundAmount) { this.refundAmount = refundAmount; }
    public int getHasCCPayments() { return hasCCPayments; }
    public void setHasCCPayments(int hasCCPayments) { this.hasCCPayments = hasCCPayments; }
    public ArrayList<PaymentDetails> getPaymentDetails() { return paymentDetails; }
    public void setPaymentDetails(ArrayList<PaymentDetails> paymentDetails) { this.paymentDetails = paymentDetails; }

    /** Open under the same statuses as OrderDetails.isOpen. */
    public boolean isOpen() {
        // Each check calls equals on the constant, so a null status counts as not open rather than
        // throwing.
        return OrderDetails.ORDER_STATUS_OPEN.equals(status) || OrderDetails.ORDER_STATUS_NEW.equals(status)
                || OrderDetails.ORDER_STATUS_PARTIAL_PAID.equals(status) || OrderDetails.ORDER_STATUS_PRE_AUTHORIZED.equals(status)
                || OrderDetails.ORDER_STATUS_ONLINE_PAID.equals(status) || OrderDetails.ORDER_STATUS_ONLINE_PARTIAL_PAID.equals(status);
    }

    public boolean isOnlineOrder() {
        // Null-safe the same way: an unset category is not an online order.
        return OrderDetails.ORDER_SOURCE_ONLINE.equals(orderCategory);
    }

    public String getCustomerFullName() {
        // Joins the two names with a space and trims the result, so a missing half leaves no stray
        // space. First name "Ana" with no last name gives "Ana", and both missing gives "".
        return (getCustomerFirstName() + " " + getCustomerLastName()).trim();
    }

    /** The transaction code, with the order number appended when it is between 0 and 99. */
    public String getOrderCode() {
        // Example: code "A17" with number 5 gives "A17-5"; with number 120, a negative number or
        // null it gives "A17" alone.
        return orderNumber != null && 0 <= orderNumber && orderNumber <= 99 ? transactionCode + "-" + orderNumber : transactionCode;
    }
}
