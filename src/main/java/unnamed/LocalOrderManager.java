/*
 * Stores orders on the device for offline use and reads them back. saveLocalOrder skips returns,
 * exchanges, orders without an id and online orders. It normalizes the order, flattens it into a
 * LocalOrderEntity and hands the insert to ThreadUtil. Reads go to the DAO on the calling thread:
 * by id, either as a summary BaseOrderInfo or as a full OrderDetails with deleted items stripped;
 * or as open and closed lists, which first purge rows older than a day and then sort newest first.
 * Deletes and whole-database clears are handed to ThreadUtil.
 */
package unnamed;

import android.text.TextUtils;

import com.talnorio.androidclient.db.AppDatabase;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.order.BaseOrderInfo;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.Payments;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import io.reactivex.Single;

// Wrapper for offline order updates
public class LocalOrderManager {
    /**
     * Lazily created singleton; the manager holds no other state, so all data lives in the
     * database.
     */
    private static LocalOrderManager instance;

    public static LocalOrderManager getInstance() {
        if (instance == null) {
            instance = new LocalOrderManager();
        }
        return instance;
    }

    public void saveLocalOrder(final OrderDetails order) {
        if (!canSaveLocally(order))
            return;

        Logger.debug("save local order id=" + order.getId() + ", trans=" + order.getTransactionCode());
        // These steps change the caller's order object itself, before the snapshot is taken: emoji
        // become unicode, meta moves to meta data, sequences are numbered and the dirty flag is
        // cleared.
        order.convertEmojiToUnicode();
        order.metaToMetaData();
        order.enumerateSequences();
        // Cleared before serialization, so the stored copy reads back as not dirty.
        order.setDirtyFlag(false);

        // The entity, blobs included, is built here on the calling thread. The stored snapshot
        // therefore reflects the order as it is now, whatever the caller does to it after this
        // returns.
        final LocalOrderEntity localOrder = toLocalOrder(order);
        ThreadUtil.runOnIo(() -> insertLocalOrder(localOrder));
    }

    private static void insertLocalOrder(LocalOrderEntity localOrder) {
        AppDatabase.Companion.getInstance().getExtraDao().insertOrder(localOrder);
    }

    /**
     * An id is required because toLocalOrder unboxes it into the primitive orderId, which is also
     * the key for later lookups and deletes.
     */
    private boolean canSaveLocally(OrderDetails order) {
        return order.getOrderMode() != OrderDetails.OrderMode.Return &&
                order.getOrderMode() != OrderDetails.OrderMode.Exchange &&
                order.getId() != null &&
                !order.isOnlineOrder();
    }

    private LocalOrderEntity toLocalOrder(OrderDetails order) {
        String firstName = order.getCustomerFirstName();
        String lastName = order.getCustomerLastName();

        // Extract cardholder's name for preauth orders
        if (order.getCustomerFullName().length() == 0 && order.getPreAuthPayments().size() > 0) {
            PaymentDetails payment = order.getPreAuthPayments().get(0);
            if (payment.getCardHolderName().length() > 0) {
                firstName = payment.getCardHolderFirstName();
                lastName = payment.getCardHolderLastName();
            }
        }

        LocalOrderEntity localOrder = new LocalOrderEntity();
        localOrder.orderId = order.getId();
        localOrder.hostId = order.getHostId();
        localOrder.hostName = order.getHostName();
        localOrder.orderCategory = order.getOrderCategory();
        // Dates are stored as unix seconds; an empty string leaves the field at 0, which
        // toBaseOrderInfo treats as no time.
        if (!TextUtils.isEmpty(order.getOrderCreationTime())) {
            localOrder.timeCreated = DateFormats.toUnixSeconds(DateFormats.parseDateTimeQuietly(order.getOrderCreationTime()));
        }
        if (!TextUtils.isEmpty(order.getOrderClosedOn())) {
            localOrder.timeClosed = DateFormats.toUnixSeconds(DateFormats.parseDateTimeQuietly(order.getOrderClosedOn()));
        }
        // Stored without conversion but read back through fromUnixSeconds, so it round-trips only
        // as seconds.
        localOrder.timeModified = order.getModifiedOnClient();
        localOrder.transactionCode = order.getTransactionCode();
        localOrder.orderNumber = order.getOrderNumber();
        localOrder.status = order.getOrderStatus();
        localOrder.orderType = order.getOrderType();
        localOrder.orderTypeId = order.getOrderTypeId();
        localOrder.tableNo = order.getTableNo();
        localOrder.numberOfGuests = order.getNumGuests();
        // Stored as a double and rebuilt with BigDecimal.valueOf, so the scale can change: 12.50
        // reads back as 12.5.
        localOrder.orderAmount = order.getOrderAmount().doubleValue();
        localOrder.customerFirstName = firstName;
        localOrder.customerLastName = lastName;
        localOrder.hasCreditCardPayments = order.hasCreditCardPayments() ? 1 : 0;
        // No payments blob is written for a null or empty payment list, and readers then skip the
        // payment merge.
        if (order.getPaymentDetails() != null && order.getPaymentDetails().size() > 0) {
            localOrder.paymentsBlob = SerializationUtils.serialize(new Payments(order.getPaymentDetails()));
        }
        localOrder.note = order.getNote();
        localOrder.completionStatus = order.getCompletionStatus() != null ? order.getCompletionStatus().intValue() : -1;
        localOrder.estimatedReadyTime = order.getEstimatedReadyTime();
        localOrder.refundStatus = order.getRefundStatus();
        // A missing refund amount is stored as 0 and reads back as a zero BigDecimal, not null.
        localOrder.refundAmount = order.getRefundAmount() != null ? order.getRefundAmount().doubleValue() : 0;

        // Remove payments and serialize rest of the order
        ArrayList<PaymentDetails> payments = order.getPaymentDetails();
        order.setPaymentDetails(null);
        localOrder.detailsBlob = SerializationUtils.serialize(order);
        order.setPaymentDetails(payments);

        return localOrder;
    }

    public BaseOrderInfo getLocalBaseOrder(Long orderId) {
        if (orderId == null)
            return null;

        BaseOrderInfo baseOrder = null;
        // Synchronous DAO read on the calling thread. The result is null for a null id or when no
        // row matches.
        LocalOrderEntity localOrder = AppDatabase.Companion.getInstance().getExtraDao().getOrderById(orderId);
        if (localOrder != null) {
            Logger.debug("get local base order id=" + localOrder.orderId + ", trans=" + localOrder.transactionCode);
            baseOrder = toBaseOrderInfo(localOrder);
        }
        return baseOrder;
    }

    /**
     * Builds only the summary fields and payments from the row; the details blob is left unread.
     */
    private BaseOrderInfo toBaseOrderInfo(LocalOrderEntity localOrder) {
        BaseOrderInfo baseOrder = new BaseOrderInfo();
        baseOrder.setOrderId(localOrder.orderId);
        baseOrder.setHostId(localOrder.hostId);
        baseOrder.setHostName(localOrder.hostName);
        baseOrder.setOrderCategory(localOrder.orderCategory);
        // Timestamps of 0 leave the Date fields null; compareByTimeCreated sorts such rows last.
        if (localOrder.timeCreated > 0) {
            baseOrder.setTimeCreated(DateFormats.fromUnixSeconds(localOrder.timeCreated));
        }
        if (localOrder.timeModified > 0) {
            baseOrder.setTimeModified(DateFormats.fromUnixSeconds(localOrder.timeModified));
        }
        if (localOrder.timeClosed > 0) {
            baseOrder.setTimeClosed(DateFormats.fromUnixSeconds(localOrder.timeClosed));
        }
        baseOrder.setTransactionCode(localOrder.transactionCode);
        baseOrder.setOrderNumber(localOrder.orderNumber);
        baseOrder.setStatus(localOrder.status);
        baseOrder.setOrderType(localOrder.orderType);
        baseOrder.setOrderTypeId(localOrder.orderTypeId);
        baseOrder.setTableNo(localOrder.tableNo);
        baseOrder.setNumberOfGuests(localOrder.numberOfGuests);
        baseOrder.setOrderAmount(BigDecimal.valueOf(localOrder.orderAmount));
        baseOrder.setCustomerFirstName(localOrder.customerFirstName);
        baseOrder.setCustomerLastName(localOrder.customerLastName);
        baseOrder.setNote(localOrder.note);
        baseOrder.setCompletionStatus(localOrder.completionStatus);
        baseOrder.setEstimatedReadyTime(localOrder.estimatedReadyTime);
        baseOrder.setRefundStatus(localOrder.refundStatus);
        baseOrder.setRefundAmount(BigDecimal.valueOf(localOrder.refundAmount));
        // The stored 1 or 0 is passed through unchanged.
        baseOrder.setHasCCPayments(localOrder.hasCreditCardPayments);
        if (localOrder.paymentsBlob != null) {
            Payments payments = (Payments) SerializationUtils.deserialize(localOrder.paymentsBlob);
            if (payments != null) {
                baseOrder.setPaymentDetails(payments.getPaymentDetails());
            }
        }

        onBaseOrderLoaded(baseOrder);
        return baseOrder;
    }

    public OrderDetails getLocalOrder(Long orderId) {
        if (orderId == null)
            return null;

        LocalOrderEntity localOrder = AppDatabase.Companion.getInstance().getExtraDao().getOrderById(orderId);
        if (localOrder == null)
            return null;

        Logger.debug("get local order id=" + localOrder.orderId + ", trans=" + localOrder.transactionCode);
        // Null when the row has no details blob.
        OrderDetails order = LocalOrderEntity.toOrderDetails(localOrder);
        if (order == null)
            return null;

        // Every loaded order comes back in entry mode, unmerged and with no item selected,
        // whatever state it was saved in.
        order.setOrderMode(OrderDetails.OrderMode.Entry);
        order.setMerged(false);

        for (OrderItem orderItem : order.getOrderItems()) {
            orderItem.setSelected(false);
        }

        // Reverses the emoji conversion done on save.
        order.convertUnicodeToEmoji();
        // Only open orders go through OrderManager.prepareOrder, and it runs before the
        // deleted-item removal, so it still sees items flagged as deleted.
        if (order.isOpen()) {
            OrderManager.prepareOrder(order);
        }
        removeDeletedItems(order);
        return order;
    }

    private static boolean isNotDeleted(OrderItem orderItem) {
        return !orderItem.isDeleted();
    }

    /**
     * Keeps only entries whose isDeleted is false, at two levels: top-level items and discounts,
     * then each item's add-ons and sub-items, then each sub-item's add-ons. For example, items a,
     * b (deleted) and c become a and c.
     */
    private void removeDeletedItems(OrderDetails order) {
        Predicate<OrderItem> filter = orderItem -> isNotDeleted(orderItem);

        // Remove deleted order items
        if (order.getOrderItems().size() > 0) {
            order.setOrderItems(new ArrayList<>(CollectionUtils.select(order.getOrderItems(), filter)));
        }

        // Remove deleted add-ons and sub-items
        for (OrderItem orderItem : order.getOrderItems()) {
            removeDeletedAddOns(filter, orderItem);

            // Sub-items are filtered before their add-ons are visited, so deleted sub-items are
            // never walked.
            if (orderItem.getSubItems().size() > 0) {
                orderItem.setSubItems(new ArrayList<>(CollectionUtils.select(orderItem.getSubItems(), filter)));
            }

            for (OrderItem subItem : orderItem.getSubItems()) {
                removeDeletedAddOns(filter, subItem);
            }
        }

        // Remove deleted discounts
        if (order.getOrderDiscounts().size() > 0) {
            order.setOrderDiscounts(new ArrayList<>(CollectionUtils.select(order.getOrderDiscounts(), filter)));
        }
    }

    private void removeDeletedAddOns(Predicate<OrderItem> filter, OrderItem orderItem) {
        if (orderItem.getAddOns().size() <= 0)
            return;

        orderItem.setAddOns(new ArrayList<>(CollectionUtils.select(orderItem.getAddOns(), filter)));
    }

    public void deleteLocalOrder(Long orderId) {
        if (orderId == null)
            return;

        Logger.debug("delete local order id=" + orderId);
        // The delete is handed to ThreadUtil.runOnIo, and the count of removed rows is dropped.
        ThreadUtil.runOnIo(() -> deleteLocalOrderById(orderId));
    }

    private static void deleteLocalOrderById(Long orderId) {
        AppDatabase.Companion.getInstance().getExtraDao().deleteOrderById(orderId);
    }

    public ArrayList<BaseModel> getOpenOrders() {

        // Older than 1 day
        purgeOldOrders();

        List<LocalOrderEntity> localOrders = AppDatabase.Companion.getInstance().getExtraDao().getOpenOrderRows();

        ArrayList<BaseModel> allOrders = new ArrayList<>();
        for (LocalOrderEntity localOrder : localOrders) {
            allOrders.add(toBaseOrderInfo(localOrder));
        }

        // Newest created first; see compareByTimeCreated.
        Collections.sort(allOrders, (baseModel1, baseModel2) -> compareByTimeCreated(baseModel1, baseModel2));
        Logger.debug("get local open orders list: " + allOrders.size());
        return allOrders;
    }

    /**
     * Compares the second argument to the first, which gives descending order by creation time.
     * Orders saved without a creation time have none here and sort last.
     */
    private static int compareByTimeCreated(BaseModel baseModel1, BaseModel baseModel2) {
        Date timeCreated1 = ((BaseOrderInfo) baseModel1).getTimeCreated();
        Date timeCreated2 = ((BaseOrderInfo) baseModel2).getTimeCreated();
        if (timeCreated1 == null || timeCreated2 == null) {
            // Example: null and 10:00 gives 1, placing the null one after. 09:00 and 10:00 gives a
            // positive value, so 10:00 comes first.
            return timeCreated1 == null ? (timeCreated2 == null ? 0 : 1) : -1;
        }
        return timeCreated2.compareTo(timeCreated1);
    }

    private void purgeOldOrders() {

        // Delete local orders older than 1 day

        long threshold = DateFormats.toUnixSeconds(DateFormats.daysFromNow(-1));
        Logger.debug("purge open orders: " + AppDatabase.Companion.getInstance().getExtraDao().countOpenOrdersBefore(threshold));
        AppDatabase.Companion.getInstance().getExtraDao().deleteOpenOrdersBefore(threshold);

        threshold = DateFormats.toUnixSeconds(DateFormats.daysFromNow(-1));
        Logger.debug("purge closed orders: " + AppDatabase.Companion.getInstance().getExtraDao().countClosedOrdersBefore(threshold));
        AppDatabase.Companion.getInstance().getExtraDao().deleteClosedOrdersBefore(threshold);
    }

    public ArrayList<BaseModel> getClosedOrders() {

        // Older than 1 day
        purgeOldOrders();

        // Same purge and conversion as getOpenOrders, but sorted by close time.
        List<LocalOrderEntity> localOrders = AppDatabase.Companion.getInstance().getExtraDao().getClosedOrderRows();

        ArrayList<BaseModel> allOrders = new ArrayList<>();
        for (LocalOrderEntity localOrder : localOrders) {
            allOrders.add(toBaseOrderInfo(localOrder));
        }

        Collections.sort(allOrders, (baseModel1, baseModel2) -> compareByTimeClosed(baseModel1, baseModel2));
        Logger.debug("get local closed orders list: " + allOrders.size());
        return allOrders;
    }

    private static int compareByTimeClosed(BaseModel baseModel1, BaseModel baseModel2) {
        // Arguments are swapped, so later close times come first.
        return ((BaseOrderInfo) baseModel2).getTimeClosed().compareTo(((BaseOrderInfo) baseModel1).getTimeClosed());
    }

    private static void clearAllTables() {
        AppDatabase.Companion.getInstance().clearAllTables();
    }

    public void clearDatabase() {
        // Empties every table in the app database, not only local orders, through
        // ThreadUtil.runInBackground.
        ThreadUtil.runInBackground(() -> clearAllTables());
    }

    private void onBaseOrderLoaded(BaseOrderInfo baseOrder) {
    }
}
