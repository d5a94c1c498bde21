/*
 * Holds one closed order as Gson reads it from JSON, with money as BigDecimal and dates kept as
 * unparsed strings. Several string getters replace a null field with an empty string and store it
 * back, so later reads and the derived helpers see "" instead of null. hostName,
 * getCustomerFullName and getOrderCode build display text from those defaulted getters.
 * getRefundId parses refundNumber into a number, and getOrderTypeObject passes the type id and
 * name to the app-wide order manager for lookup.
 */
package com.talnorio.androidclient.model.order;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

public class ClosedOrderBaseInfo extends BaseModel {
    @SerializedName("amount")
    @Expose
    private BigDecimal amount;
    @SerializedName("completionStatus")
    @Expose
    private Long completionStatus;
    @SerializedName("discount")
    @Expose
    private BigDecimal discount;
    @SerializedName("customerName")
    @Expose
    private String customerName;
    @SerializedName("customerFirstName")
    @Expose
    private String customerFirstName;
    @SerializedName("customerLastName")
    @Expose
    private String customerLastName;
    @SerializedName("itemDiscount")
    @Expose
    private BigDecimal itemDiscount;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("refundAmount")
    @Expose
    private BigDecimal refundAmount;
    /**
     * Within this class only getRefundId reads this field, and it parses the text as a number;
     * there is no plain getter or setter for it.
     */
    @SerializedName("refundNumber")
    @Expose
    private String refundNumber;
    @SerializedName("numGuests")
    @Expose
    private Long numGuests;
    @SerializedName("orderBusinessDate")
    @Expose
    private String orderBusinessDate;
    @SerializedName("orderDate")
    @Expose
    private String orderDate;
    @SerializedName("orderId")
    @Expose
    private Long orderId;
    @SerializedName("orderModificationDate")
    @Expose
    private String orderModificationDate;
    @SerializedName("orderClosedDate")
    @Expose
    private String orderClosedDate;
    @SerializedName("orderCategory")
    @Expose
    private String orderCategory;
    /**
     * getOrderCode appends this number only when it lies between 0 and 99.
     */
    @SerializedName("orderNumber")
    @Expose
    private Integer orderNumber;
    @SerializedName("orderLastPaymentDate")
    @Expose
    private String orderLastPaymentDate;
    @SerializedName("orderStatus")
    @Expose
    private String orderStatus;
    @SerializedName("orderType")
    @Expose
    private String orderType;
    @SerializedName("orderTypeId")
    @Expose
    private Long orderTypeId;
    @SerializedName("payAmount")
    @Expose
    private BigDecimal payAmount;
    /**
     * Declared as Object, so Gson fills it with its generic JSON form: a map, list, string, number
     * or boolean, depending on what the server sent.
     */
    @SerializedName("paymentType")
    @Expose
    private Object paymentType;
    @SerializedName("tableNo")
    @Expose
    private String tableNo;
    @SerializedName("tax")
    @Expose
    private BigDecimal tax;
    @SerializedName("transactionCode")
    @Expose
    private String transactionCode;
    @SerializedName("userId")
    @Expose
    private Long userId;
    @SerializedName("userFirstName")
    @Expose
    private String userFirstName;
    @SerializedName("userLastName")
    @Expose
    private String userLastName;

    public Long getNumGuests() {
        return numGuests;
    }

    public void setNumGuests(Long numGuests) {
        this.numGuests = numGuests;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderModificationDate() {
        return orderModificationDate;
    }

    public void setOrderModificationDate(String orderModificationDate) {
        this.orderModificationDate = orderModificationDate;
    }

    public String getOrderLastPaymentDate() {
        return orderLastPaymentDate;
    }

    public void setOrderLastPaymentDate(String orderLastPaymentDate) {
        this.orderLastPaymentDate = orderLastPaymentDate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Stores "" in place of null, so a null from JSON or from setCustomerFirstName(null) reads
     * back as empty. getCustomerFullName relies on this to call length() without a null check.
     */
    public String getCustomerFirstName() {
        if (customerFirstName == null) {
            customerFirstName = "";
        }

        return customerFirstName;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    /**
     * getOrderCode builds on this default, so a null code with orderNumber 7 gives "-7" and not
     * "null-7".
     */
    public String getTransactionCode() {
        if (transactionCode == null) {
            transactionCode = "";
        }
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public Long getCompletionStatus() {
        return completionStatus;
    }

    public void setCompletionStatus(Long completionStatus) {
        this.completionStatus = completionStatus;
    }

    /**
     * The stored empty default lets getCustomerFullName test length() directly.
     */
    public String getCustomerLastName() {
        if (customerLastName == null) {
            customerLastName = "";
        }
        return customerLastName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public Long getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(Long orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getOrderClosedDate() {
        return orderClosedDate;
    }

    public void setOrderClosedDate(String orderClosedDate) {
        this.orderClosedDate = orderClosedDate;
    }

    /**
     * Same lazy default: after the first read the field itself holds "" rather than null.
     */
    public String getTableNo() {
        if (tableNo == null) {
            tableNo = "";
        }
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    /**
     * hostName calls substring on this value only after checking that its length is above zero, so
     * the empty default never reaches substring.
     */
    public String getUserLastName() {
        if (userLastName == null) {
            userLastName = "";
        }
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Returns the raw field with no empty default, unlike the first and last name getters, and
     * getCustomerFullName does not use it.
     */
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Null or "" gives null; otherwise Long.valueOf parses the text, so "42" gives 42, while text
     * such as "R-42" or a number beyond the long range throws NumberFormatException.
     */
    public Long getRefundId() {
        if (refundNumber != null && refundNumber.length() > 0) {
            return Long.valueOf(refundNumber);
        }
        return null;
    }

    public Object getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(Object paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Feeds hostName; the stored "" default makes its length() test safe.
     */
    public String getUserFirstName() {
        if (userFirstName == null) {
            userFirstName = "";
        }
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getOrderCategory() {
        return orderCategory;
    }

    public void setOrderCategory(String orderCategory) {
        this.orderCategory = orderCategory;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    /**
     * getOrderTypeObject reads the raw field, not this getter, so a null orderType still reaches
     * the resolver as null.
     */
    public String getOrderType() {
        if (orderType == null) {
            orderType = "";
        }
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getItemDiscount() {
        return itemDiscount;
    }

    public void setItemDiscount(BigDecimal itemDiscount) {
        this.itemDiscount = itemDiscount;
    }

    public String getOrderBusinessDate() {
        return orderBusinessDate;
    }

    public void setOrderBusinessDate(String orderBusinessDate) {
        this.orderBusinessDate = orderBusinessDate;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    /**
     * This is a case-sensitive match on "ONLINE". getOrderCategory applies no empty default, so a
     * missing orderCategory simply gives false.
     */
    public boolean isOnlineOrder() {
        return "ONLINE".equals(getOrderCategory());
    }

    /**
     * Lookup is done by the order manager of the talnorio singleton. Both arguments are raw fields
     * and may be null.
     */
    public OrderType getOrderTypeObject() {
        return talnorio.getInstance().getOrderManager().resolveOrderType(orderTypeId, orderType);
    }

    /**
     * Builds the first name, then a space, the initial of the last name and a period, then trims.
     * "Sam"/"Reed" gives "Sam R."; only "Reed" gives " R.", which trims to "R."; both empty gives
     * "".
     */
    public String hostName() {
        String result = "";
        if (this.getUserFirstName().length() > 0) {
            result = getUserFirstName();
        }
        if (getUserLastName().length() > 0) {
            result = result +  " " + getUserLastName().substring(0, 1) + ".";
        }
        return result.trim();
    }

    /**
     * Unlike hostName, this keeps the whole last name. "Sam"/"Reed" gives "Sam Reed"; only "Reed"
     * gives "Reed" after trim; both empty gives "".
     */
    public String getCustomerFullName() {
        String result = "";
        if (this.getCustomerFirstName().length() > 0) {
            result = getCustomerFirstName();
        }
        if (getCustomerLastName().length() > 0) {
            result = result +  " " + getCustomerLastName();
        }
        return result.trim();
    }

    // Only order numbers from 0 to 99 are shown as part of the order code
    private Integer getNormalizedOrderNumber() {
        if (orderNumber != null && 0 <= orderNumber && orderNumber <= 99) {
            return orderNumber;
        }
        return null;
    }

    /**
     * Transaction code "TX" with orderNumber 7 gives "TX-7". With 150, -1 or null it gives plain
     * "TX". Both calls to getNormalizedOrderNumber see the same field, so they agree.
     */
    public String getOrderCode() {
        if (getNormalizedOrderNumber() != null) {
            return getTransactionCode() + "-"  + getNormalizedOrderNumber().toString();
        }
        else {
        return getTransactionCode();
        }
    }
}
