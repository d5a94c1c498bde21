/*
 * Holds one open order as Gson reads it from JSON, with the amount as BigDecimal and dates as
 * unparsed strings. Some getters replace null with "" or zero and store that default back, while
 * others, such as getTransactionCode and getOrderCategory, return the raw value.
 * getCustomerFullName and getOrderCode build display text from these getters, and
 * getOrderTypeObject defers to the app-wide order manager. equals and hashCode compare field
 * values, so hash-based collections treat two instances with matching fields as one order.
 */
package com.talnorio.androidclient.model.order;

import com.facebook.common.util.HashCodeUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

public class OpenOrderBaseInfo extends BaseModel {
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("note")
    @Expose
    private String note;
    @SerializedName("numGuests")
    @Expose
    private Long numGuests;
    /**
     * equals compares this with BigDecimal.equals, which checks scale, so 5.0 and 5.00 make two
     * instances unequal.
     */
    @SerializedName("orderAmount")
    @Expose
    private BigDecimal orderAmount;
    @SerializedName("orderCreationDate")
    @Expose
    private String orderCreationDate;
    @SerializedName("orderModificationDate")
    @Expose
    private String orderModificationDate;
    @SerializedName("orderCategory")
    @Expose
    private String orderCategory;
    @SerializedName("orderNumber")
    @Expose
    private Integer orderNumber;
    @SerializedName("orderStatus")
    @Expose
    private String orderStatus;
    @SerializedName("orderType")
    @Expose
    private String orderType;
    @SerializedName("orderTypeId")
    @Expose
    private Long orderTypeId;
    @SerializedName("tableNo")
    @Expose
    private String tableNo;
    @SerializedName("transactionCode")
    @Expose
    private String transactionCode;
    @SerializedName("userId")
    @Expose
    private Long userId;
    /**
     * Left out of equals and hashCode, so two instances that differ only in this field compare
     * equal.
     */
    @SerializedName("completionStatus")
    @Expose
    private Long completionStatus;
    /**
     * Arrives as one ready-made string here, whereas ClosedOrderBaseInfo builds its host name from
     * the user's first and last names.
     */
    @SerializedName("hostName")
    @Expose
    private String hostName;
    @SerializedName("customerFirstName")
    @Expose
    private String customerFirstName;
    @SerializedName("customerLastName")
    @Expose
    private String customerLastName;
    @SerializedName("estimatedReadyTime")
    @Expose
    private String estimatedReadyTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Writes "" back into the field. Because equals and hashCode read the fields directly, calling
     * this or any other defaulting getter on one instance can change its equality and hash against
     * a copy that was never read.
     */
    public String getNote() {
        if (note == null) {
            note = "";
        }

        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getHostName() {
        if (hostName == null) {
            hostName = "";
        }

        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderCreationDate() {
        return orderCreationDate;
    }

    public void setOrderCreationDate(String orderCreationDate) {
        this.orderCreationDate = orderCreationDate;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public Long getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(Long orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Returns the raw field, with no empty default, so getOrderCode may receive null here.
     */
    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }
    public Long getCompletionStatus() {
        return completionStatus;
    }

    public void setCompletionStatus(Long completionStatus) {
        this.completionStatus = completionStatus;
    }

    public String getCustomerFirstName() {
        if (customerFirstName == null) {
            customerFirstName = "";
        }

        return customerFirstName;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public String getTableNo() {
        if (tableNo == null) {
            tableNo = "";
        }
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public String getOrderModificationDate() {
        return orderModificationDate;
    }

    public void setOrderModificationDate(String orderModificationDate) {
        this.orderModificationDate = orderModificationDate;
    }

    public String getEstimatedReadyTime() {
        return estimatedReadyTime;
    }

    public void setEstimatedReadyTime(String estimatedReadyTime) {
        this.estimatedReadyTime = estimatedReadyTime;
    }

    public String getCustomerLastName() {
        if (customerLastName == null) {
            customerLastName = "";
        }

        return customerLastName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public String getOrderCategory() {
        return orderCategory;
    }

    public void setOrderCategory(String orderCategory) {
        this.orderCategory = orderCategory;
    }

    /**
     * A null count becomes 0L and is stored, so callers can unbox the result without a null check.
     */
    public Long getNumGuests() {
        if (numGuests == null)   {
            numGuests = 0L;
        }
        return numGuests;
    }

    public void setNumGuests(Long numGuests) {
        this.numGuests = numGuests;
    }

    /**
     * The talnorio singleton's order manager does the lookup using the raw id and name, and either
     * may be null.
     */
    public OrderType getOrderTypeObject() {
        return talnorio.getInstance().getOrderManager().resolveOrderType(orderTypeId, orderType);
    }

    /**
     * This is a case-sensitive match on "ONLINE". orderCategory has no empty default here, so a
     * missing value reads as not online.
     */
    public boolean isOnlineOrder() {
        return "ONLINE".equals(getOrderCategory());
    }
    /**
     * "Sam"/"Reed" gives "Sam Reed"; only "Reed" gives "Reed" after trim; neither gives "".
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
     * "TX" with orderNumber 7 gives "TX-7", and with 150 gives "TX". Because getTransactionCode
     * has no default, a null code with 7 gives "null-7" through string concatenation, and a null
     * code with 150 returns null.
     */
    public String getOrderCode() {
        if (getNormalizedOrderNumber() != null) {
            return getTransactionCode() + "-"  + getNormalizedOrderNumber().toString();
        }
        else {
            return getTransactionCode();
        }
    }

    /**
     * Equality requires the same class and compares the same raw fields that hashCode uses.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // base instance, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        OpenOrderBaseInfo o = (OpenOrderBaseInfo) obj;
        return same(id, o.id) && same(note, o.note) && same(hostName, o.hostName)
                && same(orderAmount, o.orderAmount) && same(orderCategory, o.orderCategory)
                && same(orderCreationDate, o.orderCreationDate)
                && same(orderModificationDate, o.orderModificationDate)
                && same(orderNumber, o.orderNumber) && same(orderStatus, o.orderStatus)
                && same(orderType, o.orderType) && same(orderTypeId, o.orderTypeId)
                && same(userId, o.userId) && same(tableNo, o.tableNo)
                && same(transactionCode, o.transactionCode) && same(numGuests, o.numGuests)
                && same(estimatedReadyTime, o.estimatedReadyTime)
                && same(customerFirstName, o.customerFirstName)
                && same(customerLastName, o.customerLastName);
    }

    /**
     * Null-safe comparison: two nulls count as equal, and a null never equals a non-null value.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The fields are hashed in four groups whose results are hashed again. A field added here must
     * also be compared in equals, or equal instances could get different hashes.
     */
    @Override
    public int hashCode() {
        return HashCodeUtil.hashCode(
                HashCodeUtil.hashCode(id, note, hostName, orderAmount, orderCategory, orderCreationDate),
                HashCodeUtil.hashCode(orderModificationDate, orderNumber, orderStatus, orderType, orderTypeId),
                HashCodeUtil.hashCode(userId, tableNo, transactionCode, numGuests, estimatedReadyTime),
                HashCodeUtil.hashCode(customerFirstName, customerLastName));
    }
}
