/*
 * Holds one sales order on the client: the fields exchanged as JSON through Gson, plus local
 * working state for editing lines, discounts, taxes, service charges, payments and kitchen
 * hold/fire. Lines enter through addProductOrderItem or addGiftCardOrderItem, which either merge
 * with an equal last line or append, and keep the item groups in step. calculateOrder then clears
 * every total and rebuilds it from the lines: discounts (automatic, custom, per-order splits,
 * BOGO, order-wide), subtotal, taxes, service charges and tips all end up in orderAmount. A save
 * is bracketed by preSave, which folds deleted lines back in flagged as deleted and sets the
 * status, and postSave, which settles inventory and the original quantities. Most steps read
 * shared menu, merchant and order-manager state from the app singleton, so results depend on that
 * state at call time.
 */
package com.talnorio.androidclient.model.order;

import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.GiftCard;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.MenuItem;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.model.setting.LoyaltyReward;
import com.talnorio.androidclient.talnorio;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

import unnamed.AppData;
import unnamed.BigDecimalKt;
import unnamed.DateFormats;
import unnamed.DeviceInfo;
import unnamed.EmailValidator;
import unnamed.Logger;
import unnamed.OrderManager;
import unnamed.OrderService;
import unnamed.TicketResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Several methods test for the subclass RefundedOrderDetails with instanceof and take refund-only
 * paths for it, such as keeping the stored tax list and taking final amounts from the refund
 * fields.
 */
public class OrderDetails extends BaseModel {

    private int OrderItemType;


    public enum OnlineOrderStatus {All, New, Accepted, Rejected, Ready, Completed, InProgress}

    /**
     * Result of getOrderSendStatus: None when no line counts as sent, All when the sent count
     * equals the counted total, and Partial in between.
     */
    public enum OrderSendStatus {None, Partial, All}

    private static String[] sortOrderItemsOptionNames;
    /**
     * String resource ids indexed directly by rejectReason in getRejectReasonDisplay, so a
     * rejectReason outside 0..3 throws ArrayIndexOutOfBoundsException there.
     */
    private static final int rejectedReasons[] = {
            R.string.MissingInformation,
            R.string.NotEnoughProductOnHand,
            R.string.CanNotReachCustomer,
            R.string.Other
    };
    /**
     * Index into rejectedReasons; an int field starts at 0, so an order that never had a reason
     * set resolves to the first entry.
     */
    @Expose
    @SerializedName("rejectReason")
    private int rejectReason;

    @Expose
    @SerializedName("arrivalTime")
    private String arrivalTime;

    public String getEstimatedReadyTime() {
        return estimatedReadyTime;
    }

    public void setEstimatedReadyTime(String estimatedReadyTime) {
        this.estimatedReadyTime = estimatedReadyTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    @Expose
    @SerializedName("estimatedReadyTime")
    private String estimatedReadyTime;


    /**
     * Resolves the localized text through the app singleton's resources each call; nothing is
     * cached.
     */
    public String getRejectReasonDisplay() {
        return talnorio.getInstance().getString(rejectedReasons[rejectReason]);
    }

    public void setRejectReason(int rejectReason) {
        this.rejectReason = rejectReason;
    }

    public int getRejectReason() {
        return rejectReason;
    }

    @Expose
    @SerializedName("additionalRejectInfo")
    private String additionalRejectInfo;


    public void setAdditionalRejectInfo(String additionalRejectInfo) {
        this.additionalRejectInfo = additionalRejectInfo;
    }

    public String getAdditionalRejectInfo() {
        return additionalRejectInfo;
    }

    /**
     * The ordinal order is relied on: getSortOrderItemsDisplay uses the ordinal as an index into
     * the localized names array and falls back to Item when that array is shorter.
     */
    public enum SortOrderItemsBy {Item, Position, Category, Course}

    /**
     * Refund and Return change many calculations: setOrderMode swaps line quantities for Refund,
     * updateStatus gives CREDIT for Return, and inventory updates are skipped in Return mode.
     */
    public enum OrderMode {Entry, BatchEdit, Refund, Return, Exchange}

    public enum DirtyFlag {Yes, No, Preserve, IfDifferent}

    /**
     * Values stored in orderStatus; isOpen treats a null status, NEW, OPEN, PARTIAL_PAID,
     * PRE_AUTHORIZED and both ONLINE variants as open, while PAID and CREDIT are closed.
     */
    public static final String ORDER_STATUS_NEW = "NEW";
    public static final String ORDER_STATUS_OPEN = "OPEN";
    public static final String ORDER_STATUS_PARTIAL_PAID = "PARTIAL_PAID";
    public static final String ORDER_STATUS_PAID = "PAID";
    public static final String ORDER_STATUS_CREDIT = "CREDIT";
    public static final String ORDER_STATUS_PRE_AUTHORIZED = "PRE_AUTHORIZED";
    public static final String ORDER_STATUS_ONLINE_PAID = "ONLINE_PAID";
    public static final String ORDER_STATUS_ONLINE_PARTIAL_PAID = "ONLINE_PARTIAL_PAID";

    public static final String AMOUNT_DELTA_THRESHOLD = "0.001";
    /**
     * Decimal places kept by every division in the discount share, inclusive-rate and
     * service-charge share calculations, always with HALF_UP rounding.
     */
    public static final int DIVIDE_SCALE = 10;

    /**
     * Values of orderCategory; the constructor starts each order as REGULAR and isOnlineOrder
     * compares against ONLINE.
     */
    public static final String ORDER_SOURCE_REGULAR = "REGULAR";
    public static final String ORDER_SOURCE_ONLINE = "ONLINE";

    /**
     * Subtracts each line's quantity from the stock kept on the products in the menu registry.
     * Only products whose inherited inventory setting is positive are touched; a variant whose
     * base product's getInventory() equals 2 draws from the base product's quantity instead of its
     * own.
     */
    public void updateOnlineOrderProductsQuantities() {
        for (OrderItem item : this.getOrderItems()) {
            // Lines whose product id is not found in the registry are skipped without error.
            Product product = talnorio.getInstance().getMenuRegistry().findProductById(item.getProductId());

            if (product != null &&
                    product.getInventoryInherited() > 0) {
                if (!product.isBaseProduct() && product.getBaseProduct().getInventory() == 2) {
                    product.getBaseProduct().setQuantity(product.getBaseProduct().getQuantity().subtract(item.getQuantity()));
                } else {
                    product.setQuantity(product.getQuantity().subtract(item.getQuantity()));
                }
            }
        }
    }

    /**
     * Only AsPayment lets a store-credit order be computed from its lines; with AddValue or PayOff
     * calculateOrder takes the subtotal from storeCreditIssuanceAmount and
     * addAutomaticServiceCharges does nothing.
     */
    public enum StoreCreditIssuance {AddValue, PayOff, AsPayment}

    /**
     * Invoked by updateSequentialOrderNumber after a fetched ticket number has been stored, with
     * this order's id as argument.
     */
    public interface GetSequentialNumberCallback {
        void onComplete(Long orderId);
    }


    /**
     * Builds a fresh order, so the id, transaction code and timestamps come from the constructor,
     * and carries over the customer, discount, merchant, type, store, creator, owner, change
     * counter and flags of the given one. Lines are not copied and every amount and list starts
     * empty or zero. hasRequestedOrderNumber is reset so the copy can request its own sequential
     * number.
     */
    public static OrderDetails initWithOrderDetails(OrderDetails orderDetails) {

        OrderDetails newOrderDetails = new OrderDetails();
        newOrderDetails.setCustomerId(orderDetails.getCustomerId());
        newOrderDetails.setCustomerFirstName(orderDetails.getCustomerFirstName());
        newOrderDetails.setCustomerEmail(orderDetails.getCustomerEmail());
        newOrderDetails.setDiscountId(orderDetails.getDiscountId());
        newOrderDetails.setMerchantId(orderDetails.getMerchantId());
        newOrderDetails.setOrderType(orderDetails.getOrderType());
        newOrderDetails.setOrderTypeId(orderDetails.getOrderTypeId());
        newOrderDetails.setOrderTypeTax(orderDetails.getOrderTypeTax());
        newOrderDetails.setOrderCategory(orderDetails.getOrderCategory());
        newOrderDetails.setStoreId(orderDetails.getStoreId());
        newOrderDetails.setCreatedBy(orderDetails.getCreatedBy());
        newOrderDetails.setCreatedUserName(orderDetails.getCreatedUserName());
        newOrderDetails.setOwnedBy(orderDetails.getOwnedBy());
        newOrderDetails.setOwnerName(orderDetails.getOwnerName());
        // Amounts are zeroed rather than copied because the new order holds no lines, so the
        // source totals would not describe it.
        newOrderDetails.orderAmount = BigDecimal.ZERO;

        newOrderDetails.serviceCharges = new ArrayList<>();
        newOrderDetails.orderSubTotal = BigDecimal.ZERO;
        newOrderDetails.orderTaxes = new ArrayList<>();
        newOrderDetails.taxAmount = BigDecimal.ZERO;


        // The change counter is continued from the source instead of starting again at 0.
        newOrderDetails.setChangeNumClient(orderDetails.getChangeNumClient());
        newOrderDetails.setIsDeleted(orderDetails.isDeleted());
        newOrderDetails.setMerged(orderDetails.isMerged());
        newOrderDetails.hasRequestedOrderNumber = false;
        newOrderDetails.setEstimatedReadyTime(orderDetails.getEstimatedReadyTime());
        newOrderDetails.setArrivalTime(orderDetails.getArrivalTime());
        return newOrderDetails;
    }

    /**
     * Four-character random code set by the constructor and again by preSave when empty;
     * getOrderCode appends the normalized order number to it.
     */
    @Expose
    @SerializedName("transactionCode")
    private String transactionCode;
    /**
     * Client-generated id taken from generateNextCgid in the constructor; callbacks and log lines
     * identify the order by it.
     */
    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("storeId")
    private Long storeId;
    @Expose
    @SerializedName("discountId")
    private Long discountId;
    @Expose
    @SerializedName("merchantId")
    private Long merchantId;
    @Expose
    @SerializedName("customerId")
    private Long customerId;
    @Expose
    @SerializedName("customerFirstName")
    private String customerFirstName;
    @Expose
    @SerializedName("customerLastName")
    private String customerLastName;
    @Expose
    @SerializedName("customerEmail")
    private String customerEmail;
    @Expose
    @SerializedName("orderType")
    private String orderType;
    @Expose
    @SerializedName("orderTypeId")
    private Long orderTypeId;
    @Expose
    @SerializedName("orderTypeTax")
    private Long orderTypeTax;
    /**
     * Serialized string form of meta; metaToMetaData writes it from meta before saving and
     * setMetaData parses it back into meta.
     */
    @Expose
    @SerializedName("metaData")
    private String metaData;
    /**
     * Parsed working copy of metaData with no serialization annotations; it holds the
     * tax-inclusive subtotal, total and discount that calculateOrder fills when the menu uses
     * inclusive tax.
     */
    private OrderMeta meta;
    /**
     * Holds sentinels besides real numbers: -2 means a sequential number is still to be fetched,
     * -1 means none is used, and a fetched value is kept in 0..99 by taking the ticket modulo 100.
     */
    @Expose
    @SerializedName("orderNumber")
    private Integer orderNumber;
    /**
     * Auxiliary lines; those with sequence 1 carry locally stored pre-auth card data split into
     * chunks by setLocalPreAuthCardDetails.
     */
    @Expose
    @SerializedName("miscDatas")
    private ArrayList<OrderItem> miscDatas;
    @Expose
    @SerializedName("isDeleted")
    private boolean isDeleted;
    @Expose
    @SerializedName("customer")
    private Customer customer;
    @Expose
    @SerializedName("orderCategory")
    private String orderCategory;
    /**
     * One of the ORDER_STATUS_* strings, or null while the order has never had a status;
     * updateStatus derives it from the payments for orders that are not online.
     */
    @Expose
    @SerializedName("orderStatus")
    private String orderStatus;
    /**
     * Grand total including tips, written by calculateOrder rounded HALF_UP to two places.
     */
    @Expose
    @SerializedName("orderAmount")
    private BigDecimal orderAmount;
    @Expose
    @SerializedName("orderSubTotal")
    private BigDecimal orderSubTotal;
    @Expose
    @SerializedName("tipsAmount")
    private BigDecimal tipsAmount;
    @Expose
    @SerializedName("taxPercentage")
    private BigDecimal taxPercentage;
    @Expose
    @SerializedName("taxAmount")
    private BigDecimal taxAmount;
    @Expose
    @SerializedName("paidAmount")
    private BigDecimal paidAmount;
    @Expose
    @SerializedName("lastSpend")
    private BigDecimal lastSpend;
    @Expose
    @SerializedName("loyaltyAmt")
    private BigDecimal loyaltyAmt;
    @Expose
    @SerializedName("refundAmount")
    private BigDecimal refundAmount;
    @Expose
    @SerializedName("refundedSubTotal")
    private BigDecimal refundedSubTotal;
    @Expose
    @SerializedName("changeNum")
    private Long changeNum;
    /**
     * Client change counter; setDirtyFlag(true) adds 1 to it each time an edit is marked.
     */
    @Expose
    @SerializedName("changeNumClient")
    private Long changeNumClient;
    /**
     * Set by calculateOrder to the summed line discounts rounded to two places, the same value it
     * writes to discountSum.
     */
    @Expose
    @SerializedName("totalDiscountAmt")
    private BigDecimal totalDiscountAmount;
    @Expose
    @SerializedName("itemDiscountAmt")
    private BigDecimal itemDiscountAmt;
    @Expose
    @SerializedName("refundedDiscountAmt")
    private BigDecimal refundedDiscountAmount;
    @Expose
    @SerializedName("refundedItemDiscountAmt")
    private BigDecimal refundedItemDiscountAmt;
    @Expose
    @SerializedName("refundedTaxAmount")
    private BigDecimal refundedTaxAmount;
    @Expose
    @SerializedName("paymentDetails")
    private ArrayList<PaymentDetails> paymentDetails = new ArrayList<>();
    @Expose
    @SerializedName("refundedGratuityAmount")
    private BigDecimal refundedGratuityAmount;
    @Expose
    @SerializedName("ownerName")
    private String ownerName;
    @Expose
    @SerializedName("ownedBy")
    private Long ownedBy;
    @Expose
    @SerializedName("modifiedBy")
    private Long modifiedBy;
    @Expose
    @SerializedName("refundedLoyaltyAmt")
    private BigDecimal refundedLoyaltyAmt;
    @Expose
    @SerializedName("refundStatus")
    private String refundStatus;
    @Expose
    @SerializedName("totalDiscount")
    private BigDecimal totalDiscount;
    @Expose
    @SerializedName("numGuests")
    private Long numGuests;
    @Expose
    @SerializedName("businessShiftId")
    private Long businessShiftId;
    @Expose
    @SerializedName("note")
    private String note;
    @Expose
    @SerializedName("tableNo")
    private String tableNo;
    @Expose
    @SerializedName("refundedTotalDiscountAmt")
    private BigDecimal refundedTotalDiscountAmt;
    @Expose
    @SerializedName("orderDiscounts")
    private ArrayList<OrderItem> orderDiscounts = new ArrayList<>();
    /**
     * Serialized under the JSON name orderDetails; this is the list of lines that calculateOrder
     * walks and the item groups are built from.
     */
    @Expose
    @SerializedName("orderDetails")
    private ArrayList<OrderItem> orderItems = new ArrayList<>();
    /**
     * Server-facing tax list, which never includes the default-tax line; orderTaxes is the working
     * list that may carry that default-tax line first.
     */
    @Expose
    @SerializedName("orderTaxes")
    private ArrayList<OrderItem> orderTaxesServer = new ArrayList<>();
    /**
     * Serialized as gratuities; addAutomaticServiceCharges adds and removes automatic charges here
     * and calculateOrder sums the live ones.
     */
    @Expose
    @SerializedName("gratuities")
    private ArrayList<ServiceChargeOrderItem> serviceCharges = new ArrayList<>();
    @Expose
    @SerializedName("canceledPayments")
    private ArrayList<PaymentDetails> canceledPayments = new ArrayList<>();
    /**
     * Created lazily by its getter; getPaymentDetailsById searches this list before
     * paymentDetails.
     */
    @Expose
    @SerializedName("preAuthPayments")
    private ArrayList<PaymentDetails> preAuthPayments;
    @Expose
    @SerializedName("refundedTotalGiftAmt")
    private BigDecimal refundedTotalGiftAmt;
    @Expose
    @SerializedName("totalGiftAmt")
    private BigDecimal totalGiftAmt;
    @Expose
    @SerializedName("totalGratuity")
    private BigDecimal totalGratuity;
    @Expose
    @SerializedName("orderCreationTime")
    private String orderCreationTime;
    @Expose
    @SerializedName("orderClosedOn")
    private String orderClosedOn;
    @Expose
    @SerializedName("orderModificationTime")
    private String orderModificationTime;
    @Expose
    @SerializedName("createdBy")
    private Long createdBy;
    @Expose
    @SerializedName("createdUserName")
    private String createdUserName;
    @Expose
    @SerializedName("createdOnClient")
    private Long createdOnClient;
    @Expose
    @SerializedName("closedBy")
    private Long closedBy;
    @Expose
    @SerializedName("closedUserName")
    private String closedUserName;
    @Expose
    @SerializedName("closedOnClient")
    private Long closedOnClient;
    @Expose
    @SerializedName("modifiedOnClient")
    private Long modifiedOnClient;
    @Expose
    @SerializedName("modifiedUserName")
    private String modifiedUserName;
    @Expose
    @SerializedName("completionStatus")
    private Integer completionStatus;

    @Expose
    @SerializedName("voidInfo")
    private VoidInfo voidInfo;

    /**
     * First non-null list passed to setOrderTaxesServer, kept as received and never replaced by
     * later calls.
     */
    private ArrayList<OrderItem> orderTaxesServerOriginal;
    /**
     * Working tax list that line tax calculation adds into; calculateOrder replaces it with an
     * empty list except on refunded-order copies.
     */
    private ArrayList<OrderItem> orderTaxes;

    /**
     * Changed through setDirtyFlag, which also bumps changeNumClient and modifiedOnClient when set
     * to true; updateSequentialOrderNumber sets it directly without those bumps.
     */
    private boolean dirtyFlag = false;
    private boolean isMerged = false;
    private boolean isCompleteOnlineOrder = false;
    private boolean hasRequestedOrderNumber = false;  //to avoid repetition of order number
    private boolean allowDuplicateTableNo = false;
    /**
     * Lines removed since the last save; preSave appends them to orderItems flagged as deleted,
     * and updateSavedOrder returns their inventory and replaces the list with an empty one.
     */
    private ArrayList<OrderItem> deletedItems;
    private ArrayList<OrderItem> deletedOrderDiscounts;

    /**
     * Discount ids the user removed; alreadyAppliedDiscount treats them as applied so
     * addAutomaticDiscounts does not add them back.
     */
    private ArrayList<Long> deletedDiscountIds;
    private ArrayList<OrderItem> selectedOrderItems;
    private ArrayList<OrderItem> orderPaymentItems;
    /**
     * Groups of lines by position or course, created on first access by getOrderItemGroups.
     */
    private OrderItemGroups orderItemGroups;
    /**
     * Raw maps filled by resetBundleClassifications; addItemToBundlingItemSet keys them by product
     * id with the summed quantity as value.
     */
    private HashMap orderItemsCanBundle;
    private HashMap orderItemsCanSingularlyBundle;
    private SortOrderItemsBy sortOrderItemsBy;
    private OrderMode orderMode;
    /**
     * Starts as null in the constructor and is only changed through its setter.
     */
    private Integer payPosition;
    /**
     * Owner at load or last save: setOwnedBy records the first value only, and updateOwner and
     * updateSavedOrder refresh it from the current owner.
     */
    private Long originalOwnedBy;
    private String originalOwnerName;

    private String printedTicketNumber;

    /**
     * Scratch base for the current order-wide (C) discount: the sum of unit price after earlier
     * discounts times quantity over all matched lines, reset for each discount line by
     * calculateDiscounts.
     */
    private BigDecimal totalBaseAmt;
    private BigDecimal totalBaseAmtInclusive;
    private boolean isStoreCreditTransaction;
    private StoreCreditIssuance storeCreditIssuanceMode;
    /**
     * When set, addAutomaticServiceCharges scales each charge by this order's service-charge base
     * divided by the parent's base.
     */
    private OrderDetails positionParentDetails;
    private BigDecimal originalTotalGratuity;

    /**
     * First tax amount assigned through setTaxAmount; that first assignment also rebuilds
     * orderTaxes through getOrderTaxesServer and setOrderTaxesServer.
     */
    private BigDecimal taxAmountOriginal;
    /**
     * First subtotal assigned through setOrderSubTotal; later calls leave it unchanged.
     */
    private BigDecimal orderSubTotalOriginal;
    private BigDecimal exchangeAmount;
    private BigDecimal discountSum;
    private BigDecimal discountSumInclusive;
    private BigDecimal paidAmountWithoutTips;
    private BigDecimal amountRemainingToBePaid;
    /**
     * Cached sum of payment tips, filled lazily by getSumOfTips or sumOfTips; clearSumOfTips or
     * clearPreCalculatedPaymentsValues must run after payments change or stale totals are
     * returned.
     */
    private BigDecimal sumOfTips;
    private BigDecimal storeCreditIssuanceAmount;
    private BigDecimal storeCreditBalance;
    private BigDecimal tipsToRefund;
    private BigDecimal orderAmountWithoutTips;
    private BigDecimal totalAmountForServiceCharge;

    /**
     * First table number passed to setTableNo; later calls keep it.
     */
    private String tableNumberOriginal;

    /**
     * When Gson builds an instance it uses this no-argument constructor first, so a fresh id,
     * code, timestamps and defaults exist until fields present in the JSON overwrite them.
     */
    public OrderDetails() {
        orderItems = new ArrayList<>();
        orderDiscounts = new ArrayList<>();
        deletedItems = new ArrayList<>();
        deletedDiscountIds = new ArrayList<>();
        selectedOrderItems = new ArrayList<>();
        miscDatas = new ArrayList<>();
        orderMode = OrderMode.Entry;
        payPosition = null;
        // Each construction consumes one client id, including instances that are about to be
        // filled from JSON.
        this.id = talnorio.getInstance().getAppComponent().generateNextCgid();
        this.transactionCode = EmailValidator.randomCode(4);
        this.orderCreationTime = DateFormats.formatNowDateTime();
        this.createdOnClient = this.modifiedOnClient = DateFormats.nowInSeconds();
        // -2 asks updateSequentialOrderNumber to fetch a number later; -1 marks a merchant that
        // does not use sequential numbers.
        this.orderNumber = talnorio.getInstance().getAppComponent().getMerchantData().isAddSequentialOrderNumber() ? -2 : -1;
        this.automaticDiscountsApplied = false;
        this.allowDuplicateTableNo = false;

        // Starting sort mode comes from the merchant settings; setOrderMode may later force Item
        // for Exchange and Return.
        this.sortOrderItemsBy = talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy();
        changeNumClient = 0L;
        isDeleted = false;
        totalGratuity = BigDecimal.ZERO;
        orderCategory = ORDER_SOURCE_REGULAR;
        meta = new OrderMeta("");
        // Changes shared merchant settings as a side effect: every construction turns the
        // inclusive display flag back on.
        talnorio.getInstance().getAppComponent().getMerchantData().setShowInclusiveForOrder(true);
    }

    /**
     * Appends a clone of each given line and returns the clones, or null when the input list is
     * empty. From the print queue the clone keeps the source quantity and creation time; otherwise
     * it becomes a single unit with nothing sent and no payment, and inventory is adjusted for it.
     */
    public ArrayList<OrderItem> addOrderItemsWithSentToKitchen(ArrayList<OrderItem> sentToKitchenOrderItems, boolean isCopyFromPrintQueue) {
        ArrayList<OrderItem> copiedOrderItemsForPrintQueue = new ArrayList<>();

        for (OrderItem orderItem : sentToKitchenOrderItems) {
            // The flag is set on the source before cloning so the clone carries it too.
            orderItem.setIsInclusiveTaxesReducedForSubItemsAndAddons(true);
            OrderItem copiedOrderItemForPrintQueue = orderItem.clonedOrderItem();

            if (isCopyFromPrintQueue) {
                copiedOrderItemForPrintQueue.setCreatedOnClient(orderItem.getCreatedOnClient());
                copiedOrderItemForPrintQueue.setQuantity(orderItem.getQuantity());
            } else {
                // A new single-unit line: nothing sent yet, quantity and original quantity of 1,
                // and no payment link, so it can be paid and sent on its own.
                copiedOrderItemForPrintQueue.setSentQuantity(BigDecimal.ZERO);
                copiedOrderItemForPrintQueue.setQuantity(BigDecimal.ONE);
                copiedOrderItemForPrintQueue.setQuantityOriginal(BigDecimal.ONE);
                copiedOrderItemForPrintQueue.setPaymentInfoId(null);

                talnorio.getInstance().getMenuRegistry().adjustInventory(
                        copiedOrderItemForPrintQueue
                );
            }

            // Clones start unselected so a selection on the source does not spread to the new
            // line.
            copiedOrderItemForPrintQueue.setSelected(false);

            // Addons, sub-items and sub-item addons of the clone get fresh ids and creation times
            // so none of them share an id with the source line's children.
            for (OrderItem addOn : copiedOrderItemForPrintQueue.getAddOns()) {
                addOn.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
                addOn.setCreatedOnClient(DateFormats.nowInSeconds());
            }

            for (OrderItem subItem : copiedOrderItemForPrintQueue.getSubItems()) {
                subItem.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
                subItem.setCreatedOnClient(DateFormats.nowInSeconds());

                for (OrderItem addOn : subItem.getAddOns()) {
                    addOn.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
                    addOn.setCreatedOnClient(DateFormats.nowInSeconds());
                }
            }

            // A trailing loyalty line stays last: the new line goes just before it; an empty order
            // takes the plain append path.
            if (getOrderItems().size() > 0 ? getOrderItems().get(getOrderItems().size() - 1).isLoyaltyItem() : false)
                getOrderItems().add(getOrderItems().size() - 1, copiedOrderItemForPrintQueue);
            else
                getOrderItems().add(copiedOrderItemForPrintQueue);

            copiedOrderItemsForPrintQueue.add(copiedOrderItemForPrintQueue);
        }

        return copiedOrderItemsForPrintQueue.size() > 0 ? copiedOrderItemsForPrintQueue : null;
    }

    /**
     * Returns one price entry per whole unit of each gift-card line; intValue truncates, so a
     * quantity of 2.5 gives two entries and 0.5 gives none.
     */
    public ArrayList<BigDecimal> getGiftCards() {
        ArrayList<BigDecimal> giftsSet = new ArrayList<>();
        for (OrderItem orderItem : getOrderItems()) {
            if (orderItem.getProductType() == RegisterItem.Type.GiftCard) {
                for (int i = 0; i < orderItem.getQuantity().intValue(); i++) {
                    giftsSet.add(orderItem.getPrice());
                }
            }
        }
        return giftsSet;
    }

    public void convertEmojiToUnicode() {
        for (OrderItem item : this.getOrderItems()) {
            if (item.getComments() != null) {
                int len = item.getComments().length();
            }
        }

        for (PaymentDetails item : this.getPaymentDetails()) {
            if (item.getPaymentNotes() != null) {
                int len = item.getPaymentNotes().length();
            }
        }
    }

    public void convertUnicodeToEmoji() {
        for (OrderItem item : this.getOrderItems()) {
            if (item.getComments() != null) {
                int len = item.getComments().length();
            }
        }

        for (PaymentDetails item : this.getPaymentDetails()) {
            if (item.getPaymentNotes() != null) {
                int len = item.getPaymentNotes().length();
            }
        }
    }

    /**
     * Writes meta to its string form for the order, each line, each line's sub-items and each
     * discount line; addons are not visited by this loop.
     */
    public void metaToMetaData() {
        metaData = getMeta().toMetaData();
        for (OrderItem orderItem : getOrderItems()) {
            orderItem.metaToMetaData();
            for (OrderItem subItem : orderItem.getSubItems()) {
                subItem.metaToMetaData();
            }
        }
        for (OrderItem discountItem : getOrderDiscounts()) {
            discountItem.metaToMetaData();
        }
    }

    /**
     * Re-parses the order's meta through setMetaData, which builds a new OrderMeta from the stored
     * string, then does the same for lines, sub-items and discount lines.
     */
    public void metaDataToMeta() {
        setMetaData(getMetaData());
        for (OrderItem orderItem : getOrderItems()) {
            orderItem.metaDataToMeta();
            for (OrderItem subItem : orderItem.getSubItems()) {
                subItem.metaDataToMeta();
            }
        }
        for (OrderItem discountItem : getOrderDiscounts()) {
            discountItem.metaDataToMeta();
        }
    }

    /**
     * Makes the current owner the baseline, so getOriginalOwnedBy and getOriginalOwnerName return
     * it until the next update.
     */
    public void updateOwner() {
        originalOwnedBy = getOwnedBy();
        originalOwnerName = getOwnerName();
    }

    /**
     * Latest payment date among paymentDetails, or null when there are no payments; every payment
     * date must parse, since a null parse result would fail at compareTo.
     */
    public Date getLastPaymentDate() {
        Date lastPaymentDate = null;
        for (PaymentDetails paymentInfo : getPaymentDetails()) {
            Date paymentDate = DateFormats.parseDateTime(paymentInfo.getPaymentDate());
            if (lastPaymentDate == null || paymentDate.compareTo(lastPaymentDate) > 0) {
                lastPaymentDate = paymentDate;
            }
        }
        return lastPaymentDate;
    }

    /**
     * Online orders keep whatever status they already have. For others the first matching rule
     * wins: Return mode gives CREDIT, at least one payment with the order fully paid gives PAID,
     * pending pre-auths give PRE_AUTHORIZED, a positive paid amount gives PARTIAL_PAID, and
     * anything else gives OPEN.
     */
    public void updateStatus() {
        if (!isOnlineOrder()) {
            if (orderMode == OrderMode.Return) {
                setOrderStatus(ORDER_STATUS_CREDIT);
            } else if (getPaymentDetails().size() > 0 && isOrderFullyPaid()) {
                // The close time is stamped only on the transition into PAID, from the latest
                // payment or from now when none parses, so saving an already paid order keeps its
                // first close time.
                if (getOrderStatus() == null || !getOrderStatus().equals(ORDER_STATUS_PAID)) {
                    Date lastPaymentDate = getLastPaymentDate();
                    setOrderClosedOn(DateFormats.formatDateTime(lastPaymentDate == null ? new Date() : lastPaymentDate));
                }
                setOrderStatus(ORDER_STATUS_PAID);
            } else if (getPreAuthPayments().size() > 0) {
                setOrderStatus(ORDER_STATUS_PRE_AUTHORIZED);
            } else if (getPaidAmount().compareTo(BigDecimal.ZERO) > 0) {
                setOrderStatus(ORDER_STATUS_PARTIAL_PAID);
            } else {
                setOrderStatus(ORDER_STATUS_OPEN);
            }
        }
    }

    /**
     * Settles state after a save: clears the dirty flag and void info and records the owner as the
     * baseline. Merged orders stop there; otherwise lines are sorted by sequence, deleted lines
     * return inventory, and each product's pending selection is committed.
     */
    public void updateSavedOrder() {
        setDirtyFlag(false);
        setVoidInfo(null);
        originalOwnedBy = getOwnedBy();
        originalOwnerName = getOwnerName();
        if (isMerged) {
            return;
        }

        // Every line needs a non-null sequence here; preSave sets them through enumerateSequences
        // before the save that leads to this call.
        Collections.sort(getOrderItems(), (orderItemA, orderItemB) -> orderItemA.getSequence().compareTo(orderItemB.getSequence()));

        // Deleted lines give their quantity back to inventory except in Return mode, and their
        // quantity is withdrawn from the registry's selected amount in every mode.
        for (OrderItem deletedItem : getDeletedItems()) {
            if (getOrderMode() != OrderMode.Return) {
                deletedItem.updateInventoryOfProductBy(deletedItem.getQuantity());
            }
            talnorio.getInstance().getMenuRegistry().addSelectedAmount(deletedItem, deletedItem.getQuantity().negate());
        }
        // The deletion list is replaced, so a later preSave does not flag and append the same
        // lines again.
        setDeletedItems(new ArrayList<>());

        // products whose inventory was already updated
        ArrayList<Long> updatedProductIds = new ArrayList<>();
        // The current quantity, sent quantity and printed amount become the baselines, and addons
        // marked deleted are removed from the line for good.
        for (OrderItem orderItem : getOrderItems()) {
            orderItem.setQuantityOriginal(orderItem.getQuantity());
            orderItem.setPrintedQuantityOriginal(orderItem.getSentQuantity());
            orderItem.setAmountPrintedOriginal(orderItem.getAmountPrinted());
            orderItem.getAddOns().removeAll(orderItem.getDeletedAddons());
            orderItem.setDeletedAddons(new ArrayList<>());

            Product product = talnorio.getInstance().getMenuRegistry().findProductById(orderItem.getProductId());
            // Several lines can share one product; the list of handled product ids makes sure each
            // product's inventory is moved at most once in this pass.
            boolean alreadyUpdated = product != null && updatedProductIds.contains(product.getId());
            if (product != null && !alreadyUpdated) {
                Logger.debug("product " + product + " q=" + product.getQuantity() + " amt=" + product.getSelectedAmount()
                        + " amtOrg=" + product.getSelectedAmountOriginal());
                if (orderMode != OrderMode.Return) {
                    // Inventory moves by the negated new selected amount, except in Return mode,
                    // and the selection is then committed as the original so the next save only
                    // sees later changes.
                    orderItem.updateInventoryOfProductBy(product.getSelectedAmountNew().negate());
                }
                product.setSelectedAmountOriginal(product.getSelectedAmount());
                updatedProductIds.add(product.getId());
                Logger.debug("product " + product + " q=" + product.getQuantity() + " amt=" + product.getSelectedAmount()
                        + " amtOrg=" + product.getSelectedAmountOriginal());
            }
        }
        // The id list is local; clearing it has no effect outside this method.
        updatedProductIds.clear();
    }

    /**
     * Zeroes the selected and original selected amounts on the menu entries behind the lines, the
     * discount lines and the deleted lines; discount lines are looked up by discount id and
     * entries that are not found are skipped.
     */
    public void resetSelectedAmount() {
        // a copy: a calculation on the app's single thread may still be changing the lines
        for (OrderItem orderItem : new ArrayList<>(getOrderItems())) {
            MenuItem menuItem = talnorio.getInstance().getMenuRegistry().menuItemForOrderItem(orderItem);
            if (menuItem != null) {
                menuItem.setSelectedAmountOriginal(BigDecimal.ZERO);
                menuItem.setSelectedAmount(BigDecimal.ZERO);
            }
        }
        for (OrderItem discountItem : getOrderDiscounts()) {
            MenuItem menuItem = (MenuItem) talnorio.getInstance().getMenuRegistry().getDiscountsById().get(discountItem.getDiscountId());
            if (menuItem != null) {
                menuItem.setSelectedAmountOriginal(BigDecimal.ZERO);
                menuItem.setSelectedAmount(BigDecimal.ZERO);
            }
        }
        for (OrderItem deletedItem : getDeletedItems()) {
            MenuItem menuItem = talnorio.getInstance().getMenuRegistry().menuItemForOrderItem(deletedItem);
            if (menuItem != null) {
                menuItem.setSelectedAmountOriginal(BigDecimal.ZERO);
                menuItem.setSelectedAmount(BigDecimal.ZERO);
            }
        }
    }

    /**
     * Sets each menu entry's selected amount from this order's quantities; when several lines map
     * to the same entry, the last line processed decides the value rather than the sum.
     */
    public void reselectItemAmounts() {
        for (OrderItem orderItem : getOrderItems()) {
            MenuItem menuItem = talnorio.getInstance().getMenuRegistry().menuItemForOrderItem(orderItem);
            if (menuItem != null) {
                menuItem.setSelectedAmount(orderItem.getQuantity());
            }
        }
        for (OrderItem discountItem : getOrderDiscounts()) {
            MenuItem menuItem = (MenuItem) talnorio.getInstance().getMenuRegistry().getDiscountsById().get(discountItem.getDiscountId());
            if (menuItem != null) {
                menuItem.setSelectedAmount(discountItem.getQuantity());
            }
        }
    }

    /**
     * Gives each line's quantity back to inventory; does nothing in Return mode, matching the
     * other inventory updates in this class.
     */
    public void revertInventory() {
        if (getOrderMode() == OrderMode.Return) {
            return;
        }
        for (OrderItem orderItem : getOrderItems()) {
            orderItem.updateInventoryOfProductBy(orderItem.getQuantity());
        }
    }

    /**
     * Lets the menu registry adjust inventory once for each line in the deletion list.
     */
    public void revertDeletedItemsInventory() {
        for (OrderItem deletedItem : getDeletedItems()) {
            talnorio.getInstance().getMenuRegistry().adjustInventory(deletedItem);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public BigDecimal getRefundedLoyaltyAmt() {
        return refundedLoyaltyAmt;
    }

    public void setRefundedLoyaltyAmt(BigDecimal refundedLoyaltyAmt) {
        this.refundedLoyaltyAmt = refundedLoyaltyAmt;
    }

    public Long getClosedOnClient() {
        return closedOnClient;
    }

    public void setClosedOnClient(Long closedOnClient) {
        this.closedOnClient = closedOnClient;
    }

    public String getOrderClosedOn() {
        return orderClosedOn;
    }

    public void setOrderClosedOn(String orderClosedOn) {
        this.orderClosedOn = orderClosedOn;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public Long getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Long merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * A null table number is replaced with, and stored as, an empty string, so callers never see
     * null.
     */
    public String getTableNo() {
        if (tableNo == null)
            tableNo = "";
        return tableNo;
    }

    /**
     * Only the first call fills tableNumberOriginal, since later calls find it non-null.
     */
    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
        if (tableNumberOriginal == null)
            tableNumberOriginal = tableNo;
    }

    public Customer getCustomer() {
        return customer;
    }

    /**
     * A null customer clears only the object; the copied id, names and email stay, which is why
     * removeCustomer clears them one by one.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
        if (customer != null) {
            this.customerId = customer.getCustomerId();
            this.customerFirstName = customer.getFirstName();
            this.customerLastName = customer.getLastName();
            this.customerEmail = customer.getEmail();
        }
    }


    public ArrayList<OrderItem> getMiscDatas() {
        return miscDatas;
    }

    public void setMiscDatas(ArrayList<OrderItem> miscDatas) {
        this.miscDatas = miscDatas;
    }

    /**
     * Null is stored as zero on first read; the same lazy default is used by the other amount
     * getters in this class.
     */
    public BigDecimal getRefundedGratuityAmount() {
        if (refundedGratuityAmount == null)
            refundedGratuityAmount = BigDecimal.ZERO;
        return refundedGratuityAmount;
    }

    public void setRefundedGratuityAmount(BigDecimal refundedGratuityAmount) {
        this.refundedGratuityAmount = refundedGratuityAmount;
    }

    public Long getClosedBy() {
        return closedBy;
    }

    public void setClosedBy(Long closedBy) {
        this.closedBy = closedBy;
    }

    public String getCreatedUserName() {
        return createdUserName;
    }

    public void setCreatedUserName(String createdUserName) {
        this.createdUserName = createdUserName;
    }

    /**
     * Returns zero, and stores it, when the subtotal was never set or arrived as null from JSON.
     */
    public BigDecimal getOrderSubTotal() {
        if (orderSubTotal == null)
            orderSubTotal = BigDecimal.ZERO;
        return orderSubTotal;
    }

    /**
     * The first value passed here becomes orderSubTotalOriginal; calculateOrder starts by setting
     * zero, so on an order with no earlier call the original becomes zero.
     */
    public void setOrderSubTotal(BigDecimal orderSubTotal) {
        this.orderSubTotal = orderSubTotal;
        if (orderSubTotalOriginal == null)
            orderSubTotalOriginal = orderSubTotal;
    }

    public Long getOrderTypeTax() {
        return orderTypeTax;
    }

    public void setOrderTypeTax(Long orderTypeTax) {
        this.orderTypeTax = orderTypeTax;
    }

    public Long getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(Long modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getDiscountId() {
        return discountId;
    }

    public void setDiscountId(Long discountId) {
        this.discountId = discountId;
    }

    public BigDecimal getRefundedTaxAmount() {
        return refundedTaxAmount;
    }

    public void setRefundedTaxAmount(BigDecimal refundedTaxAmount) {
        this.refundedTaxAmount = refundedTaxAmount;
    }

    public String getClosedUserName() {
        return closedUserName;
    }

    public void setClosedUserName(String closedUserName) {
        this.closedUserName = closedUserName;
    }

    public BigDecimal getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(BigDecimal taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    /**
     * Creates and stores an empty list when none exists, so loops over service charges never see
     * null.
     */
    public ArrayList<ServiceChargeOrderItem> getServiceCharges() {
        if (serviceCharges == null)
            serviceCharges = new ArrayList<>();
        return serviceCharges;
    }

    public void setServiceCharges(ArrayList<ServiceChargeOrderItem> serviceCharges) {
        this.serviceCharges = serviceCharges;
    }

    public String getOrderCreationTime() {
        return orderCreationTime;
    }

    public void setOrderCreationTime(String orderCreationTime) {
        this.orderCreationTime = orderCreationTime;
    }

    public VoidInfo getVoidInfo() {
        return voidInfo;
    }

    public void setVoidInfo(VoidInfo voidInfo) {
        this.voidInfo = voidInfo;
    }

    public BigDecimal getRefundedSubTotal() {
        return refundedSubTotal;
    }

    public void setRefundedSubTotal(BigDecimal refundedSubTotal) {
        this.refundedSubTotal = refundedSubTotal;
    }

    public ArrayList<OrderItem> getOrderDiscounts() {
        if (orderDiscounts == null)
            orderDiscounts = new ArrayList<>();
        return orderDiscounts;
    }

    public void setOrderDiscounts(ArrayList<OrderItem> orderDiscounts) {
        this.orderDiscounts = orderDiscounts;
    }

    /**
     * Null is stored as zero on first read so the payment comparisons in isOrderFullyPaid can
     * subtract safely.
     */
    public BigDecimal getOrderAmount() {
        if (orderAmount == null)
            orderAmount = BigDecimal.ZERO;
        return orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    /**
     * Returns a shallow copy of the working tax list without the first entry whose tax id equals
     * the menu's default tax id; the working list itself is unchanged. The menu must have a
     * default tax and every entry a tax id.
     */
    public ArrayList<OrderItem> getOrderTaxesServer() {
        ArrayList<OrderItem> orderTaxesServerTemp = (ArrayList<OrderItem>) getOrderTaxes().clone();

        OrderItem oi = null;

        for (OrderItem item : orderTaxesServerTemp) {
            if (item.getTaxId().longValue() == talnorio.getInstance().getMenuRegistry().getDefaultTax().getId().longValue()) {
                oi = item;
                break;
            }
        }

        if (oi != null)
            orderTaxesServerTemp.remove(oi);

        return orderTaxesServerTemp;
    }

    /**
     * Rebuilds the working list from server taxes: each entry is cloned, then, when the order's
     * tax amount exceeds their summed per-unit amounts, a default-tax line holding the difference
     * is put first. Example: tax amount 10.00 and server taxes of 6.00 and 2.50 give a default
     * line of 1.50 at index 0. temp must not be null, since it is iterated.
     */
    public void setOrderTaxesServer(ArrayList<OrderItem> temp) {
        if (temp != null && this.orderTaxesServerOriginal == null)
            this.orderTaxesServerOriginal = temp;

        orderTaxes = new ArrayList<>();
        for (OrderItem orderItem : temp) {
            orderTaxes.add(orderItem.clone());
        }

        BigDecimal taxesSum = BigDecimal.ZERO;
        for (OrderItem orderItem : temp) {
            taxesSum = taxesSum.add(orderItem.getTaxPerUnit());
        }

        // Uses the current tax amount, so it must already hold the order total for the default
        // line to be right; with zero or less left over no default line is added.
        BigDecimal defaultTaxAmt = getTaxAmount().subtract(taxesSum);

        if (defaultTaxAmt.compareTo(BigDecimal.ZERO) > 0) {
            OrderItem newTaxOrderItem = new OrderItem();
            newTaxOrderItem.setTaxId(talnorio.getInstance().getMenuRegistry().getDefaultTax().getId());
            newTaxOrderItem.setTaxName(talnorio.getInstance().getMenuRegistry().getDefaultTax().getTaxName());

            newTaxOrderItem.setTaxPerUnit(defaultTaxAmt);
            orderTaxes.add(0, newTaxOrderItem);
        }
        // The list passed in is kept as the serialized field, not the clones.
        this.orderTaxesServer = temp;
    }

    /**
     * Created lazily; calculateOrder replaces it with a new list each run except for
     * refunded-order copies.
     */
    public ArrayList<OrderItem> getOrderTaxes() {
        if (orderTaxes == null)
            orderTaxes = new ArrayList<>();
        return orderTaxes;
    }

    public void setOrderTaxes(ArrayList<OrderItem> orderTaxes) {
        this.orderTaxes = orderTaxes;
    }

    public BigDecimal getLoyaltyAmt() {
        return loyaltyAmt;
    }

    public void setLoyaltyAmt(BigDecimal loyaltyAmt) {
        this.loyaltyAmt = loyaltyAmt;
    }

    public String getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(String refundStatus) {
        this.refundStatus = refundStatus;
    }

    public Long getCreatedOnClient() {
        return createdOnClient;
    }

    public void setCreatedOnClient(Long createdOnClient) {
        this.createdOnClient = createdOnClient;
    }


    public BigDecimal getItemDiscountAmt() {
        return itemDiscountAmt;
    }

    public void setItemDiscountAmt(BigDecimal itemDiscountAmt) {
        this.itemDiscountAmt = itemDiscountAmt;
    }

    /**
     * Counterpart of setOwnerName, which records the first non-null-checked value as
     * originalOwnerName.
     */
    public String getOwnerName() {
        return ownerName;
    }

    /**
     * The first name set becomes originalOwnerName; later changes leave that baseline alone until
     * updateOwner or updateSavedOrder.
     */
    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
        if (originalOwnerName == null)
            originalOwnerName = ownerName;
    }

    public String getPrintedTicketNumber() {
        return printedTicketNumber;
    }

    public void setPrintedTicketNumber(String printedTicketNumber) {
        this.printedTicketNumber = printedTicketNumber;
    }

    /**
     * Never returns null, so getOrderCode and preSave can read its length directly.
     */
    public String getTransactionCode() {
        return (this.transactionCode == null) ? "" : this.transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public BigDecimal getRefundedItemDiscountAmt() {
        return refundedItemDiscountAmt;
    }

    public void setRefundedItemDiscountAmt(BigDecimal refundedItemDiscountAmt) {
        this.refundedItemDiscountAmt = refundedItemDiscountAmt;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public ArrayList<PaymentDetails> getCanceledPayments() {
        return canceledPayments;
    }

    public void setCanceledPayments(ArrayList<PaymentDetails> canceledPayments) {
        this.canceledPayments = canceledPayments;
    }

    /**
     * A missing guest count reads as, and is stored as, zero.
     */
    public Long getNumGuests() {
        if (numGuests == null)
            numGuests = 0L;
        return numGuests;
    }

    public void setNumGuests(Long numGuests) {
        this.numGuests = numGuests;
    }

    public BigDecimal getTotalGiftAmt() {
        return totalGiftAmt;
    }

    public void setTotalGiftAmt(BigDecimal totalGiftAmt) {
        this.totalGiftAmt = totalGiftAmt;
    }

    public BigDecimal getTotalAmountForServiceCharge() {
        return totalAmountForServiceCharge;
    }

    public void setTotalAmountForServiceCharge(BigDecimal totalAmountForServiceCharge) {
        this.totalAmountForServiceCharge = totalAmountForServiceCharge;
    }

    /**
     * Created lazily so callers can iterate and add without null checks; setOrderItems may still
     * replace it with another list.
     */
    public ArrayList<OrderItem> getOrderItems() {
        if (orderItems == null)
            orderItems = new ArrayList<>();
        return orderItems;
    }

    public void setOrderItems(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    public Long getBusinessShiftId() {
        return businessShiftId;
    }

    public void setBusinessShiftId(Long businessShiftId) {
        this.businessShiftId = businessShiftId;
    }

    public Long getChangeNumClient() {
        return changeNumClient;
    }

    public void setChangeNumClient(Long changeNumClient) {
        this.changeNumClient = changeNumClient;
    }

    /**
     * Created lazily; getSumOfTips reads the field directly instead, so it needs this list to
     * exist first.
     */
    public ArrayList<PaymentDetails> getPaymentDetails() {
        if (paymentDetails == null)
            paymentDetails = new ArrayList<>();

        return paymentDetails;
    }

    public void setPaymentDetails(ArrayList<PaymentDetails> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public Integer getCompletionStatus() {
        return completionStatus;
    }

    public void setCompletionStatus(Integer completionStatus) {
        this.completionStatus = completionStatus;
    }

    public BigDecimal getTipsAmount() {
        if (tipsAmount == null)
            tipsAmount = BigDecimal.ZERO;
        return tipsAmount;
    }

    public void setTipsAmount(BigDecimal tipsAmount) {
        this.tipsAmount = tipsAmount;
    }

    public Long getOwnedBy() {
        return ownedBy;
    }

    /**
     * The baseline is recorded before the owner changes, so the first call sets both to the same
     * id.
     */
    public void setOwnedBy(Long ownedBy) {
        if (this.originalOwnedBy == null)
            this.originalOwnedBy = ownedBy;
        this.ownedBy = ownedBy;
    }

    /**
     * Falls back to, and stores, the current owner when no baseline exists yet.
     */
    public Long getOriginalOwnedBy() {
        if (originalOwnedBy == null && ownedBy != null)
            originalOwnedBy = ownedBy;
        return originalOwnedBy;
    }

    public String getMetaData() {
        return metaData;
    }

    /**
     * Always replaces meta with one parsed from the given string, dropping any changes held only
     * in the old meta.
     */
    public void setMetaData(String metaData) {
        this.metaData = metaData;
        meta = new OrderMeta(metaData);
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public Long getChangeNum() {
        return changeNum;
    }

    public void setChangeNum(Long changeNum) {
        this.changeNum = changeNum;
    }

    public BigDecimal getRefundedDiscountAmount() {
        return refundedDiscountAmount;
    }

    public void setRefundedDiscountAmount(BigDecimal refundedDiscountAmount) {
        this.refundedDiscountAmount = refundedDiscountAmount;
    }

    public String getModifiedUserName() {
        return modifiedUserName;
    }

    public void setModifiedUserName(String modifiedUserName) {
        this.modifiedUserName = modifiedUserName;
    }

    public BigDecimal getTotalDiscountAmount() {
        return totalDiscountAmount;
    }

    public void setTotalDiscountAmount(BigDecimal totalDiscountAmount) {
        this.totalDiscountAmount = totalDiscountAmount;
    }

    public BigDecimal getTotalDiscount() {
        if (totalDiscount == null)
            totalDiscount = BigDecimal.ZERO;
        return totalDiscount;
    }

    public void setTotalDiscount(BigDecimal totalDiscount) {
        this.totalDiscount = totalDiscount;
    }

    public String getOrderCategory() {
        return orderCategory;
    }

    public void setOrderCategory(String orderCategory) {
        this.orderCategory = orderCategory;
    }

    public Long getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(Long orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    public String getCustomerFirstName() {
        if (customerFirstName == null)
            customerFirstName = "";
        return customerFirstName;
    }

    public void setCustomerFirstName(String customerFirstName) {
        this.customerFirstName = customerFirstName;
    }

    public String getCustomerLastName() {
        if (customerLastName == null)
            customerLastName = "";
        return customerLastName;
    }

    public void setCustomerLastName(String customerLastName) {
        this.customerLastName = customerLastName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public BigDecimal getRefundedTotalGiftAmt() {
        return refundedTotalGiftAmt;
    }

    public void setRefundedTotalGiftAmt(BigDecimal refundedTotalGiftAmt) {
        this.refundedTotalGiftAmt = refundedTotalGiftAmt;
    }

    /**
     * A missing type reads as, and is stored as, an empty string, so isDineIn and isCurbsideOrder
     * can compare without null checks.
     */
    public String getOrderType() {
        if (orderType == null)
            orderType = "";
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * A missing modification time is filled with the current time in seconds at first read.
     */
    public Long getModifiedOnClient() {
        if (modifiedOnClient == null)
            modifiedOnClient = DateFormats.nowInSeconds();
        return modifiedOnClient;
    }

    public void setModifiedOnClient(Long modifiedOnClient) {
        this.modifiedOnClient = modifiedOnClient;
    }

    /**
     * A missing modification time is filled with the current formatted time at first read.
     */
    public String getOrderModificationTime() {
        if (orderModificationTime == null)
            orderModificationTime = DateFormats.formatNowDateTime();
        return orderModificationTime;
    }

    public void setOrderModificationTime(String orderModificationTime) {
        this.orderModificationTime = orderModificationTime;
    }

    public BigDecimal getTotalGratuity() {
        if (totalGratuity == null)
            totalGratuity = BigDecimal.ZERO;
        return totalGratuity;
    }

    public void setTotalGratuity(BigDecimal totalGratuity) {
        this.totalGratuity = totalGratuity;
    }

    public BigDecimal getPaidAmount() {
        if (paidAmount == null)
            paidAmount = BigDecimal.ZERO;
        return paidAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public ArrayList<PaymentDetails> getPreAuthPayments() {
        if (preAuthPayments == null)
            preAuthPayments = new ArrayList<>();
        return preAuthPayments;
    }

    public void setPreAuthPayments(ArrayList<PaymentDetails> preAuthPayments) {
        this.preAuthPayments = preAuthPayments;
    }


    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }


    public BigDecimal getLastSpend() {
        return lastSpend;
    }

    public void setLastSpend(BigDecimal lastSpend) {
        this.lastSpend = lastSpend;
    }

    public BigDecimal getTaxAmount() {
        if (taxAmount == null)
            taxAmount = BigDecimal.ZERO;
        return taxAmount;
    }

    /**
     * On the first call the amount becomes taxAmountOriginal and the tax lists are round-tripped
     * through getOrderTaxesServer and setOrderTaxesServer, which drops the old default-tax line
     * and recomputes it from this amount.
     */
    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
        if (taxAmountOriginal == null) {
            taxAmountOriginal = taxAmount;
            setOrderTaxesServer(getOrderTaxesServer());
        }
    }

    public BigDecimal getRefundedTotalDiscountAmt() {
        return refundedTotalDiscountAmt;
    }

    public void setRefundedTotalDiscountAmt(BigDecimal refundedTotalDiscountAmt) {
        this.refundedTotalDiscountAmt = refundedTotalDiscountAmt;
    }

    /**
     * Falls back to, and stores, the current owner name when no baseline exists yet.
     */
    public String getOriginalOwnerName() {
        if (originalOwnerName == null && ownerName != null)
            originalOwnerName = ownerName;
        return originalOwnerName;
    }

    public void setOriginalOwnerName(String originalOwnerName) {
        this.originalOwnerName = originalOwnerName;
    }

    public ArrayList<OrderItem> getDeletedItems() {
        if (deletedItems == null)
            deletedItems = new ArrayList<>();
        return deletedItems;
    }

    public void setDeletedItems(ArrayList<OrderItem> deletedItems) {
        this.deletedItems = deletedItems;
    }

    public ArrayList<OrderItem> getDeletedAddons() {
        if (deletedAddons == null)
            deletedAddons = new ArrayList<>();
        return deletedAddons;
    }

    public void setDeletedAddons(ArrayList<OrderItem> deletedAddons) {
        this.deletedAddons = deletedAddons;
    }

    public ArrayList<Long> getDeletedDiscountIds() {
        if (deletedDiscountIds == null)
            deletedDiscountIds = new ArrayList<>();
        return deletedDiscountIds;
    }

    public void setDeletedDiscountIds(ArrayList<Long> deletedDiscountIds) {
        this.deletedDiscountIds = deletedDiscountIds;
    }

    public ArrayList<OrderItem> getDeletedOrderDiscounts() {
        if (deletedOrderDiscounts == null)
            deletedOrderDiscounts = new ArrayList<>();
        return deletedOrderDiscounts;
    }

    public void setDeletedOrderDiscounts(ArrayList<OrderItem> deletedOrderDiscounts) {
        this.deletedOrderDiscounts = deletedOrderDiscounts;
    }

    public ArrayList<OrderItem> getOrderItemsForBogo() {
        if (orderItemsForBogo == null)
            orderItemsForBogo = new ArrayList<>();
        return orderItemsForBogo;
    }

    public void setOrderItemsForBogo(ArrayList<OrderItem> orderItemsForBogo) {
        this.orderItemsForBogo = orderItemsForBogo;
    }

    public BigDecimal getOrderAmountWithoutTips() {
        if (orderAmountWithoutTips == null)
            orderAmountWithoutTips = BigDecimal.ZERO;
        return orderAmountWithoutTips;
    }

    public void setOrderAmountWithoutTips(BigDecimal orderAmountWithoutTips) {
        this.orderAmountWithoutTips = orderAmountWithoutTips;
    }

    public BigDecimal getOriginalTotalGratuity() {
        return originalTotalGratuity;
    }

    public void setOriginalTotalGratuity(BigDecimal originalTotalGratuity) {
        this.originalTotalGratuity = originalTotalGratuity;
    }

    public BigDecimal getTipsToRefund() {
        if (tipsToRefund == null)
            tipsToRefund = BigDecimal.ZERO;
        return tipsToRefund;
    }

    public void setTipsToRefund(BigDecimal tipsToRefund) {
        this.tipsToRefund = tipsToRefund;
    }

    public boolean isStoreCreditTransaction() {
        return isStoreCreditTransaction;
    }

    public void setStoreCreditTransaction(boolean storeCreditTransaction) {
        isStoreCreditTransaction = storeCreditTransaction;
    }

    public StoreCreditIssuance getStoreCreditIssuanceMode() {
        return storeCreditIssuanceMode;
    }

    public void setStoreCreditIssuanceMode(StoreCreditIssuance storeCreditIssuanceMode) {
        this.storeCreditIssuanceMode = storeCreditIssuanceMode;
    }

    public OrderDetails getPositionParentDetails() {
        return positionParentDetails;
    }

    public void setPositionParentDetails(OrderDetails positionParentDetails) {
        this.positionParentDetails = positionParentDetails;
    }

    /**
     * Zero when the first setTaxAmount call has not happened yet.
     */
    public BigDecimal getTaxAmountOriginal() {
        if (taxAmountOriginal == null)
            taxAmountOriginal = BigDecimal.ZERO;
        return taxAmountOriginal;
    }

    public void setTaxAmountOriginal(BigDecimal taxAmountOriginal) {
        this.taxAmountOriginal = taxAmountOriginal;
    }

    public BigDecimal getOrderSubTotalOriginal() {
        if (orderSubTotalOriginal == null)
            orderSubTotalOriginal = BigDecimal.ZERO;
        return orderSubTotalOriginal;
    }

    public void setOrderSubTotalOriginal(BigDecimal orderSubTotalOriginal) {
        this.orderSubTotalOriginal = orderSubTotalOriginal;
    }

    public BigDecimal getExchangeAmount() {
        if (exchangeAmount == null)
            exchangeAmount = BigDecimal.ZERO;
        return exchangeAmount;
    }

    public void setExchangeAmount(BigDecimal exchangeAmount) {
        this.exchangeAmount = exchangeAmount;
    }

    public BigDecimal getDiscountSum() {
        if (discountSum == null)
            discountSum = BigDecimal.ZERO;
        return discountSum;
    }

    public void setDiscountSum(BigDecimal discountSum) {
        this.discountSum = discountSum;
    }

    public BigDecimal getDiscountSumInclusive() {
        if (discountSumInclusive == null)
            discountSumInclusive = BigDecimal.ZERO;
        return discountSumInclusive;
    }

    public void setDiscountSumInclusive(BigDecimal discountSumInclusive) {
        this.discountSumInclusive = discountSumInclusive;
    }

    public void setPaidAmountWithoutTips(BigDecimal paidAmountWithoutTips) {
        this.paidAmountWithoutTips = paidAmountWithoutTips;
    }

    public void setAmountRemainingToBePaid(BigDecimal amountRemainingToBePaid) {
        this.amountRemainingToBePaid = amountRemainingToBePaid;
    }

    /**
     * Computed once from the paymentDetails field and then cached; it stays cached until
     * clearSumOfTips or clearPreCalculatedPaymentsValues sets it back to null.
     */
    public BigDecimal getSumOfTips() {
        if (sumOfTips == null) {
            sumOfTips = BigDecimal.ZERO;
            for (PaymentDetails paymentInfo : paymentDetails) {
                sumOfTips = sumOfTips.add(paymentInfo.getTipAmount());
            }
        }
        return sumOfTips;
    }

    public void setSumOfTips(BigDecimal sumOfTips) {
        this.sumOfTips = sumOfTips;
    }

    public BigDecimal getStoreCreditIssuanceAmount() {
        if (storeCreditIssuanceAmount == null)
            storeCreditIssuanceAmount = BigDecimal.ZERO;
        return storeCreditIssuanceAmount;
    }

    public void setStoreCreditIssuanceAmount(BigDecimal storeCreditIssuanceAmount) {
        this.storeCreditIssuanceAmount = storeCreditIssuanceAmount;
    }

    public BigDecimal getStoreCreditBalance() {
        if (storeCreditBalance == null)
            storeCreditBalance = BigDecimal.ZERO;
        return storeCreditBalance;
    }

    public void setStoreCreditBalance(BigDecimal storeCreditBalance) {
        this.storeCreditBalance = storeCreditBalance;
    }

    public ArrayList<OrderItem> getOrderTaxesServerOriginal() {
        if (orderTaxesServerOriginal == null)
            orderTaxesServerOriginal = new ArrayList<>();
        return orderTaxesServerOriginal;
    }

    public void setOrderTaxesServerOriginal(ArrayList<OrderItem> orderTaxesServerOriginal) {
        this.orderTaxesServerOriginal = orderTaxesServerOriginal;
    }

    public ArrayList<OrderItem> getSelectedOrderItems() {
        if (selectedOrderItems == null)
            selectedOrderItems = new ArrayList<>();
        return selectedOrderItems;
    }

    public void setSelectedOrderItems(ArrayList<OrderItem> selectedOrderItems) {
        this.selectedOrderItems = selectedOrderItems;
    }

    public HashMap getOrderItemsCanBundle() {
        return orderItemsCanBundle;
    }

    public void setOrderItemsCanBundle(HashMap orderItemsCanBundle) {
        this.orderItemsCanBundle = orderItemsCanBundle;
    }

    public HashMap getOrderItemsCanSingularlyBundle() {
        return orderItemsCanSingularlyBundle;
    }

    public void setOrderItemsCanSingularlyBundle(HashMap orderItemsCanSingularlyBundle) {
        this.orderItemsCanSingularlyBundle = orderItemsCanSingularlyBundle;
    }

    public SortOrderItemsBy getSortOrderItemsBy() {
        return sortOrderItemsBy;
    }

    public void setSortOrderItemsBy(SortOrderItemsBy sortOrderItemsBy) {
        this.sortOrderItemsBy = sortOrderItemsBy;
    }

    public boolean isMerged() {
        return isMerged;
    }

    public void setMerged(boolean merged) {
        isMerged = merged;
    }

    public Integer getPayPosition() {
        return payPosition;
    }

    public void setPayPosition(Integer payPosition) {
        this.payPosition = payPosition;
    }

    /**
     * Read throughout the calculation; change it through setOrderMode so line quantities follow
     * the mode.
     */
    public OrderMode getOrderMode() {
        return orderMode;
    }

    /**
     * Exchange and Return force sorting by Item. Unless this is a refunded-order copy, each line's
     * quantity is then swapped: Refund mode restores quantityOriginal and every other mode
     * restores quantityBeforeRefund.
     */
    public void setOrderMode(OrderMode orderMode) {
        this.orderMode = orderMode;
        if (orderMode == OrderMode.Exchange || orderMode == OrderMode.Return) {
            sortOrderItemsBy = SortOrderItemsBy.Item;
        }

        if (!(this instanceof RefundedOrderDetails)) {
            for (OrderItem orderItem : getOrderItems()) {
                orderItem.setQuantity(orderMode == OrderMode.Refund ? orderItem.getQuantityOriginal() : orderItem.getQuantityBeforeRefund());
            }
        }
    }

    /**
     * In Refund and Return mode, turns each non-deleted service charge into an order line so it
     * can be selected, saving the current gratuity in originalTotalGratuity and rebuilding
     * totalGratuity from the charge amounts. A GRATUITY line already present means this ran
     * before, so nothing is added twice; refunded-order copies skip that check.
     */
    public void addServiceChargeItems() {
        boolean areItemsAdded = false;
        if (!(this instanceof RefundedOrderDetails)) {
            for (OrderItem orderItem : this.getOrderItems()) {
                if (orderItem.getOrderItemType().equals("GRATUITY")) {
                    areItemsAdded = true;
                    break;
                }
            }
        }

        if (!areItemsAdded && (orderMode == OrderMode.Refund || orderMode == OrderMode.Return)) {
            originalTotalGratuity = totalGratuity;
            totalGratuity = BigDecimal.ZERO;
            for (ServiceChargeOrderItem item : this.serviceCharges) {
                if (!item.isDeleted()) {
                    // The line's price is set from the charge amount so it shows and refunds that
                    // value.
                    item.setPrice(item.getAmount());
                    orderItems.add(item);
                    totalGratuity = totalGratuity.add(item.getAmount());
                }
            }
        }
    }

    public OrderMeta getMeta() {
        return meta;
    }

    public void setMeta(OrderMeta meta) {
        this.meta = meta;
    }

    /**
     * Created lazily; createOrderPaymentItems replaces it with a freshly built list.
     */
    public ArrayList<OrderItem> getOrderPaymentItems() {
        if (orderPaymentItems == null)
            orderPaymentItems = new ArrayList<>();
        return orderPaymentItems;
    }

    /**
     * Applies defaults for a new order: the current employee as owner when one is signed in, no
     * order-level discount, the default order type and its tax type, and empty deletion tracking.
     * Marking it dirty also bumps the change counter and modification time.
     */
    public void setDefault() {
        talnorio talnorioInstance = talnorio.getInstance();
        Employee emp = talnorioInstance.getAppComponent().getCurrentEmployee();
        if (emp != null) {
            setOwnedBy(emp.getId());
            setOwnerName(emp.getFirstNameLastInitial());
        }

        discountId = 0L;
        orderDiscounts = new ArrayList<>();
        setDirtyFlag(true);
        orderTypeId = talnorioInstance.getOrderManager().getDefaultOrderType().getId();
        orderTypeTax = talnorioInstance.getOrderManager().getDefaultOrderType().getTaxType();
        deletedItems.clear();

        deletedDiscountIds.clear();
    }

    /**
     * Built over this order on first access and reused afterwards; methods that split or add lines
     * call sortItems or insertItemToGroup to keep it in step.
     */
    public OrderItemGroups getOrderItemGroups() {
        if (orderItemGroups == null)
            orderItemGroups = new OrderItemGroups(this);
        return orderItemGroups;
    }

    /**
     * Clears the selection flag on every line; lines already unselected are left untouched.
     */
    public void resetSelected() {
        for (OrderItem item : getOrderItems()) {
            if (item.isSelected())
                item.setSelected(false);
        }
    }

    /**
     * True only while no request is in flight and the number is null or the -2 sentinel; a -1
     * order or one with a fetched number never asks again.
     */
    public boolean shouldSetOrderNumber() {
        return (
                (!hasRequestedOrderNumber) &&
                        (this.orderNumber == null || this.orderNumber == -2)
        );
    }

    /**
     * Requests a ticket number only for non-empty orders of merchants using sequential numbers.
     * The in-flight flag is set before the call and cleared on failure or an empty reply, so a
     * later call can retry; on success it stays set, the ticket modulo 100 is stored (ticket 1234
     * gives 34) and the order is marked dirty without bumping the change counter.
     */
    public void updateSequentialOrderNumber(WeakReference<GetSequentialNumberCallback> callback) {
        if (getOrderItems().size() > 0 &&
                talnorio.getInstance().getAppComponent().getMerchantData().isAddSequentialOrderNumber() &&
                shouldSetOrderNumber()) {
            hasRequestedOrderNumber = true;
            generateTicketNumberCallback =
                    new Callback<TicketResponse>() {
                        @Override
                        public void onResponse(Call<TicketResponse> call, Response<TicketResponse> response) {
                            TicketResponse body = response.body();
                            if (body != null && body.getTicket() != null) {
                                orderNumber = body.getTicket().intValue() % 100;
                                dirtyFlag = true;

                                // The caller's listener is held only weakly, so once it has been
                                // collected the number is still stored but no one is told.
                                if (callback != null && callback.get() != null) {
                                    callback.get().onComplete(getId());
                                }
                            } else {
                                hasRequestedOrderNumber = false;
                            }
                        }

                        @Override
                        public void onFailure(Call<TicketResponse> call, Throwable t) {
                            hasRequestedOrderNumber = false;
                        }
                    };
            // The callback is stored in the transient field, so it is not serialized with the
            // order.
            OrderService.getReceiptSettings(generateTicketNumberCallback);
        }
    }

    /**
     * Returns null for the -1 and -2 sentinels and for any value outside 0..99.
     */
    public Integer getNormalizedOrderNumber() {
        return orderNumber != null && orderNumber >= 0 && orderNumber <= 99 ? orderNumber : null;
    }

    /**
     * Example: code AB12 with order number 7 gives AB12-7; with -1 or -2 it stays AB12.
     */
    public String getOrderCode() {
        String code = getTransactionCode();
        if (getNormalizedOrderNumber() != null) {
            code += "-" + getNormalizedOrderNumber().toString();
        }
        return code;
    }

    public String getOrderTypeDisplay() {
        return OrderType.displayName(orderType);
    }

    /**
     * With an order type id, dine-in means that type's tax type equals 0, and the id must resolve
     * to a known type; without an id the type string is compared with tostay.
     */
    public boolean isDineIn() {
        if (orderTypeId != null) {
            return talnorio.getInstance().getOrderManager().getOrderTypeById(orderTypeId).getTaxType().intValue() == 0;
        } else {
            return getOrderType().equals("tostay");
        }
    }

    /**
     * Resolves the type by id or by name and writes the resolved id back, so an order known only
     * by type name gains its id here.
     */
    public OrderType getOrderTypeObject() {
        OrderType orderType = talnorio.getInstance().getOrderManager().resolveOrderType(orderTypeId, this.orderType);
        orderTypeId = orderType.getId();
        return orderType;
    }

    /**
     * Returns 0 when no line has a course number.
     */
    public Integer getLargestCourseNo() {
        int max = 0;
        for (OrderItem orderItem : orderItems) {
            if (orderItem.getCourseNo() != null) {
                max = Math.max(max, orderItem.getCourseNo());
            }
        }
        return max;
    }

    /**
     * True only in the NA region when meta holds an inclusive subtotal.
     */
    public boolean usePreTaxSubTotal() {
        return AppData.getRegion() == AppData.Region.NA && getMeta() != null && getMeta().getSubtotal() != null;
    }

    /**
     * Example: total without tips 50.00, paid 60.00 of which 15.00 is tips, and no exchange give
     * 50.00 - 45.00 - 0 = 5.00, rounded HALF_UP to two places.
     */
    public BigDecimal getAmountRemainingToBePaid() {
        return getOrderAmountWithoutTips().subtract(getPaidAmountWithoutTips()).subtract(getExchangeAmount()).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * Tips are part of paidAmount, so they are taken out before comparing with the tip-free total.
     */
    public BigDecimal getPaidAmountWithoutTips() {
        return getPaidAmount().subtract(getTipsAmount());
    }

    /**
     * The getters turn null names into empty strings first, so the fields read below are never
     * null; trimming removes the leading space when only a last name exists.
     */
    public String getCustomerFullName() {
        String fullName = "";

        if (getCustomerFirstName().length() > 0) {
            fullName += customerFirstName;
        }
        if (getCustomerLastName().length() > 0) {
            fullName += " " + customerLastName;
        }
        fullName = fullName.trim();

        return fullName;
    }

    /**
     * Prefers a positive owner id, then a positive creator id, then the signed-in employee, and
     * returns -1 when none exists.
     */
    public Long getHostId() {
        if (ownedBy != null && ownedBy > 0) {
            return ownedBy;
        } else if (createdBy != null && createdBy > 0) {
            return createdBy;
        } else {
            Employee emp = talnorio.getInstance().getAppComponent().getCurrentEmployee();
            if (emp != null)
                return emp.getId();
            else
                return -1L;
        }
    }

    /**
     * Prefers the owner name, then the creator name, then the signed-in employee as first name
     * plus last name and a period; with only a last name the result starts with a space.
     */
    public String getHostName() {
        String name = getOwnerName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        name = getCreatedUserName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        Employee emp = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (emp == null) {
            return "";
        } else {
            String first = emp.getUserFirstName(), last = emp.getUserLastName();
            name = "";
            if (!TextUtils.isEmpty(first))
                name = first;
            if (!TextUtils.isEmpty(last))
                name = name + " " + last + ".";
        }

        return name;
    }

    public boolean isDirty() {
        return this.dirtyFlag;
    }

    /**
     * Only setting the flag bumps the counter and timestamp; clearing it leaves both unchanged.
     */
    public void setDirtyFlag(boolean flag) {
        this.dirtyFlag = flag;
        if (flag) {
            setChangeNumClient(getChangeNumClient() + 1L);
            setModifiedOnClient(DateFormats.nowInSeconds());
        }
    }

    /**
     * A null status means the order has not been saved with a status yet.
     */
    public boolean isNew() {
        return orderStatus == null;
    }

    /**
     * The isNew check comes first, so the equals calls never run on a null status.
     */
    public boolean isOpen() {
        if (isNew() ||
                orderStatus.equals(ORDER_STATUS_OPEN) ||
                orderStatus.equals(ORDER_STATUS_NEW) ||
                orderStatus.equals(ORDER_STATUS_PARTIAL_PAID) ||
                orderStatus.equals(ORDER_STATUS_PRE_AUTHORIZED) ||
                orderStatus.equals(ORDER_STATUS_ONLINE_PAID) ||
                orderStatus.equals(ORDER_STATUS_ONLINE_PARTIAL_PAID)
                ) return true;

        return false;
    }

    /**
     * Unlike isOpen, NEW and both ONLINE statuses count as not open here; calculateOrder uses this
     * to choose the stored tips.
     */
    public boolean isOpenNotOnlinePaid() {
        return isNew() ||
                orderStatus.equals(ORDER_STATUS_OPEN) ||
                orderStatus.equals(ORDER_STATUS_PARTIAL_PAID) ||
                orderStatus.equals(ORDER_STATUS_PRE_AUTHORIZED);
    }

    /**
     * Fully paid when payments reach or exceed the total, or when the total is zero: 20.00 owed
     * with 20.00 paid counts, and so does any order totalling 0.
     */
    public boolean isOrderFullyPaid() {
        return BigDecimalKt.isNotPositive(getOrderAmount().subtract(getPaidAmount())) ||
                BigDecimalKt.isZero(getOrderAmount());
    }

    /**
     * Lines are numbered 0..n-1 in list order, and addons and sub-items from 0 within their
     * parent; updateSavedOrder later sorts lines back by these numbers.
     */
    public void enumerateSequences() {
        ArrayList<OrderItem> items = getOrderItems();
        for (int i = 0; i < items.size(); i++) {
            OrderItem item = items.get(i);
            item.setSequence((long) i);

            for (int j = 0; j < item.getAddOns().size(); j++) {
                OrderItem addon = item.getAddOns().get(j);
                addon.setSequence((long) j);
            }

            for (int j = 0; j < item.getSubItems().size(); j++) {
                OrderItem subItem = item.getSubItems().get(j);
                subItem.setSequence((long) j);
            }
        }
    }

    /**
     * A line counts as sent only when its discount id is 0, it is not a loyalty line, it is not a
     * gift card and everything was sent to the kitchen; the total counts every line that is not a
     * gift card.
     */
    public OrderSendStatus getOrderSendStatus() {
        int totalItemsCount = 0;
        int sentItemsCount = 0;
        OrderSendStatus status = OrderSendStatus.None;
        for (OrderItem item : getOrderItems()) {
            if ((item.getDiscountId() == 0) &&
                    !item.isLoyaltyItem() &&
                    item.isSentAllToKitchen() &&
                    item.getProductType() != RegisterItem.Type.GiftCard) {
                sentItemsCount++;
            }
            if (item.getProductType() != RegisterItem.Type.GiftCard) {
                totalItemsCount++;
            }
        }

        if (sentItemsCount > 0) {
            status = sentItemsCount == totalItemsCount ? OrderSendStatus.All : OrderSendStatus.Partial;
        }

        return status;
    }

    /**
     * Compares against ONLINE only; a null category would fail here, and the constructor sets
     * REGULAR to avoid that.
     */
    public boolean isOnlineOrder() {
        return getOrderCategory().equals(OrderDetails.ORDER_SOURCE_ONLINE);
    }

    public boolean isCurbsideOrder() {
        return getOrderType().equals("curbside");
    }



    /**
     * Same cache as getSumOfTips, but reads payments through the null-safe getter.
     */
    public BigDecimal sumOfTips() {
        if (sumOfTips == null) {
            BigDecimal sumOfTipsTemp = BigDecimal.ZERO;
            for (PaymentDetails paymentInfo : this.getPaymentDetails()) {
                sumOfTipsTemp = sumOfTipsTemp.add(paymentInfo.getTipAmount());
            }
            sumOfTips = sumOfTipsTemp;
        }
        return sumOfTips;
    }

    /**
     * Forces the next tip sum to be recomputed from the current payments.
     */
    public void clearSumOfTips() {
        sumOfTips = null;
    }

    /**
     * With an inclusive subtotal in meta it uses that subtotal minus meta's inclusive discount;
     * otherwise the stored subtotal minus discountSum. Both round HALF_UP to two places.
     */
    public BigDecimal getOrderSubTotalMinusDiscounts() {

        BigDecimal orderSubTotalMinusDiscounts = BigDecimal.ZERO;

        if (meta.getSubtotal() != null) {
            orderSubTotalMinusDiscounts =
                    getMeta().getSubtotal()
                            .subtract(
                                    meta.getDiscountAmountInclusive()
                            ).setScale(2, RoundingMode.HALF_UP)
            ;

        } else {
            orderSubTotalMinusDiscounts =
                    getOrderSubTotal()
                            .subtract(
                                    getDiscountSum()
                            )
                            .setScale(2, RoundingMode.HALF_UP);
        }

        return orderSubTotalMinusDiscounts;
    }

    /**
     * True as soon as one payment's channel equals ONLINE; payments without a channel are ignored.
     */
    public boolean isPaidOnline() {
        boolean paidOnline = false;
        for (PaymentDetails paymentInfo : this.getPaymentDetails()) {
            if (paymentInfo.getPaymentChannel() != null) {
                if(paymentInfo.getPaymentChannel().equals("ONLINE")){
                    paidOnline = true;
                    break;
                }
            }
        }

        return paidOnline;
    }

    public void clearPreCalculatedPaymentsValues() {
        sumOfTips = null;
    }

    public boolean isAllowDuplicateTableNo() {
        return allowDuplicateTableNo;
    }

    public void setAllowDuplicateTableNo(boolean allowDuplicateTableNo) {
        this.allowDuplicateTableNo = allowDuplicateTableNo;
    }

    /**
     * Clears the customer object and each copied field, removes the loyalty discount, and marks
     * the order dirty so the change is counted.
     */
    public void removeCustomer() {
        setCustomer(null);
        setCustomerId(0L);
        setCustomerFirstName(null);
        setCustomerLastName(null);
        setCustomerEmail(null);

        removeLoyaltyItem();
        setDirtyFlag(true);
    }

    /**
     * At most one loyalty discount line may exist; any discount line in the loyalty category
     * blocks another.
     */
    public boolean canAddLoyaltyItem() {
        boolean can = true;
        for (OrderItem orderItem : getOrderDiscounts()) {
            if (Objects.equals(orderItem.getDiscountCategory(), MenuCategory.LOYALTY_CATEGORY_ID)) {
                can = false;
                break;
            }
        }

        return can;
    }

    /**
     * getCustomer must not be null. Adds a discount line in the loyalty category with amount zero
     * when the customer can redeem the reward and no loyalty line exists; its amount is summed
     * during calculateOrder. Returns whether the line was added.
     */
    public boolean addLoyaltyItem(LoyaltyReward loyaltyReward) {
        boolean result = getCustomer().canRedeemLoyaltyReward(loyaltyReward) && canAddLoyaltyItem();

        if (result) {
            OrderItem item = new OrderItem();
            item.setOrderItemType("DISCOUNT");
            item.setDiscountId(loyaltyReward.getDiscountId());
            item.setDiscountCategory(MenuCategory.LOYALTY_CATEGORY_ID);
            item.setDiscountName(loyaltyReward.getName());
            item.setDiscountType(loyaltyReward.getRedemptionType());
            item.setDiscountValue(loyaltyReward.getRedemptionValue());
            item.setDiscountAmount(BigDecimal.ZERO);

            getOrderDiscounts().add(item);
        }

        return result;
    }

    /**
     * Collects matches first and removes them afterwards, since removing while iterating the same
     * list would throw.
     */
    private void removeLoyaltyItem() {
        ArrayList<OrderItem> loyaltyOrderItemList = new ArrayList<>();

        for (OrderItem discountItem : getOrderDiscounts()) {
            if (Objects.equals(discountItem.getDiscountCategory(), MenuCategory.LOYALTY_CATEGORY_ID)) {
                loyaltyOrderItemList.add(discountItem);
            }
        }

        if (loyaltyOrderItemList.size() > 0) {
            getOrderDiscounts().removeAll(loyaltyOrderItemList);
        }
    }

    /**
     * If several discount lines share the id, the last one decides the name; a missing or empty
     * name falls back to the menu discount's name, and an unknown id gives an empty string.
     */
    public String getDiscountNameById(Long discountId) {
        String discountName = "";
        if (discountId != null) {
            for (int i = 0; i < getOrderDiscounts().size(); i++) {
                OrderItem discountItem = getOrderDiscounts().get(i);
                if (discountId.equals(discountItem.getDiscountId())) {
                    if (discountItem.getDiscountName() != null
                            && discountItem.getDiscountName().length() > 0) {
                        discountName = discountItem.getDiscountName();
                    } else {
                        Discount d = (Discount) talnorio.getInstance().getMenuRegistry().getDiscountsById().get(discountItem.getDiscountId());
                        if (d != null) {
                            discountName = d.getName();
                        }
                    }
                }
            }
        }
        return discountName;
    }

    /**
     * Pre-auth payments are searched before regular ones; every payment must have a non-null id,
     * since equals is called on it.
     */
    public PaymentDetails getPaymentDetailsById(Long paymentId) {
        for (PaymentDetails preAuth : getPreAuthPayments()) {
            if (preAuth.getId().equals(paymentId)) {
                return preAuth;
            }
        }

        for (PaymentDetails paymentInfo : getPaymentDetails()) {
            if (paymentInfo.getId().equals(paymentId)) {
                return paymentInfo;
            }
        }

        return null;
    }


    /**
     * Matches by identity, not equals, so an equal but distinct line is not found.
     */
    public boolean containsInSelectedOrderItems(OrderItem el) {
        if (selectedOrderItems != null) {
            for (OrderItem item: selectedOrderItems) {
                if (item == el) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null type matches all payments. Cash-back payments are left out of the result; instead
     * each one is subtracted into its parent's cashBackAmount, which is reset to zero first, so a
     * parent with cash-back children of 5.00 and 2.00 ends with -7.00. This changes the payments
     * it returns.
     */
    public ArrayList<PaymentDetails> getPaymentDetailsOfType(String paymentType) {
        ArrayList<PaymentDetails> detailsList = new ArrayList<>();
        for (PaymentDetails paymentInfo : getPaymentDetails()) {
            if ((paymentType == null || paymentInfo.getPaymentType().equals(paymentType)) && !paymentInfo.isCashBackPayment()) {
                paymentInfo.setCashBackAmount(BigDecimal.ZERO);
                for (PaymentDetails otherPaymentInfo : getPaymentDetails()) {
                    if (otherPaymentInfo.isCashBackPayment() && otherPaymentInfo.getParentPaymentInfoId().equals(paymentInfo.getId())) {
                        paymentInfo.setCashBackAmount(paymentInfo.getCashBackAmount().subtract(otherPaymentInfo.getPaymentAmount()));
                    }
                }
                detailsList.add(paymentInfo);
            }
        }
        return detailsList;
    }

    /**
     * Keeps only payments whose refundable amount is positive, after the cash-back amounts were
     * refreshed by getPaymentDetailsOfType.
     */
    public ArrayList<PaymentDetails> getRefundablePaymentDetailsOfType(String paymentType) {
        ArrayList<PaymentDetails> detailsList = getPaymentDetailsOfType(paymentType);
        ArrayList<PaymentDetails> refundableDetailsList = new ArrayList<>();
        for (int i = 0 ; i < detailsList.size(); i++) {
            PaymentDetails details = detailsList.get(i);
            if (BigDecimalKt.isPositive(details.refundablePaymentAmount())) {
                refundableDetailsList.add(details);
            }
        }
        return refundableDetailsList;
    }

    /**
     * Keeps only payments whose cancellable amount is above zero, after the same cash-back
     * refresh.
     */
    public ArrayList getCancellablePaymentDetailsOfType(String paymentType) {
        ArrayList<PaymentDetails> detailsList = getPaymentDetailsOfType(paymentType);
        ArrayList<PaymentDetails> cancellableDetailsList = new ArrayList<>();
        for (int i = 0 ; i < detailsList.size(); i++) {
            PaymentDetails details = detailsList.get(i);
            if (details.cancellablePaymentAmount().compareTo(BigDecimal.ZERO) > 0) {
                cancellableDetailsList.add(details);
            }
        }
        return cancellableDetailsList;
    }

    public void addDiscountItem(OrderItem item) {
        int insertIndex = 0;
        if (item.getDiscountType().equals("BP") || item.getDiscountType().equals("BC")) {
            for (int i = 0; i < getOrderDiscounts().size(); i++) {
                OrderItem discountItem = getOrderDiscounts().get(i);
                if (discountItem.getDiscountType().equals("BP") || discountItem.getDiscountType().equals("BC")) {
                    insertIndex = i + 1;
                }
            }
            getOrderDiscounts().add(insertIndex, item);
        }

        // Recomputed after any BP or BC insert, so the index already counts the line just added;
        // for BP and BC the switch below then adds nothing.
        for (int i = 0; i < getOrderDiscounts().size(); i++) {
            OrderItem discountItem = getOrderDiscounts().get(i);
            if (discountItem.getDiscountType().equals("BP") || discountItem.getDiscountType().equals("BC") || discountItem.getDiscountType().equals("F")) {
                insertIndex = i + 1;
            }
        }
        switch (item.getDiscountType()) {
            case "P":
                getOrderDiscounts().add(item);
                break;
            case "C":
            case "I":
            case "F":
                getOrderDiscounts().add(insertIndex, item);
                break;
            default:
                break;
        }
    }

    /**
     * A discount counts as applied when the user deleted it or a discount line already carries its
     * id.
     */
    public boolean alreadyAppliedDiscount(Discount discount) {
        boolean result = false;
        if (getDeletedDiscountIds().contains(discount.getId())) {
            result = true;
        } else {
            for (OrderItem discountItem : getOrderDiscounts()) {
                if (discountItem.getDiscountId().equals(discount.getId())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Zeroes the summed amounts on every discount line so sumDiscountsForItem can add them up
     * again from scratch.
     */
    public void resetOrderDiscountsAmt() {
        for (OrderItem discountItem : getOrderDiscounts()) {
            discountItem.setDiscountAmount(BigDecimal.ZERO);
            discountItem.getMeta().setDiscountAmountInclusive(BigDecimal.ZERO);
        }
    }

    /**
     * Set to true once automatic discounts have been evaluated for an open order with lines; the
     * constructor sets it to false.
     */
    private boolean automaticDiscountsApplied = false;

    /**
     * Only for open orders with lines. Adds each menu discount that fits the channel, is
     * automatic, is not already present or user-deleted, has start hour, end hour and day of week
     * set, and is active now. Then all discount lines are numbered 1..n; sumDiscountsForItem
     * matches per-item entries to these lines by that number.
     */
    public void addAutomaticDiscounts() {
        if (isOpen() && getOrderItems().size() > 0) {
            Date todayLocal = new Date();

            ArrayList<Discount> autoDiscounts = talnorio.getInstance().getMenuRegistry().getMenu().getDiscounts();
            for (Discount discount : autoDiscounts) {
                if (canApplyDiscountToChannel(discount)
                        && !alreadyAppliedDiscount(discount)
                        && discount.isAutomatic()
                        && discount.getStartHour() != null && discount.getEndHour() != null && discount.getDayOfWeek() != null
                        && discount.isActiveWithDate(todayLocal)) {
                    addDiscountItem(OrderItem.orderItemWithDiscount(discount));
                }
            }

            for (int i = 0; i < getOrderDiscounts().size(); i++) {
                OrderItem orderItem = getOrderDiscounts().get(i);
                orderItem.setSequence((long) (i + 1));
            }
            automaticDiscountsApplied = true;
        }
    }

    /**
     * Starts each line and addon over: per-item discount entries are cleared and the discount
     * amount goes back to the custom amount from the server, so the discount passes that follow
     * add on top of it. In inclusive mode the inclusive amount goes back to meta's custom
     * discount, or zero.
     */
    public void applyCustomDiscounts() {
        for (OrderItem item : getOrderItems()) {
            for (OrderItem itemAndAddon : item.itemAndAddons()) {
                itemAndAddon.setOrderDetailDiscounts(new ArrayList<>());
                itemAndAddon.setDiscountAmount(itemAndAddon.getCustomDiscountAmtServer());
                if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder())
                    itemAndAddon.getMeta().setDiscountAmountInclusive(itemAndAddon.getMeta().getCustomDiscount() != null ? itemAndAddon.getMeta().getCustomDiscount() : BigDecimal.ZERO);
            }
        }
    }

    /**
     * Lines with a custom discount, weighable products and custom items are left out; the rest
     * qualify when they can be a purchase item or when the discount applies to them. The result is
     * sorted for the BOGO search.
     */
    private void filterOrderItemsForBogo(Discount discount) {
        setOrderItemsForBogo(new ArrayList<>());

        for (int i = 0; i < getOrderItems().size(); i++) {
            OrderItem orderItem = getOrderItems().get(i);
            boolean discarded =
                    BigDecimalKt.isPositive(orderItem.getDiscountCustomAmt()) ||
                            BigDecimalKt.isPositive(orderItem.getCustomDiscountAmtServer()) ||
                            ((orderItem.getProduct() != null && orderItem.getProduct().isWeighable()) ||
                                    orderItem.isCustomItem());

            discarded = discarded ||
                    !(orderItem.eligibleAsPurchaseItemOfDiscount(discount) ||
                            talnorio.getInstance().getMenuRegistry().isDiscountApplicable(discount, orderItem));

            if (!discarded) {
                getOrderItemsForBogo().add(orderItem);
            }
        }

        sortOrderItemsForBogo();
    }

    /**
     * Most expensive first by price with addons, then larger quantity first, then older lines
     * first by creation time.
     */
    private void sortOrderItemsForBogo() {
        Collections.sort(getOrderItemsForBogo(), (orderItemA, orderItemB) -> {
            int ret = orderItemB.getPriceWithAddons().compareTo(orderItemA.getPriceWithAddons());
            if (ret == 0) {
                ret = orderItemB.getQuantity().compareTo(orderItemA.getQuantity());
                if (ret == 0) {
                    ret = orderItemA.getCreatedOnClient().compareTo(orderItemB.getCreatedOnClient());
                }
            }
            return ret;
        });
    }

    /**
     * Among lines not yet in a BOGO it needs a redemption candidate, a purchase candidate and
     * purchase quantities summing to at least the required quantity. Example: buy-2 with purchase
     * lines of 1 and 1 passes; a single purchase line of 1 fails.
     */
    public boolean canApplyBogoDiscount(Discount discount) {
        BigDecimal purchaseQuantity = BigDecimal.ZERO;
        boolean hasRedemptionQuantity = false;
        boolean hasPurchaseQuantity = false;

        for (int i = 0; i < getOrderItemsForBogo().size(); i++) {
            OrderItem orderItem = getOrderItemsForBogo().get(i);

            if (orderItem.getMeta().getBogoId() != null) {
                continue;
            }

            if (talnorio.getInstance().getMenuRegistry().isDiscountApplicable(discount, orderItem)) {
                hasRedemptionQuantity = true;
            }
            if (orderItem.eligibleAsPurchaseItemOfDiscount(discount)) {
                purchaseQuantity = purchaseQuantity.add(orderItem.getQuantity());
                hasPurchaseQuantity = true;
            }

        }

        return hasRedemptionQuantity &&
                hasPurchaseQuantity &&
                purchaseQuantity.compareTo(new BigDecimal(discount.getPurchaseQty())) >= 0;
    }

    /**
     * Clears BOGO tags and quantities on every line so findBogoDiscounts can assign them again.
     */
    private void resetBogoMeta() {
        for (OrderItem orderItem : getOrderItems()) {
            orderItem.getMeta().setBogoId(null);
            orderItem.getMeta().setBogoRedemptionQuantity(null);
            orderItem.getMeta().setBogoPurchaseQuantity(null);
        }
    }

    /**
     * Adds purchase quantities in list order: when the sum equals the requirement the next index
     * is returned, when it overshoots the current index. Example: buy-2 over quantities 1, 1, 1
     * gives 2; over 3, 1 gives 0. Returns 0 when the requirement is never met.
     */
    private int getMinRedemptionItemIndexOfDiscountInList(Discount discount, ArrayList<OrderItem > list) {
        BigDecimal totalPurchaseQuantity = BigDecimal.ZERO;
        int minRedemptionItemIndex = 0;

        for (int i = 0; i < list.size(); i++) {
            OrderItem orderItem = list.get(i);

            if (orderItem.getMeta().getBogoId() != null) {
                continue;
            }

            if (orderItem.eligibleAsPurchaseItemOfDiscount(discount)) {
                totalPurchaseQuantity = totalPurchaseQuantity.add(orderItem.getQuantity());
            }

            if (totalPurchaseQuantity.compareTo(new BigDecimal(discount.getPurchaseQty())) == 0) {
                minRedemptionItemIndex = i + 1;
                break;
            } else if (totalPurchaseQuantity.compareTo(new BigDecimal(discount.getPurchaseQty())) > 0) {
                minRedemptionItemIndex = i;
                break;
            }
        }

        return minRedemptionItemIndex;
    }

    /**
     * Tags the chosen purchase lines and the redemption line with the discount id. When the last
     * purchase line only gives part of its quantity, that part is split into a new cloned line and
     * only the clone is tagged; a redemption line above one unit has one unit split off the same
     * way. Returns true when any split added lines, so callers re-sort.
     */
    private boolean markPurchaseItemsRedemptionItemLastPurchaseItemQtyOfDiscount(ArrayList<OrderItem> purchaseItems, OrderItem redemptionItem, BigDecimal lastPurchaseItemQty, Discount discount) {
        boolean result = false;

        for (OrderItem item : purchaseItems) {
            // lastPurchaseItemQty is non-null only when the last purchase line overshot the
            // requirement; the remainder left on that line stays free for later rounds.
            if (lastPurchaseItemQty != null && item == purchaseItems.get(purchaseItems.size() - 1)) {
                OrderItem cloned = item.clonedOrderItem();
                getOrderItems().add(cloned);
                cloned.getMeta().setBogoPurchaseQuantity(lastPurchaseItemQty);
                cloned.getMeta().setBogoId(discount.getId());

                Logger.debug(
                        "split purchase item " + item.getName() + "(" + item.getId() + ") "
                                + lastPurchaseItemQty + " of " + item.getQuantity()
                                + " to " + cloned.getId()
                );

                item.splitNewQuantityToNewOrderItem(lastPurchaseItemQty, cloned);

                result = true;
            } else {
                item.getMeta().setBogoId(discount.getId());
                item.getMeta().setBogoPurchaseQuantity(item.getQuantity());
            }
        }

        // A redemption line with more than one unit is split so exactly one unit is redeemed.
        if (BigDecimalKt.largerThan(redemptionItem.getQuantity(), BigDecimal.ONE)) {
            OrderItem cloned = redemptionItem.clonedOrderItem();
            getOrderItems().add(cloned);
            cloned.getMeta().setBogoRedemptionQuantity(BigDecimal.ONE);
            cloned.getMeta().setBogoId(discount.getId());

            Logger.debug(
                    "split redemption item " + redemptionItem.getName() + "(" + redemptionItem.getId() + ") "
                            + BigDecimal.ONE + " of " + redemptionItem.getQuantity()
                            + " to " + cloned.getId()
            );

            redemptionItem.splitNewQuantityToNewOrderItem(BigDecimal.ONE, cloned);

            Logger.debug(
                    "found bogo discount items: " + discount.getName() + "(" + discount.getId() + ")"
                            + " with redemption item " + cloned.getName() + "(" + cloned.getId() + ")"
            );

            result = true;
        } else {
            redemptionItem.getMeta().setBogoRedemptionQuantity(BigDecimal.ONE);
            redemptionItem.getMeta().setBogoId(discount.getId());

            Logger.debug(
                    "found bogo discount items: " + discount.getName() + "(" + discount.getId() + ")"
                            + " " + redemptionItem.getName() + " (" + redemptionItem.getId() + ")"
            );
        }

        return result;
    }

    /**
     * Repeats rounds until one round redeems nothing or the per-order maximum is reached. Each
     * round scans untagged lines for a redemption candidate, collects purchase lines in list order
     * until their quantity meets the requirement, tags them, and starts again on a fresh list of
     * untagged lines.
     */
    private void setupBogoDiscount(Discount discount) {
        int numberOfRedemption = 0;
        boolean shouldContinue = true;

        ArrayList<OrderItem> purchaseItems = new ArrayList<>();
        // Only lines without a BOGO tag take part, so lines tagged by an earlier discount are not
        // reused.
        ArrayList<OrderItem> bogoItemsLeft = new ArrayList<>(CollectionUtils.select(getOrderItemsForBogo(), orderItem -> orderItem.getMeta().getBogoId() == null));
        
        while (shouldContinue) {
            int previousNumberOfRedemption = numberOfRedemption;

            for (int orderItemIndex = 0; orderItemIndex < bogoItemsLeft.size(); orderItemIndex++) {
                int minRedemptionItemIndex = getMinRedemptionItemIndexOfDiscountInList(discount, bogoItemsLeft);

                OrderItem redemptionCandidate = bogoItemsLeft.get(orderItemIndex);
                OrderItem redemptionItem = null;

                purchaseItems.clear();

                BigDecimal purchaseQuantity = BigDecimal.ZERO;
                boolean found = false;

                BigDecimal lastPurchaseItemQty = null;

                // A candidate must accept the discount and have at least one unit; if it could
                // also be a purchase item it must sit at or after the first index with enough
                // purchase quantity before it, which in the price-descending list leaves the
                // dearer lines as purchases.
                if (talnorio.getInstance().getMenuRegistry().isDiscountApplicable(
                        discount, redemptionCandidate)
                        && !BigDecimalKt.smallerThan(redemptionCandidate.getQuantity(), BigDecimal.ONE)) {
                    if (!redemptionCandidate.eligibleAsPurchaseItemOfDiscount(discount) ||
                            orderItemIndex >= minRedemptionItemIndex) {
                        redemptionItem = getNearestRedemptionItemAtIndexForDiscountInList(redemptionCandidate, orderItemIndex, discount, bogoItemsLeft);
                    }
                }

                if (redemptionItem != null) {
                    for (int purchaseItemIndex = 0; purchaseItemIndex < bogoItemsLeft.size(); purchaseItemIndex ++) {
                        OrderItem purchaseItemCandidate = bogoItemsLeft.get(purchaseItemIndex);

                        if (purchaseItemCandidate.eligibleAsPurchaseItemOfDiscount(discount)) {
                            BigDecimal item_quantity = purchaseItemCandidate.getQuantity();

                            // The unit to be redeemed is not counted as purchase: for buy-2, a
                            // line of 3 that is also the redemption item contributes 2.
                            if (purchaseItemCandidate == redemptionItem) {
                                item_quantity = item_quantity.subtract(BigDecimal.ONE);
                            }

                            purchaseItems.add(purchaseItemCandidate);
                            purchaseQuantity = purchaseQuantity.add(item_quantity);
                            if (BigDecimalKt.equalTo(purchaseQuantity, new BigDecimal(discount.getPurchaseQty()))) {
                                found = true;
                                break;
                            } else if (BigDecimalKt.largerThan(purchaseQuantity, new BigDecimal(discount.getPurchaseQty()))) {
                                found = true;
                                // On overshoot the last line contributes only what is still
                                // needed. Example: needing 2 with 1 counted, a line of 3 brings
                                // the sum to 4 and gives 3 - (4 - 2) = 1.
                                lastPurchaseItemQty = item_quantity.subtract(purchaseQuantity.subtract(new BigDecimal(discount.getPurchaseQty())));
                                break;
                            }
                        }
                    }
                }

                if (found) {
                    boolean affectOrderItems = markPurchaseItemsRedemptionItemLastPurchaseItemQtyOfDiscount(
                            purchaseItems,
                            redemptionItem,
                            lastPurchaseItemQty,
                            discount);
                    numberOfRedemption++;

                    // Splits added lines, so the BOGO list and the item groups are re-sorted
                    // before the next round.
                    if (affectOrderItems) {
                        sortOrderItemsForBogo();
                        getOrderItemGroups().sortItems();
                    }

                    if (discount.getMaxAllowedPerOrder() != null && discount.getMaxAllowedPerOrder() > 0 &&
                            numberOfRedemption == discount.getMaxAllowedPerOrder()) {
                        shouldContinue = false;
                    } else {
                        // The list is rebuilt from untagged lines because tagging and splitting
                        // changed it.
                        bogoItemsLeft =
                                new ArrayList<>(CollectionUtils.select(getOrderItemsForBogo(), orderItem -> orderItem.getMeta().getBogoId() == null));
                    }

                    // Leaves the scan after one redemption so the next round starts over the
                    // rebuilt list.
                    break;
                }
            }

            if (numberOfRedemption == previousNumberOfRedemption) {
                shouldContinue = false;
            }
        }
    }

    /**
     * A single-unit candidate is used as is. Otherwise it looks further down for an untagged
     * single-unit line with the same price with addons that accepts the discount, so a whole line
     * is redeemed without a split; when none is found it returns the original candidate.
     */
    private OrderItem getNearestRedemptionItemAtIndexForDiscountInList(OrderItem redemptionItem, int index, Discount discount, ArrayList<OrderItem> list) {
        OrderItem result = redemptionItem;
        if (BigDecimalKt.equalTo(result.getQuantity(), BigDecimal.ONE)) {
          return result;
        }

        do {
            index++;
            result = (index < list.size()) ? list.get(index) : redemptionItem;
        }
        while (index < list.size() && (
                    result.getMeta().getBogoId() != null ||
                    !talnorio.getInstance().getMenuRegistry().isDiscountApplicable(discount, result) ||
                    !BigDecimalKt.equalTo(redemptionItem.getPriceWithAddons(), result.getPriceWithAddons()) ||
                    !BigDecimalKt.equalTo(result.getQuantity(), BigDecimal.ONE)
        ));

        return result;
    }

    /**
     * Clears all BOGO tags, then for each live discount line whose discount exists and suits the
     * channel it filters candidates and sets up redemptions; the candidate list is dropped after
     * each discount.
     */
    private void findBogoDiscounts() {
        resetBogoMeta();
        for (OrderItem discountItem: getOrderDiscounts()) {
            if (discountItem.isDeleted()) {
                continue;
            }
            Discount discount = talnorio.getInstance().getMenuRegistry().findDiscountById(discountItem.getDiscountId());
            if (discount == null) {
                continue;
            }
            if (!canApplyDiscountToChannel(discount)) {
                continue;
            }
            if (!discountItem.isBogoDiscount()) {
                // The loop ends at the first discount line that is not BOGO, so only BOGO lines
                // placed before it are handled.
                break;
            }
            filterOrderItemsForBogo(discount);

            if (canApplyBogoDiscount(discount)) {
                setupBogoDiscount(discount);
            }

            orderItemsForBogo = null;
        }
    }

    /**
     * For non-BOGO discounts with a per-order maximum, counts matching lines with a non-zero price
     * in list order and splits the line that crosses the limit so the limit falls on a line
     * boundary. Example: maximum 3 with lines of 2 and 4: the second line hands 3 of its 4 units
     * to splitNewQuantityToNewOrderItem with a clone inserted right after it.
     */
    private void splitItemsForDiscountMaxAllowed() {
        for (OrderItem discountItem: getOrderDiscounts()) {
            Discount discount = talnorio.getInstance().getMenuRegistry().findDiscountById(discountItem.getDiscountId());
            if (discount == null) {
                continue;
            } else if (discount.isBogo()) {
                continue;
            } else if (discount.getMaxAllowedPerOrder() == null || discount.getMaxAllowedPerOrder() == 0L) {
                continue;
            }

            BigDecimal discountCount = BigDecimal.ZERO;
            BigDecimal maxAllowed = BigDecimal.valueOf(discount.getMaxAllowedPerOrder());

            for (int i = 0; i < getOrderItems().size(); i++) {
                OrderItem orderItem = getOrderItems().get(i);

                if (BigDecimalKt.isNotZero(orderItem.getPriceWithAddons()) &&
                        talnorio.getInstance().getMenuRegistry().isDiscountAppliedTo(discountItem, orderItem)) {

                    if (discountCount.compareTo(maxAllowed) >= 0) {
                        break;
                    }

                    if (discountCount.add(orderItem.getQuantity()).compareTo(maxAllowed) > 0) {
                        BigDecimal maxAllowedAmongOrderItemQty = maxAllowed.subtract(discountCount);
                        BigDecimal newQuantity = orderItem.getQuantity().subtract(maxAllowedAmongOrderItemQty);
                        OrderItem cloned = orderItem.clonedOrderItem();
                        // The clone keeps the source's creation time, which the BOGO sort uses as
                        // a tie-breaker.
                        cloned.setCreatedOnClient(orderItem.getCreatedOnClient());

                        Logger.debug(
                                "split item " + orderItem.getName() + "(" + orderItem.getId() + ") "
                                        + newQuantity + " of " + orderItem.getQuantity()
                                        + " to " + cloned.getId() + " because discount " + discount.getId()
                                        + "reaches max allowed " + discount.getMaxAllowedPerOrder()
                        );

                        orderItem.splitNewQuantityToNewOrderItem(newQuantity, cloned);

                        getOrderItems().add(i + 1, cloned);
                        getOrderItemGroups().sortItems();
                        // At most one split per discount per call; the loop stops after it.
                        break;
                    }
                    discountCount = discountCount.add(orderItem.getQuantity());
                }
            }
        }
    }

    /**
     * Runs the discount steps in a fixed order: amounts are reset for open orders or Refund mode,
     * then open orders only add automatic discounts, restore custom amounts, split for per-order
     * limits, assign BOGO and apply each live discount line. Splitting and BOGO tagging must come
     * first because the per-line pass reads those quantities and tags.
     */
    private void calculateDiscounts() {
        if (isOpen() || orderMode == OrderMode.Refund) {
            resetOrderDiscountsAmt();
        }

        if (!isOpen()) return;

        addAutomaticDiscounts();
        applyCustomDiscounts();
        splitItemsForDiscountMaxAllowed();
        findBogoDiscounts();

        for (OrderItem discountItem : getOrderDiscounts()) {
            if (discountItem.isDeleted()) {
                continue;
            }
            // Scratch state is reset per discount line so one order-wide discount's base does not
            // carry into the next.
            entireOrderDiscounts = new ArrayList<>();
            entireOrderDiscountItemsPrice = new ArrayList<>();
            totalBaseAmt = BigDecimal.ZERO;
            totalBaseAmtInclusive = BigDecimal.ZERO;
            numOfItemsAppliedDiscount = BigDecimal.ZERO;
            Discount discount = talnorio.getInstance().getMenuRegistry().findDiscountById(discountItem.getDiscountId());
            calculateDiscountForDiscountItemAndDiscount(discountItem, discount);
            recalculateDiscountForEntireOrderForDiscountItemAndDiscount(discountItem, discount);
        }
    }

    /**
     * Builds one per-item discount entry for each matching line and addon and adds its amount to
     * the line's running discount. Each discount works on the price left after earlier discount
     * lines, so the order of orderDiscounts changes the result. An unknown discount does nothing.
     */
    private void calculateDiscountForDiscountItemAndDiscount(OrderItem discountItem, Discount discount) {
        if (discount == null) {
            return;
        }

        ArrayList<OrderItem> OrderItemList = new ArrayList<>();

        // Bundle-constituent discounts look only at the sub-items of variable bundles that have
        // any.
        if (discount.getApplyToBundleConstituentOnly()) {
            for (OrderItem orderItem : getOrderItems()) {
                if (orderItem.isVariableBundle() && orderItem.getSubItems().size() > 0) {
                    OrderItemList.addAll(orderItem.getSubItems());
                }
            }
        } else {
            // every item except variable bundles; addons are handled together with their item
            OrderItemList = new ArrayList<>(CollectionUtils.select(getOrderItems(), orderItem -> !orderItem.isVariableBundle()));
        }

        for (OrderItem orderItem: OrderItemList) {
            if (!talnorio.getInstance().getMenuRegistry().isDiscountAppliedTo(discountItem, orderItem)) {
                continue;
            }

            // The per-order maximum counts units over matching lines; once reached, the rest get
            // nothing. Bundle-constituent discounts ignore the limit.
            if (!discount.getApplyToBundleConstituentOnly()) {
                if (discount.getMaxAllowedPerOrder() != null && discount.getMaxAllowedPerOrder() > 0 &&
                        numOfItemsAppliedDiscount.intValue() >= discount.getMaxAllowedPerOrder()) {
                    break;
                }
                numOfItemsAppliedDiscount = numOfItemsAppliedDiscount.add(orderItem.getQuantity());
            }

            for (OrderItem orderItemAddon : orderItem.itemAndAddons()) {
                new OrderItem().setOrderItemType("DISCOUNT");
                // Each entry is a clone of the discount line with zeroed amounts and id 0, so it
                // keeps the line's sequence for the later match in sumDiscountsForItem.
                OrderItem orderDetailDiscount = discountItem.clone();
                orderDetailDiscount.setDiscountAmount(BigDecimal.ZERO);
                orderDetailDiscount.getMeta().setDiscountAmountInclusive(BigDecimal.ZERO);
                orderDetailDiscount.setId(0l);

                // Only the order-wide case uses this quantity: open orders take the quantity minus
                // defaults, closed ones the quantity before refund.
                BigDecimal quantityMinusDefault = isOpen() ? orderItemAddon.getQuantityMinusDefault() : orderItemAddon.getQuantityBeforeRefund();

                // Unit price left after the discount lines applied before this one.
                BigDecimal priceMinusDiscount = orderItemAddon.getPrice().subtract(orderItemAddon.getDiscountAmount());
                BigDecimal priceInclusiveMinusDiscount = null;

                if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder())
                    priceInclusiveMinusDiscount = (orderItemAddon.getMeta().getPriceInclusive() != null ? orderItemAddon.getMeta().getPriceInclusive() : BigDecimal.ZERO).subtract(orderItemAddon.getMeta().getDiscountAmountInclusive());

                switch (orderDetailDiscount.getDiscountType()) {
                    case "BP":
                    case "P": {
                        // Percentage: 20 percent on 12.50 left gives 12.50 × 0.20 = 2.50.
                        orderDetailDiscount.setDiscountAmount(priceMinusDiscount.multiply(discountItem.getDiscountValue().scaleByPowerOfTen(-2)));

                        if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder())
                            orderDetailDiscount.getMeta().setDiscountAmountInclusive(priceInclusiveMinusDiscount.multiply(discountItem.getDiscountValue().scaleByPowerOfTen(-2)));
                    }
                    break;
                    case "BC":
                    case "I": {
                        if (!orderItemAddon.isAddonItem()) {
                            // Amount off: the value is divided by the line's total inclusive rate
                            // and capped at the price left; addons get nothing. Example: value
                            // 5.00 and rate 1.25 give 4.00 on 10.00 left, but only 3.00 on 3.00
                            // left.
                            BigDecimal priceMinusDiscountNet = orderDetailDiscount.getDiscountValue().divide(orderItemAddon.getTotalInclusiveRate(), DIVIDE_SCALE, RoundingMode.HALF_UP);
                            priceMinusDiscount = priceMinusDiscount.subtract(priceMinusDiscountNet).compareTo(BigDecimal.ZERO) >= 0 ? priceMinusDiscountNet : priceMinusDiscount;

                            orderDetailDiscount.setDiscountAmount(priceMinusDiscount);

                            if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder()) {
                                // The inclusive amount is the value itself, capped at the
                                // inclusive price left.
                                if (priceInclusiveMinusDiscount.compareTo(orderDetailDiscount.getDiscountValue()) >= 0)
                                    orderDetailDiscount.getMeta().setDiscountAmountInclusive(orderDetailDiscount.getDiscountValue());
                                else
                                    orderDetailDiscount.getMeta().setDiscountAmountInclusive(priceInclusiveMinusDiscount);
                            }
                        }
                    }
                    break;
                    case "F":
                        // fixed price: the discount is the difference between the item price and the fixed price
                        if (!orderItemAddon.isAddonItem()) {
                            // With a rate of 1, a price left of 12.00 and a fixed price of 9.00
                            // give a discount of 3.00; a fixed price above the price left gives 0.
                            BigDecimal fixedPriceDiscount = priceMinusDiscount.subtract(orderDetailDiscount.getDiscountValue().divide(orderItemAddon.getTotalInclusiveRate(), DIVIDE_SCALE, RoundingMode.HALF_UP));
                            if (fixedPriceDiscount.compareTo(BigDecimal.ZERO) < 0) {
                                fixedPriceDiscount = BigDecimal.ZERO;
                            }
                            orderDetailDiscount.setDiscountAmount(fixedPriceDiscount);

                            if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder()) {
                                BigDecimal fixedPriceDiscountInclusive = priceInclusiveMinusDiscount.subtract(orderDetailDiscount.getDiscountValue());
                                if (fixedPriceDiscountInclusive.compareTo(BigDecimal.ZERO) < 0) {
                                    fixedPriceDiscountInclusive = BigDecimal.ZERO;
                                }
                                orderDetailDiscount.getMeta().setDiscountAmountInclusive(fixedPriceDiscountInclusive);
                            }
                        }
                        break;
                    case "C":
                        // Order-wide: only collected here;
                        // recalculateDiscountForEntireOrderForDiscountItemAndDiscount later shares
                        // the value out once every matching line is known.
                        entireOrderDiscounts.add(orderDetailDiscount);
                        entireOrderDiscountItemsPrice.add(orderItemAddon);
                        totalBaseAmt = totalBaseAmt.add((priceMinusDiscount).multiply(quantityMinusDefault));
                        if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder())
                            totalBaseAmtInclusive = totalBaseAmtInclusive.add((priceInclusiveMinusDiscount).multiply(quantityMinusDefault));
                        break;
                    default:
                        break;
                }

                // Every case adds an entry even when it gives zero, so each line keeps one entry
                // per discount line.
                orderItemAddon.getOrderDetailDiscounts().add(orderDetailDiscount);

                orderItemAddon.setDiscountAmount(orderItemAddon.getDiscountAmount().add(orderDetailDiscount.getDiscountAmount()));

                if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder())
                    orderItemAddon.getMeta().setDiscountAmountInclusive(orderItemAddon.getMeta().getDiscountAmountInclusive().add(orderDetailDiscount.getMeta().getDiscountAmountInclusive()));
            }
        }

    }

    /**
     * Spreads an order-wide (C) value over the collected entries by each unit price's share of the
     * summed base, capped at the base. Example: value 10.00, one 30.00 line and one 10.00 line
     * give a base of 40.00 and unit shares of 7.50 and 2.50.
     */
    private void recalculateDiscountForEntireOrderForDiscountItemAndDiscount(
            OrderItem discountItem,
            Discount discount
    ) {
        if (!discountItem.getDiscountType().equals("C")) {
            return;
        }

        BigDecimal totalBaseAmtInclusiveLimit = BigDecimal.ZERO;

        BigDecimal totalBaseAmtLimit;

        // The limit is the smaller of base and value: 10.00 off a 6.00 base becomes 6.00.
        totalBaseAmtLimit = totalBaseAmt.subtract(discountItem.getDiscountValue())
                .compareTo(BigDecimal.ZERO) < 0 ?
                totalBaseAmt : discountItem.getDiscountValue();

        if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder()) {
            totalBaseAmtInclusiveLimit =
                    totalBaseAmtInclusive.compareTo(discountItem.getDiscountValue()) >= 0 ?
                            discountItem.getDiscountValue() : totalBaseAmtInclusive;
        }

        for (int i = 0; i < entireOrderDiscounts.size(); i++) {
            OrderItem entireOrderDiscount = entireOrderDiscounts.get(i);
            OrderItem entireOrderDiscountItemPrice = entireOrderDiscountItemsPrice.get(i);

            if (totalBaseAmt.compareTo(BigDecimal.ZERO) == 0) {
                entireOrderDiscount.setDiscountAmount(BigDecimal.ZERO);
                entireOrderDiscount.getMeta().setDiscountAmountInclusive(BigDecimal.ZERO);
            } else {
                BigDecimal priceMinusDiscount = entireOrderDiscountItemPrice.getPrice().
                        subtract(entireOrderDiscountItemPrice.getDiscountAmount());

                BigDecimal priceInclusiveMinusDiscount;

                // A base that rounds to 0.00 at two places also gives zero, so no division by a
                // near-zero base happens.
                if (BigDecimalKt.isZero(totalBaseAmt.setScale(2, RoundingMode.HALF_UP))) {
                    entireOrderDiscount.setDiscountAmount(BigDecimal.ZERO);
                } else {
                    entireOrderDiscount.setDiscountAmount(
                            priceMinusDiscount.
                                    divide(totalBaseAmt, DIVIDE_SCALE, RoundingMode.HALF_UP).
                                    multiply(totalBaseAmtLimit));
                }

                if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder()) {
                    priceInclusiveMinusDiscount =
                            entireOrderDiscountItemPrice.getMeta().getPriceInclusive() != null ?
                                    entireOrderDiscountItemPrice.getMeta().getPriceInclusive() : BigDecimal.ZERO;

                    priceInclusiveMinusDiscount = priceInclusiveMinusDiscount.
                            subtract(entireOrderDiscountItemPrice.getMeta().getDiscountAmountInclusive());

                    if (totalBaseAmtInclusive.compareTo(BigDecimal.ZERO) == 0) {
                        entireOrderDiscount.getMeta().setDiscountAmountInclusive(BigDecimal.ZERO);
                    } else {
                        entireOrderDiscount.getMeta().setDiscountAmountInclusive(
                                priceInclusiveMinusDiscount.
                                        divide(totalBaseAmtInclusive, DIVIDE_SCALE, RoundingMode.HALF_UP).
                                        multiply(totalBaseAmtInclusiveLimit));
                    }

                    // In inclusive mode the net amount is derived from the inclusive share,
                    // replacing the value computed just above.
                    entireOrderDiscount.setDiscountAmount(
                            entireOrderDiscount.getMeta().getDiscountAmountInclusive().
                                    divide(entireOrderDiscountItemPrice.getTotalInclusiveRate(), DIVIDE_SCALE, RoundingMode.HALF_UP));
                }
                entireOrderDiscountItemPrice.setDiscountAmount(
                        entireOrderDiscountItemPrice.getDiscountAmount().
                                add(entireOrderDiscount.getDiscountAmount()));

                if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder()) {
                    entireOrderDiscountItemPrice.getMeta().setDiscountAmountInclusive(
                            entireOrderDiscountItemPrice.getMeta().getDiscountAmountInclusive().
                                    add(entireOrderDiscount.getMeta().getDiscountAmountInclusive()));
                }
            }
        }
    }

    /**
     * Only for open orders or Refund mode. Adds each per-item entry, times the line's quantity
     * minus defaults, into the discount line with the same sequence, skipping deleted discount
     * lines.
     */
    private void sumDiscountsForItem(OrderItem orderItem) {
        if (!(isOpen() || orderMode == OrderMode.Refund)) {
            return;
        }

        for (OrderItem orderItemAndAddon : orderItem.itemAndAddons()) {
            for (OrderItem orderDiscountItem : getOrderDiscounts()) {
                if (orderDiscountItem.isDeleted()) {
                    continue;
                }
                for (OrderItem orderItemDiscount : orderItemAndAddon.getOrderDetailDiscounts()) {

                    if (orderDiscountItem.getSequence().equals(orderItemDiscount.getSequence())) {
                        BigDecimal quantityMinusDefault = orderItemAndAddon.getQuantityMinusDefault();

                        orderDiscountItem.setDiscountAmount(
                                orderDiscountItem.getDiscountAmount().
                                        add(orderItemDiscount.getDiscountAmount().multiply(quantityMinusDefault)));

                        if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder()) {
                            if (orderDiscountItem.getMeta().getDiscountAmountInclusive() == null)
                                orderDiscountItem.getMeta().setDiscountAmountInclusive(BigDecimal.ZERO);

                            BigDecimal discountAmountInclusive =
                                    orderDiscountItem.getMeta().getDiscountAmountInclusive();

                            orderDiscountItem.getMeta().setDiscountAmountInclusive(discountAmountInclusive.
                                    add(orderItemDiscount.getMeta().getDiscountAmountInclusive().
                                            multiply(quantityMinusDefault)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Loyalty lines lower the subtotal by their discount; other lines add price times quantity.
     * Weighable products multiply only the base price by the weight and add the addon difference
     * once. Example: 8.00 per kg, 1.5 kg and 1.00 of addons give 12.00 + 1.00 = 13.00.
     */
    public void sumItemToSubTotal(OrderItem orderItem) {
        if (!orderItem.isLoyaltyItem()) {

            if (orderItem.getProduct()!=null && orderItem.getProduct().isWeighable()) {
                setOrderSubTotal(
                        getOrderSubTotal().
                                add(orderItem.getPrice().
                                        multiply(orderItem.getQuantity())
                                )
                );
                setOrderSubTotal(getOrderSubTotal().add(orderItem.getPriceWithAddons().subtract(orderItem.getPrice())));
            } else {
                setOrderSubTotal(
                        getOrderSubTotal().
                                add(orderItem.getPriceWithAddons().
                                        multiply(orderItem.getQuantity())
                                )
                );
            }

            // meta's subtotal must be non-null here; calculateOrder sets it to zero under the same
            // condition before the lines are summed.
            if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder() && (isOpen() || orderMode == OrderMode.Refund)) {
                meta.setSubtotal(
                        meta.getSubtotal().
                                add(orderItem.getPriceWithAddonsInclusive().
                                        multiply(orderItem.getQuantity())
                                )
                );
            }
        } else {
            setOrderSubTotal(getOrderSubTotal().subtract(orderItem.getDiscountAmount()));
        }
    }

    /**
     * Skipped only for refunded-order copies that are closed; otherwise the line adds its taxes
     * into this order's tax list.
     */
    public void sumTaxesOfItem(OrderItem orderItem) {
        boolean shouldCalculate = true;
        boolean isRefunded = (this instanceof RefundedOrderDetails);

        if (!isOpen() && isRefunded)
            shouldCalculate = false;

        if (shouldCalculate)
            orderItem.calculateTaxesAmountsAndSumToOrder(this);
    }

    /**
     * Recomputes every total: zero the totals, reduce inclusive taxes on open orders, run the
     * discounts, assign missing ids, sum lines into subtotal, taxes and discounts, add automatic
     * service charges and gratuities, then build orderAmount as subtotal + tax + gratuity -
     * discount + tips. Refunded-order copies keep their tax list and take the final amounts from
     * the stored refund fields.
     */
    public void calculateOrder() {
        Logger.debug("calculate order - " + this.id + ", " + this.getTransactionCode());
        boolean isRefund = orderMode == OrderMode.Refund;
        boolean isRefunded = (this instanceof RefundedOrderDetails);
        boolean orderHasGratuities = false;
        BigDecimal giftCardAmount = BigDecimal.ZERO;
        BigDecimal orderAmt = BigDecimal.ZERO;
        BigDecimal discountAmt = BigDecimal.ZERO;
        BigDecimal discountAmountInclusive = BigDecimal.ZERO;
        BigDecimal tipsTotal = getTipsAmount();
        BigDecimal addOnDiscountAmt;
        BigDecimal loyaltyItemAmt = BigDecimal.ZERO;

        setOrderSubTotal(BigDecimal.ZERO);
        // The first setTaxAmount on this instance also records the original and rebuilds the tax
        // lists from this zero.
        setTaxAmount(BigDecimal.ZERO);
        setTotalGiftAmt(BigDecimal.ZERO);
        setTotalGratuity(BigDecimal.ZERO);
        setTotalAmountForServiceCharge(BigDecimal.ZERO);

        if (talnorio.getInstance().getMenuRegistry().isInclusiveTaxOrder() && (isOpen() || isRefund)) {
            meta.setTotal(BigDecimal.ZERO);
            meta.setSubtotal(BigDecimal.ZERO);
            meta.setDiscountAmountInclusive(BigDecimal.ZERO);
        }

        if (!isRefunded) {
            setOrderTaxes(new ArrayList<>());
        }

        // Refund mode counts only the tips to be refunded; every other case keeps the stored tips.
        if (isRefund) {
            tipsTotal = getTipsToRefund();
        } else if (!isOpenNotOnlinePaid()) {
            tipsTotal = getTipsAmount();
        }

        if (isOpen()) {
            reduceInclusiveTaxes();
        }

        calculateDiscounts();
        setCGIDIfNeeded();

        // Store-credit issuance other than AsPayment ignores the lines: the subtotal is simply the
        // issuance amount.
        if (isStoreCreditTransaction() &&
                (getStoreCreditIssuanceMode() != StoreCreditIssuance.AsPayment)) {
            setOrderSubTotal(getStoreCreditIssuanceAmount());
        } else {
            for (OrderItem orderItem : getOrderItems()) {
                // Deleted lines and charge lines added by addServiceChargeItems are skipped;
                // charges are summed from serviceCharges further down.
                if (orderItem.isDeleted() || orderItem instanceof ServiceChargeOrderItem) {
                    continue;
                }

                if (orderItem.getProductType() == RegisterItem.Type.GiftCard) {
                    giftCardAmount = giftCardAmount.add(orderItem.getPrice().multiply(orderItem.getQuantity()));
                }

                // With several loyalty lines, the last one's amount is the one kept.
                if (orderItem.isLoyaltyItem()) {
                    loyaltyItemAmt = orderItem.getDiscountAmount();
                }

                // In Refund mode only selected lines are summed, but gift-card and loyalty amounts
                // above were already taken from every line.
                if (isRefund && !orderItem.isSelected()) {
                    continue;
                }

                sumItemToSubTotal(orderItem);
                sumTaxesOfItem(orderItem);
                sumDiscountsForItem(orderItem);

                // Refunded-order copies take their discount from refundedItemDiscountAmt after the
                // loop instead.
                if (!isRefunded) {
                    for (OrderItem orderItemAndAddon : orderItem.itemAndAddons()) {
                        BigDecimal quantityMinusDefault = orderItemAndAddon.getQuantityMinusDefault();
                        discountAmt = discountAmt.add(orderItemAndAddon.getDiscountAmount().multiply(quantityMinusDefault));
                        addOnDiscountAmt = orderItemAndAddon.getMeta().getDiscountAmountInclusive();

                        if (addOnDiscountAmt != null) {
                            discountAmountInclusive = discountAmountInclusive.add(addOnDiscountAmt.multiply(quantityMinusDefault));
                        }
                    }
                }
            }
        }

        setTotalGiftAmt(giftCardAmount);
        setTaxAmount(BigDecimal.ZERO);

        // The tax total is rebuilt from the tax list that the line calculations just filled.
        for (OrderItem taxItem : getOrderTaxes()) {
            setTaxAmount(getTaxAmount().add(taxItem.getTaxPerUnit()));
        }

        // In the EU region the service-charge base adds tax and subtracts discounts; elsewhere it
        // is the subtotal without gift cards.
        if (AppData.getRegion() == AppData.Region.EU) {
            setTotalAmountForServiceCharge(getOrderSubTotal().subtract(giftCardAmount).
                    add(getTaxAmount()).subtract(discountAmt));
        } else {
            setTotalAmountForServiceCharge(getOrderSubTotal().subtract(giftCardAmount));
        }

        // Uses the service-charge base set just above, so it must run after it.
        addAutomaticServiceCharges(isRefund);

        BigDecimal sumOfGratuityTaxesInclusive = BigDecimal.ZERO;

        for (ServiceChargeOrderItem grat : getServiceCharges()) {
            if (grat == null)
                continue;

            if (isRefund && !grat.isSelected()) {
                continue;
            }

            if (grat.isDeleted()) {
                continue;
            }

            // Each charge counts as one unit before its taxes are added.
            grat.setQuantity(BigDecimal.ONE);
            sumTaxesOfItem(grat);
            setTotalGratuity(getTotalGratuity().add(grat.getAmount()));

            if (isOpen() || isRefund) {
                if (meta.getSubtotal() != null) {
                    sumOfGratuityTaxesInclusive = sumOfGratuityTaxesInclusive.add(grat.getTaxPerUnit());
                }
            }

            orderHasGratuities = true;
        }

        // Charges add their taxes into the same list, so the tax total is rebuilt once more.
        if (orderHasGratuities) {
            setTaxAmount(BigDecimal.ZERO);

            for (OrderItem taxItem : getOrderTaxes()) {
                setTaxAmount(getTaxAmount().add(taxItem.getTaxPerUnit()));
            }
        }

        // Discounts are rounded only when roundOrderLevelValues found no inclusive tax and rounded
        // the other parts.
        if (roundOrderLevelValues()) {
            discountAmt = discountAmt.setScale(2, RoundingMode.HALF_UP);
        }

        ArrayList<BigDecimal> orderAmountParts = new ArrayList<>(
                Arrays.asList(
                        getOrderSubTotal(),
                        getTaxAmount(),
                        getTotalGratuity(),
                        discountAmt.negate()
                ));

        for (BigDecimal part : orderAmountParts) {
            orderAmt = orderAmt.add(part);
        }

        BigDecimal orderAmtWithoutTips = orderAmt;

        orderAmt = orderAmt.add(tipsTotal);

        if (isOpen() || isRefund) {
            if (meta.getSubtotal() != null) {
                BigDecimal totalInclusive = meta.getSubtotal().
                        add(tipsTotal).
                        add(discountAmountInclusive.negate()).
                        add(getTotalGratuity());

                meta.setTotal(totalInclusive);
                meta.setDiscountAmountInclusive(discountAmountInclusive);
            }
        }

        // Kept at five places until the end, then rounded to two when stored.
        orderAmt = orderAmt.setScale(5, RoundingMode.HALF_UP);

        orderAmtWithoutTips = orderAmtWithoutTips.setScale(5, RoundingMode.HALF_UP);

        // A negative total is replaced only when discounts plus loyalty exceed the subtotal: by
        // the subtotal when it is not negative, else by 0. Example: subtotal 20.00, discounts
        // 25.00 and no tax give -5.00, which becomes 20.00.
        if (orderAmt.compareTo(BigDecimal.ZERO) < 0) {
            if (discountAmt.add(loyaltyItemAmt).compareTo(getOrderSubTotal()) > 0) {
                if (BigDecimalKt.isNotNegative(getOrderSubTotal())) {
                    orderAmt = getOrderSubTotal();
                } else {
                    orderAmt = BigDecimal.ZERO;
                }
            }
        }

        // Refunded-order copies report the stored refund figures instead of the computed ones.
        if (isRefunded) {
            discountAmt = getRefundedItemDiscountAmt();
            discountAmountInclusive = meta.getDiscountAmountInclusive();
            if (discountAmountInclusive == null) {
                discountAmountInclusive = BigDecimal.ZERO;
            }
            orderAmt = getRefundAmount();
            setOrderSubTotal(getRefundedSubTotal());
        }

        setTotalDiscountAmount(discountAmt.setScale(2, RoundingMode.HALF_UP));
        setOrderAmount(orderAmt.setScale(2, RoundingMode.HALF_UP));
        setDiscountSum(discountAmt.setScale(2, RoundingMode.HALF_UP));
        setDiscountSumInclusive(discountAmountInclusive.setScale(2, RoundingMode.HALF_UP));
        setOrderAmountWithoutTips(orderAmtWithoutTips.setScale(2, RoundingMode.HALF_UP));

        Logger.debug(
                "calculate order: id=" + getId() + ", transCode=" + getTransactionCode() + ", orderMode=" + orderMode + ", orderAmount=" + orderAmt.toString()
        );
    }

    /**
     * Returns false and changes nothing when any tax line is inclusive; otherwise rounds the
     * subtotal, each tax line and the gratuity to two places and rebuilds taxAmount from the
     * rounded tax lines. Every tax id must be found by findTaxById.
     */
    private boolean roundOrderLevelValues() {
        for (OrderItem taxItem : getOrderTaxes()) {
            if (talnorio.getInstance().getMenuRegistry().findTaxById(taxItem.getTaxId()).isInclusive()) {
                return false;
            }
        }

        orderSubTotal = orderSubTotal.setScale(2, RoundingMode.HALF_UP);
        taxAmount = BigDecimal.ZERO;
        for (OrderItem taxItem : getOrderTaxes()) {
            taxItem.setTaxPerUnit(taxItem.getTaxPerUnit().setScale(2, RoundingMode.HALF_UP));
            taxAmount = taxAmount.add(taxItem.getTaxPerUnit());
        }
        totalGratuity = totalGratuity.setScale(2, RoundingMode.HALF_UP);

        return true;
    }

    /**
     * Only for open orders with a positive base and without store-credit issuance. Each automatic
     * menu charge whose type is not 2 is added when its rules apply and it is absent, and removed
     * when present, no longer applicable and not deleted; every live charge then recomputes its
     * amount from the base.
     */
    private void addAutomaticServiceCharges(boolean isRefund) {
        if (isStoreCreditTransaction() && (getStoreCreditIssuanceMode() != StoreCreditIssuance.AsPayment)) {
            return;
        }

        if (isOpen()) {
            if (BigDecimalKt.isPositive(getTotalAmountForServiceCharge())) {
                ArrayList<ServiceCharge> serviceChargeList = talnorio.getInstance().getMenuRegistry().getMenu().getServiceCharges();
                for (ServiceCharge sc : serviceChargeList) {
                    if (!sc.isAutomatic() || sc.getServiceChargeType().intValue() == 2)
                        continue;

                    boolean applyToOrder = sc.shouldApplyToOrder(this);
                    boolean scAlreadyPartOfTheOrder = false;
                    for (ServiceChargeOrderItem agrat : getServiceCharges()) {
                        // A charge counts as present when any entry, even a deleted one, has its
                        // id, so a charge the user deleted is not added back.
                        if (agrat.getServiceChargeId().equals(sc.getId())) {
                            scAlreadyPartOfTheOrder = true;
                            break;
                        }
                    }
                    if (!scAlreadyPartOfTheOrder && applyToOrder) {
                        if (talnorio.getInstance().getAppComponent().getMerchantData().isDebugLevelVerbose()) {
                            Logger.debug(String.format("Apply auto gratuity %1$s: %2$s", sc.getId().toString(), sc.getName()));
                        }
                        ServiceChargeOrderItem newGrat = new ServiceChargeOrderItem();
                        newGrat.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
                        newGrat.setServiceChargeId(sc.getId());
                        newGrat.setName(sc.getName());
                        newGrat.setRate(sc.getRate());
                        newGrat.setOrderItemType("GRATUITY");
                        newGrat.setIsDeleted(false);
                        newGrat.createTaxesDetails(isDineIn());
                        getServiceCharges().add(newGrat);
                    }
                    if (scAlreadyPartOfTheOrder && !applyToOrder) {
                        ServiceChargeOrderItem originalAutoGrat = null;
                        for (ServiceChargeOrderItem agrat : getServiceCharges()) {
                            if (agrat.getServiceChargeId().equals(sc.getId())) {
                                originalAutoGrat = agrat;
                                break;
                            }
                        }
                        if (originalAutoGrat != null && !originalAutoGrat.isDeleted()) {
                            getServiceCharges().remove(originalAutoGrat);
                        }
                    }
                }
                for (ServiceChargeOrderItem grat : getServiceCharges()) {
                    if ((isRefund && !grat.isSelected()) || grat.isDeleted()) {
                        continue;
                    }
                    // For a split order the multiplier is this base over the parent's: 30.00 of
                    // 120.00 gives 0.25.
                    BigDecimal multiply = getPositionParentDetails() != null ?
                            getTotalAmountForServiceCharge().
                                    divide(getPositionParentDetails().getTotalAmountForServiceCharge(), DIVIDE_SCALE, RoundingMode.HALF_UP) :
                            BigDecimal.ONE;

                    grat.updateAmount(getTotalAmountForServiceCharge(), multiply);
                }
            }
        }
    }


    /**
     * Rebuilds both maps from scratch so quantities from removed lines do not remain.
     */
    public void resetBundleClassifications() {
        setOrderItemsCanBundle(new HashMap());
        setOrderItemsCanSingularlyBundle(new HashMap());

        for (OrderItem orderItem : getOrderItems()) {
            classifyItemForBundling(orderItem);
        }
    }

    /**
     * A REGULAR product is classified by its own id; any other bundlable line is classified
     * through its sub-items. Single-constituent bundles go to the singular map, the rest to the
     * general one.
     */
    public void classifyItemForBundling(OrderItem orderItem) {
        if (orderItem.canAutoBundle()) {
            if (orderItem.getProduct().getProductType().equals("REGULAR")) {
                if (talnorio.getInstance().getMenuRegistry().isSingleConstituentBundle(orderItem.getProductId())) {
                    addItemToBundlingItemSet(orderItem, getOrderItemsCanSingularlyBundle());
                } else {
                    addItemToBundlingItemSet(orderItem, getOrderItemsCanBundle());
                }
            } else {
                for (OrderItem sub : orderItem.getSubItems()) {
                    if (talnorio.getInstance().getMenuRegistry().isSingleConstituentBundle(sub.getProductId())) {
                        addItemToBundlingItemSet(sub, getOrderItemsCanSingularlyBundle());
                    } else {
                        addItemToBundlingItemSet(sub, getOrderItemsCanBundle());
                    }
                }
            }
        }
    }

    /**
     * Adds to the quantity already stored for the product: quantities 2 and 1.5 for one product
     * end as 3.5.
     */
    public void addItemToBundlingItemSet(OrderItem orderItem, HashMap<Long, BigDecimal> bundlingSet) {
        BigDecimal quantity = bundlingSet.get(orderItem.getProductId()) != null ? bundlingSet.get(orderItem.getProductId(
        )) : BigDecimal.ZERO;
        bundlingSet.put(orderItem.getProductId(), quantity.add(orderItem.getQuantity()));
    }

    /**
     * Removes every auto-bundlable line. A line whose product has a committed selection is moved
     * into deletedItems with that quantity, and REGULAR ones also give it back to inventory; each
     * product's selection is zeroed.
     */
    public void clearProductItems() {
        ArrayList<OrderItem> itemsToRemove = new ArrayList<>();

        for (OrderItem orderItem : getOrderItems()) {
            if (orderItem.canAutoBundle()) {

                if (BigDecimalKt.isNotZero(orderItem.getProduct().getSelectedAmountOriginal())) {
                    if (orderItem.getProduct().getProductType().equals("REGULAR")) {
                        orderItem.updateInventoryOfProductBy(orderItem.getProduct().getSelectedAmountOriginal());
                    }

                    orderItem.setQuantity(orderItem.getProduct().getSelectedAmountOriginal());

                    getDeletedItems().add(orderItem);
                }

                orderItem.getProduct().setSelectedAmountOriginal(BigDecimal.ZERO);
                orderItem.getProduct().setSelectedAmount(BigDecimal.ZERO);

                itemsToRemove.add(orderItem);
            }
        }

        getOrderItems().removeAll(itemsToRemove);
    }

    /**
     * Marks every unit of each line as sent by copying the quantity into the sent quantity.
     */
    public static void updateSentToKitchenQuantityForOrderItems(Collection<OrderItem> orderItems) {
        for (OrderItem item : orderItems) {
            Logger.debug(String.format("Update sent quantity=%1$s, oldVal=%2$s, for order item id=%3$s, ", item.getQuantity(), item.getSentQuantity(), item.getId()));
            item.setSentQuantity(item.getQuantity());
        }
    }

    /**
     * Looks for a stackable equal line in the relevant scope (the selected position group, the
     * selected course group or the whole order) and merges quantities only when it is the last
     * line there and the merge rules allow; otherwise appends. Returns the resulting index plus
     * the number of groups.
     */
    public int addOrderItemOfMenuItem(OrderItem orderItem, MenuItem item) {
        int newIndex = -1;
        boolean mergeOrderItem = false;
        boolean isGiftCard = item instanceof GiftCard;
        OrderItem existingItem = null;

        // set position & course
        SortOrderItemsBy sortOrderItemsBy = getSortOrderItemsBy();
        int selectedGroupIndex = getOrderItemGroups().getSelectedGroupIndex();
        if (sortOrderItemsBy == SortOrderItemsBy.Position && getOrderItemGroups().getItemsGroups().size() > 0) {

            // No group selected yet: the first group becomes the target.
            if (selectedGroupIndex < 0) {
                getOrderItemGroups().setSelectedGroupIndex(0);
            }

            if (shouldUseSelectedPositionInOrderFragment(orderItem, orderItem.getPositionNo() == 0)) {
                orderItem.setPositionNo(getOrderItemGroups().getSelectedPosition());
            }

            ArrayList<OrderItem> selectedGroup = getOrderItemGroups().getSelectedGroup();
            // lastIndexOf relies on OrderItem.equals to find an equal line in the group.
            newIndex = orderItem.canStackLastItem() ? selectedGroup.lastIndexOf(orderItem) : -1;
            if (newIndex >= 0) {

                existingItem = isGiftCard ?
                        getOrderItemGroups().getItemsGroups().get(getOrderItemGroups().getSelectedGroupIndex()).get(newIndex) :
                        selectedGroup.get(newIndex);
                mergeOrderItem = newIndex == selectedGroup.size() - 1;
            }

        } else if (sortOrderItemsBy == SortOrderItemsBy.Course && orderItemGroups.getItemsGroups().size() > 0) {
            if (orderItemGroups.getSelectedGroupIndex() < 0) {
                orderItemGroups.setSelectedGroupIndex(0);
            }

            if (shouldUseSelectedPositionInOrderFragment(orderItem, !orderItem.hasCourseNo())) {
                updateUserSetHoldFireStatusWithNewCourse(orderItem, getOrderItemGroups().getSelectedCourse());
                orderItem.setCourseNo(getOrderItemGroups().getSelectedCourse());
            }

            ArrayList<OrderItem> selectedGroup = orderItemGroups.getSelectedGroup();
            newIndex = orderItem.canStackLastItem() ? selectedGroup.lastIndexOf(orderItem) : -1;
            if (newIndex >= 0) {
                existingItem = selectedGroup.get(newIndex);
                mergeOrderItem = newIndex == selectedGroup.size() - 1;
            }
        } else {
            if (orderItem.canStackLastItem()) {
                for (int i = 0; i < getOrderItems().size(); i++) {
                    if (getOrderItems().get(i).equals(orderItem)) {
                        newIndex = i;
                    }
                }
                // Outside position and course sorting, the last equal line in the whole order is
                // the candidate.
                if (newIndex >= 0) {
                    existingItem = getOrderItems().get(newIndex);
                    mergeOrderItem = !isGiftCard && newIndex == getOrderItems().size() - 1;
                }
            }
        }

        // Gift cards merge only when an equal line was found, the item is not variable and that
        // line is the last one.
        if (isGiftCard) {
            if ((newIndex < 0) || orderItem.isVariable() > 0 || !mergeOrderItem) {
                mergeOrderItem = false;
            } else {
                mergeOrderItem = true;
            }
        } else {
            boolean existingItemSent = false;
            boolean integerQty = true;

            if (newIndex >= 0) {
                existingItemSent = existingItem.getSentQuantity().compareTo(BigDecimal.ZERO) > 0;
                integerQty = existingItem.getQuantity().scale() > 0 ? false : true;
            }

            // Other lines do not merge when the product is variable, the existing line has units
            // sent, a fractional quantity, a payment or a BOGO tag. A quantity stored as 1.0 has
            // scale 1 and blocks merging just like 1.5.
            if ((newIndex < 0) || (orderItem.getProduct().isVariable()) || existingItemSent || !integerQty || !mergeOrderItem ||
                    (
                            (existingItem != null && existingItem.getPaymentInfoId() != null && existingItem.getPaymentInfoId() > 0) ||
                                    existingItem.getMeta().getBogoId() != null
                    )
            ) {
                mergeOrderItem = false;
            } else {
                mergeOrderItem = true;
            }
        }

        if (!mergeOrderItem) {
            // A trailing loyalty line stays last; the new line goes just before it.
            if (getOrderItems().size() > 0 ? getOrderItems().get(getOrderItems().size() - 1).isLoyaltyItem() : false)
                getOrderItems().add(getOrderItems().size() - 1, orderItem);
            else
                getOrderItems().add(orderItem);

            orderItem.setQuantityOriginal(orderItem.getQuantity());

            getOrderItemGroups().insertItemToGroup(orderItem);

            newIndex = getOrderItems().size() - 1;
        } else {
            // A merge adds both the current and the original quantity and stamps the modification
            // time.
            existingItem.setQuantity(existingItem.getQuantity().add(orderItem.getQuantity()));
            existingItem.setQuantityOriginal(existingItem.getQuantityOriginal().add(orderItem.getQuantityOriginal()));
            existingItem.setModifiedOnClient(DateFormats.nowInSeconds());
        }

        // Gift cards raise their selected amount here; products do it in addProductOrderItem
        // before this call.
        if (isGiftCard) {
            item.setSelectedAmount(item.getSelectedAmount().add(BigDecimal.ONE));
        }

        // A non-empty print queue sends a kitchen ticket for the order right after the change.
        if (talnorio.getInstance().getPrinterManager().getPrintQueue().size() > 0) {
            OrderManager.printKitchenTicket(talnorio.getInstance(), this);
        }

        return newIndex + getOrderItemGroups().getItemsGroups().size();
    }

    public void addGiftCardOrderItem(OrderItem orderItem) {
        addOrderItemOfMenuItem(orderItem, orderItem.getParentMenuItem());
        Logger.debug("add giftcard " + orderItem.getProductId().toString());
    }

    /**
     * In portrait the selected group is used unless a chooser dialog will ask; in landscape only
     * when the line has no position or course yet.
     */
    private boolean shouldUseSelectedPositionInOrderFragment(OrderItem orderItem, boolean orderItemPositionIsUnassigned) {
        boolean isPortrait = DeviceInfo.isPortrait(talnorio.getInstance());
        boolean shouldDisplayChooseCourseDialog = shouldDisplayChooseCourseDialog(this, orderItem);

        return (isPortrait && !shouldDisplayChooseCourseDialog) ||
                (orderItemPositionIsUnassigned && !isPortrait);
    }

    /**
     * Raises the product's selected amount by the line quantity, builds the line's tax details for
     * the current dine-in state and then adds it like any menu item.
     */
    public int addProductOrderItem(OrderItem orderItem) {
        if (orderItem.getProduct() != null)
            orderItem.getProduct().setSelectedAmount(orderItem.getProduct().getSelectedAmount().add(orderItem.getQuantity()));

        int newIndex = -1;
        orderItem.createTaxesDetails(this.isDineIn());
        orderItem.setIsInclusiveTaxesReducedForSubItemsAndAddons(false);
        newIndex = addOrderItemOfMenuItem(orderItem, orderItem.getProduct());

        if (talnorio.getInstance().getAppComponent().getMerchantData().isDebugLevelInfo()) {
            Logger.debug("added product " + orderItem.getProductId() + " quantity " + orderItem.getQuantity() + " to order " + this.getId() + " with transCode " + this.getTransactionCode());
        }

        return newIndex;
    }

    public boolean isCompleteOnlineOrder() {
        return isCompleteOnlineOrder;
    }

    public void setCompleteOnlineOrder(boolean completeOnlineOrder) {
        isCompleteOnlineOrder = completeOnlineOrder;
    }

    /**
     * Hides the card-holder part: the text before the marker minus the one character just before
     * it. A note beginning with the marker shows as empty, and a note without it shows in full.
     */
    public String getOrderNotesDisplay() {
        String note = getNote();
        String notesDisplay = "";
        if (note != null) {
            int cardHolderIndex = getNote().indexOf("[Card Holder: ");
            if (cardHolderIndex < 0) {
                notesDisplay = getNote();
            } else if (cardHolderIndex > 0) {
                notesDisplay = getNote().substring(0, cardHolderIndex - 1);
            }
        }
        return notesDisplay;
    }

    /**
     * Keeps the card-holder part: the trimmed new text plus a space and everything from the marker
     * on.
     */
    public void saveOrderNotesDisplay(String notesDisplay) {
        String newNote = notesDisplay.trim();
        if (getNote() != null) {
            int cardHolderIndex = getNote().indexOf("[Card Holder: ");
            if (cardHolderIndex >= 0) {
                newNote = newNote + " " + getNote().substring(cardHolderIndex);
            }
        }
        setNote(newNote);
    }

    /**
     * Position and Course are offered only to restaurant merchants with the RESTAURANT_PREMIUM
     * feature; others get Item and Category.
     */
    public static List<SortOrderItemsBy> getSortOrderItemsByOptions() {
        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()
                && talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isFeatureEnabled("RESTAURANT_PREMIUM")) {
            return Arrays.asList(SortOrderItemsBy.Item, SortOrderItemsBy.Position,
                    SortOrderItemsBy.Category, SortOrderItemsBy.Course);
        }
        return Arrays.asList(SortOrderItemsBy.Item, SortOrderItemsBy.Category);
    }

    public static ArrayList<String> getSortOrderItemsByOptionNames() {
        return new ArrayList<>(CollectionUtils.collect(getSortOrderItemsByOptions(),
                OrderDetails::getSortOrderItemsDisplay));
    }

    /**
     * An ordinal past the end of the localized names falls back to the Item name.
     */
    public static String getSortOrderItemsDisplay(SortOrderItemsBy sortOrderItemsBy) {
        String[] localizedNames = getSortOrderItemsOptionLocalizedNames();
        SortOrderItemsBy option = sortOrderItemsBy.ordinal() > localizedNames.length - 1 ? SortOrderItemsBy.Item : sortOrderItemsBy;
        return localizedNames[option.ordinal()];
    }

    public static String[] getSortOrderItemsOptionLocalizedNames() {
        return talnorio.getInstance().getResources().getStringArray(R.array.sort_by_option_names);
    }

    /**
     * notes must not be null. Reads comma-space separated names after the marker up to the next
     * closing bracket, or to the end when none follows; without the marker the list is empty.
     */
    public static ArrayList<String> extractCardHolderNameFromOrderNotes(String notes) {
        ArrayList<String> cardHolderNames = new ArrayList<>();
        int startIndex = notes.indexOf("[Card Holder: ");
        if (startIndex >= 0) {
            // skip the "[Card Holder: " prefix
            startIndex += 14;
            int endIndex = notes.indexOf("]", startIndex);
            String names = endIndex >= 0 ? notes.substring(startIndex, endIndex) : notes.substring(startIndex);
            cardHolderNames = new ArrayList<>(Arrays.asList(names.split(", ")));
        }
        return cardHolderNames;
    }

    /**
     * Prepares the order for sending: server tax lists, meta strings, sequences, and fallbacks for
     * transaction code, order number and order type. Deleted lines, deleted addons and deleted
     * discount lines are then folded back in flagged as deleted, and the status is recomputed.
     * postSave, through updateSavedOrder, afterwards empties deletedItems and each line's deleted
     * addons.
     */
    public void preSave() {
        setupOrderItemTaxesServer();
        metaToMetaData();
        enumerateSequences();

        if (getTransactionCode().length() == 0) {
            setTransactionCode(EmailValidator.randomCode(4));
        }
        // Same sentinel rule as the constructor: -2 when the merchant uses sequential numbers,
        // else -1.
        if (orderNumber == null) {
            orderNumber = talnorio.getInstance().getAppComponent().getMerchantData().isAddSequentialOrderNumber() ? -2 : -1;
        }
        if (orderTypeId == null) {
            orderTypeId = talnorio.getInstance().getOrderManager().getDefaultOrderType().getId();
            orderTypeTax = talnorio.getInstance().getOrderManager().getDefaultOrderType().getTaxType();
        }

        // Deleted lines, their addons and their per-item discounts are flagged deleted; sub-items
        // are flagged too, and a variable bundle also flags itself and its own discounts.
        for (OrderItem deletedItem : getDeletedItems()) {
            for (OrderItem itemAndAddon : deletedItem.itemAndAddons()) {
                itemAndAddon.setIsDeleted(true);
                for (OrderItem itemDiscount : itemAndAddon.getOrderDetailDiscounts()) {
                    itemDiscount.setIsDeleted(true);
                }
            }
            for (OrderItem subItem : deletedItem.getSubItems()) {
                subItem.setIsDeleted(true);
            }
            if (deletedItem.isVariableBundle()) {
                deletedItem.setIsDeleted(true);
                for (OrderItem itemDiscount : deletedItem.getOrderDetailDiscounts()) {
                    itemDiscount.setIsDeleted(true);
                }
            }
        }

        // A new list holding live lines followed by deleted ones replaces orderItems, so the
        // deleted lines are sent with the order.
        if (getDeletedItems().size() > 0) {
            ArrayList<OrderItem> allItems = new ArrayList<>();
            allItems.addAll(getOrderItems());
            allItems.addAll(getDeletedItems());
            setOrderItems(allItems);
        }

        // Deleted addons are flagged with their discounts and put back under their line so they
        // travel with it.
        for (OrderItem orderItem : getOrderItems()) {
            for (OrderItem deletedAddon : orderItem.getDeletedAddons()) {
                deletedAddon.setIsDeleted(true);
                for (OrderItem itemDiscount : deletedAddon.getOrderDetailDiscounts()) {
                    itemDiscount.setIsDeleted(true);
                }
            }
            if (orderItem.getDeletedAddons().size() > 0) {
                orderItem.getAddOns().addAll(orderItem.getDeletedAddons());
            }
        }

        for (OrderItem deletedDiscount : getDeletedOrderDiscounts()) {
            deletedDiscount.setIsDeleted(true);
        }
        getOrderDiscounts().addAll(getDeletedOrderDiscounts());

        // Runs last so the status reflects the payments as they stand when saving.
        updateStatus();
    }

    public void postSave() {
        updateSavedOrder();
    }

    public int getOrderItemType() {
        return OrderItemType;
    }

    public void setOrderItemType(int orderItemType) {
        OrderItemType = orderItemType;
    }

    /**
     * True with server-side pre-auth payments or card data stored locally in misc lines.
     */
    public boolean isPreAuthorized() {
        return getPreAuthPayments().size() > 0 || localPreAuthCardDetails() != null;
    }

    /**
     * Rebuilds card data from the misc lines with sequence 1 sorted by id, dropping each chunk's
     * first marker character; returns null when at most one character is gathered, which includes
     * chunks emptied by clearLocalPreAuthCardDetails.
     */
    public CreditCard localPreAuthCardDetails() {
        StringBuilder builder = new StringBuilder();
        ArrayList<OrderItem> cardDataItems;
        if (getMiscDatas() != null) {
            cardDataItems = (ArrayList<OrderItem>) getMiscDatas().clone();
        } else {
            cardDataItems = new ArrayList<>();
        }

        CollectionUtils.filter(cardDataItems, miscData -> miscData.getSequence().longValue() == 1L);
        Collections.sort(cardDataItems, (miscDataA, miscDataB) -> miscDataA.getId().compareTo(miscDataB.getId()));

        for (int i = 0; i < cardDataItems.size(); i++) {
            OrderItem miscData = cardDataItems.get(i);
            if (miscData.getComments().length() > 1) {
                builder.append(miscData.getComments().substring(1));
            }
        }

        return builder.length() > 1 ? new CreditCard(builder.toString()) : null;
    }

    /**
     * Adds one misc line per chunk with sequence 1 and a fresh id; localPreAuthCardDetails sorts
     * them by id to join them again. Example: 1000 characters give chunks of 450, 450 and 100, and
     * an empty string still gives one chunk holding only the marker.
     */
    public void setLocalPreAuthCardDetails(CreditCard card) {
        String compactMetaString = card.getCompactMetaString();
        if (getMiscDatas() == null) {
            setMiscDatas(new ArrayList<>());
        }

        // store the card data in chunks of at most 450 characters, each prefixed with a marker character
        do {
            int chunkLength = Math.min(compactMetaString.length(), 450);
            String chunk = compactMetaString.substring(0, chunkLength);
            compactMetaString = compactMetaString.substring(chunkLength);

            OrderItem miscData = new OrderItem();
            miscData.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
            miscData.setSequence(1L);
            miscData.setComments("x" + chunk);
            getMiscDatas().add(miscData);
        } while (compactMetaString.length() > 0);
    }

    /**
     * Empties the text of every card chunk instead of removing the lines, and saves the order only
     * when at least one chunk existed.
     */
    public void clearLocalPreAuthCardDetails() {
        boolean cleared = false;
        for (OrderItem miscData : getMiscDatas()) {
            if (miscData.getSequence().longValue() == 1L) {
                cleared = true;
                miscData.setComments("");
            }
        }
        if (cleared) {
            OrderService.saveOrder(this);
        }
    }

    /**
     * Lists pre-auths first, then regular payments without cash-back ones, as display lines.
     */
    public void createOrderPaymentItems() {
        orderPaymentItems = new ArrayList<>();
        for (PaymentDetails preAuth : getPreAuthPayments()) {
            addPaymentItem(preAuth);
        }
        for (PaymentDetails paymentInfo : getPaymentDetails()) {
            if (!paymentInfo.isCashBackPayment()) {
                addPaymentItem(paymentInfo);
            }
        }
    }

    /**
     * The localized payment type replaces the raw type set first; card payments add the last four
     * digits and card details, and cash payments record change due when cash rounding is on.
     */
    private void addPaymentItem(PaymentDetails paymentInfo) {
        OrderItem paymentItem = new OrderItem();
        paymentItem.setName(paymentInfo.getPaymentType());
        paymentItem.setPrice(paymentInfo.cancellablePaymentAmount().setScale(2, RoundingMode.HALF_UP));
        paymentItem.setId(paymentInfo.getId());
        paymentItem.setProductType(RegisterItem.Type.Custom);
        paymentItem.setName(paymentInfo.localizedPaymentType(talnorio.getInstance()));

        if (paymentInfo.isCreditPayment()) {
            paymentItem.setName(paymentItem.getName() + " (" + talnorio.getInstance().getString(R.string.Last4) + ": "
                    + paymentInfo.getCardLast4Digit() + ")");
            paymentItem.setCardHolderName(paymentInfo.getCardHolderName());
            paymentItem.setCardNumber(paymentInfo.getCardNumber());
            paymentItem.setAuthCode(paymentInfo.getAuthCode());
        } else if (paymentInfo.isCashPayment() && talnorio.getInstance().getAppComponent().getMerchantData().isCashRounding()) {
            paymentItem.setCashRounding(paymentInfo.getChangeDue());
        }

        orderPaymentItems.add(paymentItem);
    }

    /**
     * Open orders never count; a closed order counts once any line has a positive refunded
     * quantity.
     */
    public boolean isRefundedByItems() {
        if (isOpen()) {
            return false;
        }
        for (OrderItem orderItem : getOrderItems()) {
            if (BigDecimalKt.isPositive(orderItem.getRefundedQuantity())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Held in a field so the request callback stays referenced; transient keeps it out of
     * serialization.
     */
    private transient Callback<TicketResponse> generateTicketNumberCallback;

    /**
     * Returns the live line list itself when there is no global discount, otherwise a copy with
     * one extra line carrying only the discount id.
     */
    public ArrayList<OrderItem> getOrderItemsWithGlobalDiscount() {
        if (discountId != null && discountId != 0) {
            ArrayList items = new ArrayList(this.orderItems);
            OrderItem orderItem = new OrderItem();
            orderItem.setDiscountId(getDiscountId());
            items.add(orderItem);
            return items;
        } else {
            return this.orderItems;
        }
    }

    /**
     * Removes by identity and only the first match.
     */
    public void removeOrderItem(OrderItem orderItem) {
        for (int i = 0; i < getOrderItems().size(); i++) {
            if (getOrderItems().get(i) == orderItem) {
                getOrderItems().remove(i);
                break;
            }
        }
    }

    /**
     * Recomputes each payment's paid positions: a position above 0 is credited to a payment when
     * every line there carries that payment's id. Lines at position 0 are never put in a group, so
     * position 0 is never credited.
     */
    public void createPaidPositionsForPayments() {
        ArrayList<Integer> positions = allPositionsWithZero(true);
        ArrayList<ArrayList<OrderItem>> itemsPerPosition = new ArrayList<>();

        if (positions.size() > 0) {
            for (int i = 0; i < positions.size(); i++) {
                itemsPerPosition.add(new ArrayList<>());
            }

            for (OrderItem orderItem : getOrderItems()) {
                // Only positive positions are grouped; the group for 0 stays empty.
                if (orderItem.getPositionNo().intValue() > 0) {
                    int positionIndex = positions.indexOf(orderItem.getPositionNo());
                    if (positionIndex >= 0) {
                        itemsPerPosition.get(positionIndex).add(orderItem);
                    }
                }
            }

            for (PaymentDetails paymentInfo : getPaymentDetails()) {
                paymentInfo.getPaidPositions().clear();
            }

            for (int i = 0; i < itemsPerPosition.size(); i++) {
                // a position counts as paid when all its items are paid by the same payment
                Long paymentInfoId = null;
                boolean paidBySinglePayment = false;
                for (OrderItem orderItem : itemsPerPosition.get(i)) {
                    if (orderItem.getPaymentInfoId() != null) {
                        if (paymentInfoId == null) {
                            paymentInfoId = orderItem.getPaymentInfoId();
                            paidBySinglePayment = true;
                            continue;
                        }
                        if (paymentInfoId.compareTo(orderItem.getPaymentInfoId()) == 0) {
                            continue;
                        }
                    }
                    paidBySinglePayment = false;
                    break;
                }

                if (paidBySinglePayment) {
                    for (PaymentDetails paymentInfo : getPaymentDetails()) {
                        if (paymentInfo.getId().compareTo(paymentInfoId) == 0) {
                            paymentInfo.getPaidPositions().add(positions.get(i));
                            break;
                        }
                    }
                }
            }
        }

        // Runs even when no positions exist, so cash-back amounts are refreshed either way.
        updateCashBackForPayments();
    }

    /**
     * Copies each cash-back payment's amount onto its parent; the parent must be among the
     * payments, since the found payment is used without a null check. Refunded-order copies are
     * skipped.
     */
    private void updateCashBackForPayments() {
        if (this instanceof RefundedOrderDetails) {
            return;
        }
        for (PaymentDetails paymentInfo : getPaymentDetails()) {
            if (paymentInfo.isCashBackPayment()) {
                IterableUtils.find(getPaymentDetails(),
                        parentPaymentInfo -> parentPaymentInfo.getId().compareTo(paymentInfo.getParentPaymentInfoId()) == 0)
                        .setCashBackAmount(paymentInfo.getPaymentAmount());
            }
        }
    }

    public boolean hasCreditCardPayments() {
        if (getPaymentDetails() != null) {
            for (PaymentDetails paymentInfo : getPaymentDetails()) {
                if (paymentInfo.isCreditPayment()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Lines flagged as removed from this order level; the getter creates the list lazily.
     */
    private ArrayList<OrderItem> deletedAddons;
    /**
     * Per-discount scratch lists filled side by side in
     * calculateDiscountForDiscountItemAndDiscount: the entry at index i belongs to the line or
     * addon at the same index.
     */
    private ArrayList<OrderItem> entireOrderDiscounts;
    private ArrayList<OrderItem> entireOrderDiscountItemsPrice;
    private ArrayList<OrderItem> orderItemsForBogo;
    /**
     * Units already covered by the current discount, compared with its per-order maximum.
     */
    private BigDecimal numOfItemsAppliedDiscount;

    public ArrayList<PaymentDetails> getCreditCardPayments() {
        ArrayList<PaymentDetails> creditCardPayments = new ArrayList<>();
        for (PaymentDetails pay : this.getPaymentDetails()) {
            if (pay.isCreditPayment())
                creditCardPayments.add(pay);
        }
        return creditCardPayments;
    }


    /**
     * In position sorting with more than one group, the group positions without the last one;
     * otherwise the distinct non-zero positions of the lines.
     */
    public ArrayList<Integer> allPositions() {
        ArrayList<Integer> positions;

        if (getSortOrderItemsBy() == SortOrderItemsBy.Position && getOrderItemGroups().getItemsPositionGroups().size() > 1) {
            positions = new ArrayList<>(getOrderItemGroups().getItemsPositionGroups().subList(0, getOrderItemGroups().getItemsPositionGroups().size() - 1));
        } else {
            positions = allAssignedPositions();
        }

        return positions;
    }

    public ArrayList<Integer> allAssignedPositions() {
        return allPositionsWithZero(false);
    }

    /**
     * Sorted distinct non-zero positions of the lines, plus 0 at the end when asked for and any
     * line sits at position 0. Example: positions 3, 1, 0, 3 give [1, 3, 0].
     */
    public ArrayList<Integer> allPositionsWithZero(boolean hasZeo) {
        HashMap<Integer, Integer> positionSet = new HashMap<>();
        for (OrderItem orderItem : getOrderItems()) {
            Integer position = orderItem.getPositionNo();
            if (position != 0) {
                positionSet.put(position, position);
            }
        }

        ArrayList<Integer> positions = new ArrayList(positionSet.keySet());
        Collections.sort(positions, (position1, position2) -> position1.compareTo(position2));

        if (hasZeo) {
            ArrayList<OrderItem> zeroPositionItems = new ArrayList<>(CollectionUtils.select(getOrderItems(), orderItem -> orderItem.getPositionNo() == 0));
            if (zeroPositionItems.size() > 0) {
                positions.add(0);
            }
        }

        return positions;
    }

    /**
     * Run after loading: rebuilds line, addon, sub-item and charge taxes from their server lists,
     * relinks products from the menu registry when found, and resets each original quantity to the
     * loaded one. Sub-item taxes are rebuilt only inside variable bundles.
     */
    public void setupOrderItemTaxesAndProduct() {
        for (OrderItem orderItem : getOrderItems()) {
            orderItem.setupOrderItemTaxes(orderItem.getOrderItemTaxesServer());

            Product product = talnorio.getInstance().getMenuRegistry().findProductById(orderItem.getProductId());

            if (product != null)
                orderItem.setProduct(product);

            orderItem.setQuantityOriginal(orderItem.getQuantity());

            for (OrderItem addOn: orderItem.getAddOns()) {
                addOn.setupOrderItemTaxes(addOn.getOrderItemTaxesServer());

                Product addOnProduct = talnorio.getInstance().getMenuRegistry().findProductById(addOn.getProductId());

                if (addOnProduct != null)
                    addOn.setProduct(addOnProduct);

                addOn.setQuantityOriginal(addOn.getQuantity());
            }
            for (OrderItem subItem : orderItem.getSubItems()) {
                if (orderItem.isVariableBundle()) subItem.setupOrderItemTaxes(subItem.getOrderItemTaxesServer());

                if (subItem.getProductId() != null) {
                    Product subItemProduct = talnorio.getInstance().getMenuRegistry().findProductById(subItem.getProductId());

                    if (subItemProduct != null)
                        subItem.setProduct(subItemProduct);
                }
                subItem.setQuantityOriginal(subItem.getQuantity());
                for (OrderItem subItemAddOn : subItem.getAddOns()) {
                    subItemAddOn.setupOrderItemTaxes(subItemAddOn.getOrderItemTaxesServer());

                    Product subItemAddOnProduct = talnorio.getInstance().getMenuRegistry().findProductById(subItemAddOn.getProductId());

                    if (subItemAddOnProduct != null) subItemAddOn.setProduct(subItemAddOnProduct);

                    subItemAddOn.setQuantityOriginal(subItemAddOn.getQuantity());
                }
            }
        }
        for (ServiceChargeOrderItem gratuity : getServiceCharges()) {
            gratuity.setupOrderItemTaxes(gratuity.getOrderItemTaxesServer());
            gratuity.updateRefundQuantity();
        }
    }

    /**
     * Reverse of the setup above before saving; sub-items are handled only inside variable
     * bundles, while their addons always are.
     */
    private void setupOrderItemTaxesServer() {

        for (OrderItem item : getOrderItems()) {
            item.setupOrderItemTaxesServer();
            for (OrderItem addon : item.getAddOns()) {
                addon.setupOrderItemTaxesServer();
            }
            for (OrderItem subItem : item.getSubItems()) {
                if (item.isVariableBundle()) subItem.setupOrderItemTaxesServer();
                for (OrderItem subItemAddon : subItem.getAddOns()) {
                    subItemAddon.setupOrderItemTaxesServer();
                }
            }
        }
        for (OrderItem item : getServiceCharges()) {
            item.setupOrderItemTaxesServer();
        }
    }

    @Override
    public String toString() {
        return "{ Order details: [Code -" + this.transactionCode + "] , [Mode -" + this.orderMode + "] , [Catergory -" + this.orderCategory + "] , [OrderItems -" + this.orderItems + "] }";
    }

    /**
     * Example: two lines of one product with 1.5 and 1 units plus one weighed line give round(2.5)
     * = 3 plus 1, so 4. Lines without a product add their own rounded quantity.
     */
    public int getTotalCountOfOrderItems() {
        int totalCount = 0;
        if (getOrderItems().size() > 0) {
            // Sum quantities per product for products that are neither measurable nor time-based
            // Count measurable or time-based products individually

            LongSparseArray<BigDecimal> productIds = new LongSparseArray<>(getOrderItems().size());
            int otherCount = 0;

            for (OrderItem orderItem : getOrderItems()) {
                Product product = orderItem.getProduct();
                if (product != null) {
                    if (product.isMeasurable() || product.isTimeBased()) {
                        otherCount++;
                    } else {
                        BigDecimal qty = productIds.get(product.getId());
                        if (qty == null) productIds.append(product.getId(), orderItem.getQuantity());
                        else
                            productIds.put(product.getId(), qty.add(orderItem.getQuantity()));
                    }
                } else {
                    otherCount += orderItem.getQuantity().setScale(0, RoundingMode.HALF_UP).intValue();
                }
            }

            BigDecimal countFromMap = BigDecimal.ZERO;

            int size = productIds.size();
            for (int i = 0; i < size; i++) {
                BigDecimal qty = productIds.valueAt(i);
                countFromMap = countFromMap.add(qty);
            }

            countFromMap = countFromMap.setScale(0, RoundingMode.HALF_UP);

            totalCount = otherCount + countFromMap.intValue();
        }
        return totalCount;
    }

    /**
     * Only open orders are changed: each line's printed amount becomes its quantity on the line
     * and in its meta.
     */
    public void markOrderItemsPrinted() {
        if (this.isOpen()) {
            for (OrderItem oi : this.getOrderItems()) {
                oi.setAmountPrinted(oi.getQuantity());
                oi.getMeta().setAmountPrinted(oi.getQuantity());
            }
        }
    }

    /**
     * Copies printed amounts from matching line ids in another order; lines without an id on
     * either side are skipped, and only open orders are changed.
     */
    public void markOrderItemsPrintedFromOrder(OrderDetails src) {
        if (this.isOpen()) {
            for (OrderItem soi : src.getOrderItems()) {
                if (soi.getId() != null) {
                    for (OrderItem oi : this.getOrderItems()) {
                        if (oi.getId() != null) {
                            if (oi.getId().equals(soi.getId())) {
                                oi.setAmountPrinted(soi.getQuantity());
                                oi.getMeta().setAmountPrinted(soi.getQuantity());
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isSortByPosition() {
        return getSortOrderItemsBy() == SortOrderItemsBy.Position;
    }

    /**
     * The dialog is shown only for products, assemblies and bundles, when the merchant asks to
     * prompt on add and the order sorts by position or course.
     */
    public static boolean shouldDisplayChooseCourseDialog(OrderDetails currentOrder, OrderItem orderItem) {
        SortOrderItemsBy sortByModel = currentOrder.getSortOrderItemsBy();
        boolean isPromptPositionCourseWhenAdd = talnorio.getInstance().getAppComponent().getMerchantData().isPromptPositionCourseWhenAdd();
        boolean sortByCourse = sortByModel != null && (sortByModel == SortOrderItemsBy.Course);

        return shouldDisplayChooseCourseDialogPerType(orderItem) &&
                (isPromptPositionCourseWhenAdd && (currentOrder.isSortByPosition() || sortByCourse));
    }

    private static boolean shouldDisplayChooseCourseDialogPerType(OrderItem orderItem) {
        boolean should = false;
        switch (orderItem.getProductType()) {
            case Product:
            case Assembly:
            case Bundle:
                should = true;
                break;
            default:
                break;
        }
        return should;
    }

    /**
     * For each non-empty course group set to hold or fire, picks lines still eligible (hold:
     * status None; fire: below Fired) and marks whether they join a course that already has held
     * or fired lines.
     */
    public ArrayList<OrderItem> getAllQualifiedOrderItemsForHoldFire() {

        ArrayList<OrderItem> qualifiedItems = new ArrayList<>();

        for (int i = 0; i < this.getOrderItemGroups().getItemsGroups().size(); i++) {
            ArrayList<OrderItem> group = this.getOrderItemGroups().getItemsGroups().get(i);
            if (group.size() > 0) {
                OrderItem.UserSetHoldFireStatus status = this.getOrderItemGroups().getCourseGroupUserSetHoldFireStatusWithIndex(i);
                if (
                        status == OrderItem.UserSetHoldFireStatus.ToBeHeld ||
                                status == OrderItem.UserSetHoldFireStatus.ToBeFired
                ) {
                    ArrayList<OrderItem> qualifiedItemsPerCourse = null;
                    if (status == OrderItem.UserSetHoldFireStatus.ToBeHeld) {
                        qualifiedItemsPerCourse =
                                new ArrayList<>(
                                        CollectionUtils.select(
                                                group,
                                                orderItem -> orderItem.getHoldFireStatus() == OrderItem.HoldFireStatus.None
                                        ));
                    } else {
                        qualifiedItemsPerCourse =
                                new ArrayList<>(
                                        CollectionUtils.select(
                                                group,
                                                orderItem -> orderItem.getHoldFireStatus().ordinal() < OrderItem.HoldFireStatus.Fired.ordinal()
                                        ));
                    }

                    if (qualifiedItemsPerCourse.size() > 0) {
                        for (OrderItem qualifiedItem : qualifiedItemsPerCourse) {
                            qualifiedItem.setAdditionalItemOnFire(false);
                        }

                        if (status == OrderItem.UserSetHoldFireStatus.ToBeHeld) {
                            for (OrderItem qualifiedItem : qualifiedItemsPerCourse) {
                                qualifiedItem.setAdditionalItemOnFire(
                                        this.getOrderItemGroups().hasItemForCourseGroupInStatus(qualifiedItem.getCourseNo(), OrderItem.HoldFireStatus.Held)
                                );
                            }
                        } else {
                            for (OrderItem qualifiedItem : qualifiedItemsPerCourse) {
                                // When firing, a line joins an earlier fire if its course has
                                // fired lines, or has held lines and this line was never sent.
                                qualifiedItem.setAdditionalItemOnFire(
                                        this.getOrderItemGroups().hasItemForCourseGroupInStatus(qualifiedItem.getCourseNo(), OrderItem.HoldFireStatus.Fired) ||
                                                (
                                                        this.getOrderItemGroups().hasItemForCourseGroupInStatus(qualifiedItem.getCourseNo(), OrderItem.HoldFireStatus.Held) &&
                                                                !qualifiedItem.isSentToKitchen()
                                                )
                                );
                            }
                        }
                        qualifiedItems.addAll(qualifiedItemsPerCourse);
                    }
                }
            }
        }

        return qualifiedItems;
    }

    /**
     * Applies the course's chosen action: to hold, lines at None become Held; to fire, lines below
     * Fired become Fired with a fire time, and every line in the list is marked as fired by the
     * user.
     */
    public void updateHoldFireStatus(ArrayList<OrderItem> qualifiedItemsNotSentToKitchen) {
        int i, size = qualifiedItemsNotSentToKitchen.size();
        for (i = 0; i < size; i++) {
            OrderItem orderItem = qualifiedItemsNotSentToKitchen.get(i);
            OrderItem.UserSetHoldFireStatus status = this.getOrderItemGroups().getCourseGroupUserSetHoldFireStatusForCourseNo(orderItem.getCourseNo());

            if (status == OrderItem.UserSetHoldFireStatus.ToBeHeld) {
                if (orderItem.getHoldFireStatus() == OrderItem.HoldFireStatus.None)
                    orderItem.setHoldFireStatus(OrderItem.HoldFireStatus.Held);
            } else if (status == OrderItem.UserSetHoldFireStatus.ToBeFired) {
                if (orderItem.getHoldFireStatus().ordinal() < OrderItem.HoldFireStatus.Fired.ordinal()) {
                    orderItem.setHoldFireStatus(OrderItem.HoldFireStatus.Fired);
                    orderItem.setFireTimeSinceCreated();
                }
                orderItem.setUserSetHoldFireStatus(OrderItem.UserSetHoldFireStatus.Fired);
            }
        }
    }


    /**
     * Adds each fired group's size plus one until the first unfired group, then one more. Example:
     * a fired group of three lines followed by an unfired group gives 4 + 1 = 5; if every group is
     * fired the sum of all is returned.
     */
    public int getUnFiredIndex() {
        int unfiredIndex = 0;

        for (int i = 0; i < this.getOrderItemGroups().getItemsGroups().size(); i++) {
            OrderItem.HoldFireStatus status = this.getOrderItemGroups().getCourseGroupHoldFireStatusWithIndex(i);
            if (status != OrderItem.HoldFireStatus.Fired) {
                unfiredIndex++;
                break;
            }
            unfiredIndex += this.getOrderItemGroups().getItemsGroups().get(i).size() + 1;
        }

        return unfiredIndex;
    }

    /**
     * Index of the first course group not fully fired, or 0 when all are fired.
     */
    public int getUnfiredCourseGroupIndex() {
        int unfiredCourseGroupIndex = 0;

        for (int i = 0; i < this.getOrderItemGroups().getItemsGroups().size(); i++) {
            OrderItem.HoldFireStatus status = this.getOrderItemGroups().getCourseGroupHoldFireStatusWithIndex(i);
            if (status != OrderItem.HoldFireStatus.Fired) {
                unfiredCourseGroupIndex = i;
                break;
            }
        }

        return unfiredCourseGroupIndex;
    }

    /**
     * Clears the selection on all given lines, then selects only those with nothing sent yet.
     */
    public static void markItemsForFireTicket(Collection<OrderItem> selectedItems) {
        for (OrderItem orderItem : selectedItems)
            orderItem.setSelected(false);

        for (OrderItem orderItem : selectedItems) {
            if (BigDecimalKt.isZero(orderItem.getSentQuantity()))
                orderItem.setSelected(true);
        }
    }


    private void reduceInclusiveTaxes() {
        for (OrderItem orderItem : this.getOrderItems()) {
            orderItem.reduceInclusiveTaxes();
        }
    }

    /**
     * Counts live discount lines, leaving out automatic discounts that currently give nothing;
     * lines whose discount is no longer in the menu still count.
     */
    public int numberOfDiscountsApplied() {
        int res = 0;
        Discount discount;
        for (OrderItem orderItem : getOrderDiscounts()) {
            discount = talnorio.getInstance().getMenuRegistry().findDiscountById(orderItem.getDiscountId());
            if (!orderItem.isDeleted() &&
                    (discount == null ||
                            (!discount.isAutomatic() ||
                                    !BigDecimalKt.isZero(orderItem.getDiscountAmount())))) {
                res++;
            }
        }
        return res;
    }

    /**
     * Online orders need a discount allowed online; all others need one allowed in store.
     */
    public boolean canApplyDiscountToChannel(Discount discount) {
        return ((!isOnlineOrder() && discount.canApplyToInStore()) ||
                (isOnlineOrder() && discount.canApplyToOnline()));
    }

    /**
     * Gives a fresh client id to every line, addon, sub-item and sub-item addon whose id is null
     * or 0; it runs on each calculation, so lines built without an id get one before they are
     * summed.
     */
    private void setCGIDIfNeeded() {
        for (OrderItem orderItem : getOrderItems()) {
            if (orderItem.getId() == null || orderItem.getId().equals(0L)) {
                orderItem.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
            }

            for (OrderItem addon : orderItem.getAddOns()) {
                if (addon.getId() == null || addon.getId().equals(0L)) {
                    addon.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
                }
            }

            for (OrderItem subItem : orderItem.getSubItems()) {
                if (subItem.getId() == null || subItem.getId().equals(0L)) {
                    subItem.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
                }
                for (OrderItem itemAddon : subItem.getAddOns()) {
                    if (itemAddon.getId() == null || itemAddon.getId().equals(0L)) {
                        itemAddon.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
                    }
                }
            }
        }
    }

    /**
     * Only acts when coursing is enabled and the merchant sorts by course. New lines follow the
     * course's chosen status while it is below Fired, and are set to be fired when hold and fire
     * is off.
     */
    public void updateUserSetHoldFireStatusWithNewCourse(OrderItem newItem, Integer courseNo) {
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();

        if (!(merchantData.isEnableCoursing() &&
                merchantData.getSortOrderItemsBy() == SortOrderItemsBy.Course)
        ) return;

        if (merchantData.isAllowHoldAndFire()) {
            OrderItem.UserSetHoldFireStatus courseStatus = this.orderItemGroups.getCourseGroupUserSetHoldFireStatusForCourseNo(courseNo);
            if (courseStatus.ordinal() < OrderItem.UserSetHoldFireStatus.Fired.ordinal()) {
                newItem.setUserSetHoldFireStatus(courseStatus);
            } else { // course already fired - force fire this item
                newItem.setUserSetHoldFireStatus(OrderItem.UserSetHoldFireStatus.ToBeFired);
            }
        } else {
            newItem.setUserSetHoldFireStatus(OrderItem.UserSetHoldFireStatus.ToBeFired);
        }
    }

    /**
     * True for refunded-order copies and for any order in Refund mode; a null argument gives
     * false.
     */
    public static boolean isRefundMode(OrderDetails orderDetails) {
        return orderDetails instanceof RefundedOrderDetails
                || (orderDetails != null && orderDetails.getOrderMode() == OrderMode.Refund);
    }

    /**
     * Only with hold and fire allowed and course sorting: every line sent in full that is still at
     * None is recorded as fired in its meta with a fire time.
     */
    public void fillMetaDataWithFireHoldData() {
        OrderManager.PrintOptions printOptions = new OrderManager.PrintOptions();
        if (!talnorio.getInstance().getAppComponent().getMerchantData().isAllowHoldAndFire()) return;
        printOptions.holdFireConfig = OrderManager.HoldFireConfig.HoldFireConfigRegular;
        if (this.getSortOrderItemsBy() != SortOrderItemsBy.Course) return;

        for (OrderItem orderItem : orderItems) {
            if (!orderItem.isSentAllToKitchen()) continue;

            if (orderItem.getMeta().getHoldFireStatus() == OrderItem.HoldFireStatus.None) {
                orderItem.getMeta().setHoldFireStatus(OrderItem.HoldFireStatus.Fired);
                orderItem.setFireTimeSinceCreated();
            }
        }
    }
}
