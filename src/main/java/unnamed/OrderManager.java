/*
 * Keeps the point-of-sale order state: open orders merged from the server and from locally stored
 * copies, pages of closed orders, and the active order published as LiveData. Open and closed
 * lists are filtered by employee and search text and then cut into same-day groups for each tab.
 * Saving an order passes through checks that can stop it and post dialog requests on the EventBus;
 * some dialog buttons call saveOrder again. Kitchen tickets are printed by sorting items into one
 * bucket per printer. Cancels and refunds collect results in paymentBatch, submit it, and write
 * the outcome back into the active order.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.DialogInterface;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardFactory;
import com.talnorio.androidclient.model.giftcard.gateway.TalnorioGiftCardGateway;
import com.talnorio.androidclient.model.menu.BundleItem;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.MenuItem;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.BaseOrderInfo;
import com.talnorio.androidclient.model.order.ClosedOrderBaseInfo;
import com.talnorio.androidclient.model.order.OpenOrderBaseInfo;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;
import org.greenrobot.eventbus.ThreadMode;
import retrofit2.Call;
import retrofit2.Response;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Manager for pending & active orders. */
public class OrderManager {
    /**
     * Closed-order requests ask for PAGE_SIZE + 1 rows. A 31st row means another page exists; that
     * row is dropped and shown as the first row of the next page.
     */
    private static final Long PAGE_SIZE = 30L;
    /**
     * Static because printKitchenTickets is static. Each ticket-number request made by that method
     * replaces the previous callback.
     */
    private static transient retrofit2.Callback<TicketResponse> generateTicketNumberCallback;
    /**
     * Holds the active order. setValue only works on the main thread, so work done in the
     * background hands results back through AndroidSchedulers.mainThread().
     */
    private final MutableLiveData<OrderDetails> activeOrder = new MutableLiveData<OrderDetails>() {
    };
    /**
     * The list that filterOpenOrders groups. loadOpenOrders makes it the same list object as
     * pendingOrders, and searchOpenOrders replaces it with a filtered copy.
     */
    private ArrayList<BaseModel> openOrders;
    /**
     * Every open order known to the client: server summaries plus local BaseOrderInfo entries.
     * loadOpenOrders changes this list in place.
     */
    private ArrayList<BaseModel> pendingOrders;
    /**
     * Closed orders collected page after page. The first page replaces the list and later pages
     * are appended.
     */
    private ArrayList<BaseModel> closedOrders;
    /**
     * One list of day dates per OrderTab ordinal. It matches the same entry of orderGroups
     * position by position.
     */
    private ArrayList<ArrayList<Date>> groupDates = new ArrayList<>();
    /**
     * For each tab ordinal, a list of day groups, and each group is a list of orders from one day.
     */
    private ArrayList<ArrayList<ArrayList<? extends BaseModel>>> orderGroups = new ArrayList<>();
    private OrderStatusFilter statusFilter;
    private EmployeeFilter orderFilter;
    private OrderTab currentTab;
    /**
     * Orders with these ids are removed by filterOpenOrders before grouping.
     */
    private ArrayList<Long> removedOrderIds;
    private ArrayList<OrderType> orderTypes;
    /**
     * The visible, service and by-id collections are rebuilt by every call to loadOrderTypes.
     */
    private ArrayList<OrderType> visibleOrderTypes;
    private ArrayList<OrderType> serviceOrderTypes;
    private HashMap<Long, OrderType> orderTypesById;
    /**
     * Set by the closed-order response when more than PAGE_SIZE rows came back.
     */
    private boolean hasMoreClosedOrders;
    /**
     * The zero-based page of closed orders last requested. The skip value is pageIndex times
     * PAGE_SIZE.
     */
    private int pageIndex;
    private String searchText;
    /**
     * When this is SendToKitchen, the transfer-dialog paths send items to the kitchen instead of
     * only saving.
     */
    private KitchenSendMode kitchenSendMode;
    /**
     * actions and actionLabels are parallel lists, built together by buildActions so that the same
     * index gives an action and its label.
     */
    private ArrayList<OrderAction> actions;
    private ArrayList<String> actionLabels;

    /**
     * The refund transaction for the cancel in progress. cancelOrRefundPayment creates it, the
     * refund paths add payments to it, and it is set back to null after the submit response or a
     * submit failure.
     */
    private RefundTransaction paymentBatch;
    /**
     * When true, checkOwnershipTransfer returns false without asking. The dialog buttons set it
     * before they call saveOrder again, so the nested save is not stopped by a second prompt.
     */
    private boolean skipTransferPrompt;
    /**
     * Listener passed to cancelOrRefundPayment. applyRefundResponse calls it once and then clears
     * it.
     */
    private CompletionListener refundCallback;
    /**
     * Retrofit callbacks are kept in fields for as long as a request is running. Each new load
     * replaces the field.
     */
    private retrofit2.Callback<OpenOrdersResponse> openOrdersCallback;
    private retrofit2.Callback<OrderHistoryResponse> closedOrdersCallback;
    private retrofit2.Callback<OrderHistoryResponse> validateOrdersCallback;
    /**
     * Receives the response to PaymentSender.submitCancel. A successful HTTP response goes to
     * applyRefundResponse. A transport failure clears the batch and the listener without calling
     * the listener.
     */
    private final retrofit2.Callback<ExchangeResponse> paymentCallback = new retrofit2.Callback<ExchangeResponse>() {

        public void onResponse(Call<ExchangeResponse> call, Response<ExchangeResponse> response) {
            // Posted before the status is checked, so this counterpart of the FlagHolder(true)
            // posted at the start of the cancel goes out in every outcome.
            EventBus.getDefault().post(new FlagHolder(false));
            if (response.isSuccessful()) {
                ExchangeResponse exchangeResponse = response.body();
                applyRefundResponse(exchangeResponse);
            }
        }

        public void onFailure(Call<ExchangeResponse> call, Throwable t) {
            EventBus.getDefault().post(new FlagHolder(false));
            paymentBatch = null;
            refundCallback = null;
        }
    };

    /**
     * Order matters: the tab lists must exist before any grouping, and the search text must be
     * non-null because filterClosedOrders calls toLowerCase on it.
     */
    public OrderManager() {
        // one entry per tab, so get/set by tab ordinal stays within bounds
        for (int i = 0; i <= OrderTab.Online.ordinal(); i++) {
            // The lists are addressed with set and get by ordinal, which only works on positions
            // that already exist, so every tab starts with an empty entry.
            groupDates.add(new ArrayList<>());
            orderGroups.add(new ArrayList<>());
        }

        closedOrders = new ArrayList<>();
        hasMoreClosedOrders = false;
        // An empty string means no search. Both search filters treat a blank text as "match
        // everything".
        setSearchText("");

        setCurrentTab(OrderTab.Open);
        setOrderFilter(EmployeeFilter.All);
        setStatusFilter(OrderStatusFilter.AllOpen);
    }

    public OrderTab getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(OrderTab tab) {
        currentTab = tab;
    }

    /**
     * Created on first access, so callers can add ids without checking for null.
     */
    public ArrayList<Long> getRemovedOrderIds() {
        if (removedOrderIds == null) {
            removedOrderIds = new ArrayList<>();
        }
        return removedOrderIds;
    }

    /**
     * Prepares an open order for editing. For each non-deleted item it sets inventory tracking,
     * tax flags and discount amounts, and it adds the item's quantities to the matching menu
     * items' selected amounts. Those amounts only grow here; setActiveOrder resets them when
     * another order replaces this one. Calling this twice on the same order without a reset counts
     * every quantity twice. Finally it counts each open order discount on its menu Discount and
     * decides whether inclusive prices are shown.
     */
    public static void prepareOrder(OrderDetails order) {
        boolean noOrderItemsHasPrice = true;
        // Runs first so that each item has its taxes and product linked before the product and tax
        // checks below.
        order.setupOrderItemTaxesAndProduct();

        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        MenuRegistry menuRegistry = talnorio.getInstance().getMenuRegistry();

        for (OrderItem orderItem : order.getOrderItems()) {

            // Deleted items add nothing to the selected amounts and cannot switch off the
            // inclusive display.
            if (orderItem.isDeleted()) {
                continue;
            }

            Product product = menuRegistry.findProductById(orderItem.getProductId());

            if (product != null) {
                // An item tracks quantity only when its product inherits a positive inventory
                // count.
                orderItem.setIsTracksQuantity(product.getInventoryInherited() > 0);

                // If any of the item's discounts is a bundle discount, the item's default tax is
                // worked out again for dine-in or not. CollectionUtils.select builds the matching
                // sub-collection, and its size tells whether one exists.
                if (CollectionUtils.select(orderItem.getOrderDetailDiscounts(), discountItem -> {
                    return hasBundleDiscount(discountItem);
                }).size() > 0) {
                    orderItem.reevaluateDefaultTax(order.isDineIn());
                }

                // only accepted online orders keep their tax per unit
                if (!(order.isOnlineOrder() && order.getCompletionStatus() == OrderDetails.OnlineOrderStatus.Accepted.ordinal())) {
                    // For every other order the per-unit tax is zeroed here. For example, an open
                    // non-online order always has its item taxes zeroed, and an online order that
                    // is only New has them zeroed too.
                    orderItem.setTaxPerUnit(BigDecimal.ZERO);
                }

                orderItem.setIsInclusiveTaxesReducedForSubItemsAndAddons(true);

                // The flag starts true. The first item with a non-zero price and no priceInclusive
                // setting turns it false, and it stays false for the rest of the loop.
                if (noOrderItemsHasPrice && orderItem.getMeta().getPriceInclusive() == null && BigDecimalKt.isNotZero(orderItem.getPrice())) {
                    // an item with a price but without an inclusive setting turns the inclusive display off
                    noOrderItemsHasPrice = false;
                }
            } else if (orderItem.isLoyaltyItem()) {

                // Loyalty items have no menu product. Their discount comes from the merchant's
                // loyalty redemption value.
                orderItem.setDiscountAmount(merchantData.getLoyaltyInfo().getRedemptionValue());

            } else if (orderItem.isCustomItem()) {

                // A custom item without a product gets a generated product with the item's
                // category id and product id. Later product lookups, such as printer selection in
                // getPrintersForItem, then find one.
                if (orderItem.getProduct() == null) {
                    Product customProduct = Product.customItemWithCategoryId(orderItem.getCategoryId());
                    customProduct.setId(orderItem.getProductId());
                    orderItem.setProduct(customProduct);
                }

                orderItem.setTaxPerUnit(BigDecimal.ZERO);
                orderItem.setIsInclusiveTaxesReduced(true);

                if (noOrderItemsHasPrice && orderItem.getMeta().getPriceInclusive() == null && BigDecimalKt.isNotZero(orderItem.getPrice())) {
                    // an item with a price but without an inclusive setting turns the inclusive display off
                    noOrderItemsHasPrice = false;
                }
            } else {
                orderItem.setIsInclusiveTaxesReducedForSubItemsAndAddons(true);
            }

            // Merged orders never change the selected amounts. Otherwise amounts are added only
            // for open non-online orders, or for online orders that are Accepted or Ready.
            if (!order.isMerged()) {
                if ((!order.isOnlineOrder() && order.isOpen()) ||
                        (order.isOnlineOrder() &&
                                (order.getCompletionStatus() == OrderDetails.OnlineOrderStatus.Accepted.ordinal() || order.getCompletionStatus() == OrderDetails.OnlineOrderStatus.Ready.ordinal()))) {
                    MenuItem item = menuRegistry.menuItemForOrderItem(orderItem);
                    if (item != null) {
                        // Both the current and the original quantities are added, so menu screens
                        // can compare what is selected now with what was there when the order was
                        // loaded.
                        item.setSelectedAmount(item.getSelectedAmount().add(orderItem.getQuantity()));
                        item.setSelectedAmountOriginal(item.getSelectedAmountOriginal().add(orderItem.getQuantityOriginal()));
                    }
                }
            }

        }

        // Stored on the merchant data, not on the order, so it applies to whichever order was
        // prepared last.
        merchantData.setShowInclusiveForOrder(noOrderItemsHasPrice);

        // Counts each active order discount once on its menu Discount. Merged and closed orders
        // are skipped, just as they are for item quantities.
        if (!order.isMerged() && order.isOpen()) {
            for (OrderItem orderItem : order.getOrderDiscounts()) {
                if (orderItem.isDeleted()) {
                    continue;
                }

                // The discount id is looked up as a long key, and the map value is cast to
                // Discount.
                Discount discount = (Discount) menuRegistry.getDiscountsById().get(orderItem.getDiscountId().longValue());
                if (discount != null) {
                    discount.setSelectedAmount(discount.getSelectedAmount().add(BigDecimal.ONE));
                }
            }
        }
    }

    /**
     * Deletes every item of a course or seat group through the order screen (OrderItemHolder
     * events), which asks for a void where needed and updates the groups.
     */
    public static void removeGroup(OrderDetails order, ArrayList<OrderItem> group) {
        // Loops over a copy, so handling of the posted events can change the group list without
        // breaking this loop.
        for (OrderItem orderItem : new ArrayList<>(group)) {
            EventBus.getDefault().post(new OrderItemHolder(orderItem));
        }
    }

    /**
     * Compares the item's discount type with the two bundle codes. The type must be non-null
     * because equals is called on it.
     */
    private static boolean hasBundleDiscount(OrderItem item) {
        return item.getDiscountType().equals("BC") || item.getDiscountType().equals("BP");
    }

    /**
     * Closed orders only need their taxes and products linked. They do not touch menu selected
     * amounts or discount counts.
     */
    public static void prepareClosedOrder(OrderDetails order) {
        order.setupOrderItemTaxesAndProduct();
    }

    /**
     * Picks the preparation by open state. Only open orders go through prepareOrder, which changes
     * menu selected amounts.
     */
    public static void prepareOrderByStatus(OrderDetails order) {
        if (order.isOpen()) {
            prepareOrder(order);
        } else {
            prepareClosedOrder(order);
        }
    }

    /**
     * Picks an order type from an id or, if there is none, from a name. A positive id always goes
     * through getOrderTypeById, which falls back to the first type when the id is unknown.
     * Example: id 0 and name "togo" with no togo type loaded gives getDefaultOrderType().
     */
    public OrderType resolveOrderType(Long orderTypeId, String orderTypeName) {
        // A null, zero or negative id skips the id lookup and falls through to the name.
        if (orderTypeId != null && orderTypeId > 0) {
            return getOrderTypeById(orderTypeId);
        }

        OrderType orderType = null;
        // Only the two names "tostay" and "togo" are recognised. Any other name goes to the
        // default type.
        if (orderTypeName != null) {
            if (orderTypeName.equals("tostay")) {
                orderType = getToStayType();
            } else if (orderTypeName.equals("togo")) {
                orderType = getToGoType();
            }
        }

        if (orderType == null) {
            orderType = getDefaultOrderType();
        }
        return orderType;
    }

    /**
     * Returns the type indexed under id. When the index is missing or holds no such id, it returns
     * the first loaded type, or null if none are loaded, so callers must handle null.
     */
    public OrderType getOrderTypeById(Long id) {
        if (orderTypesById == null || orderTypesById.get(id) == null) {
            if (orderTypes != null && orderTypes.size() > 0) {
                return orderTypes.get(0);
            } else {
                return null;
            }
        }
        return orderTypesById.get(id);
    }

    private static boolean isToStayType(OrderType type) {
        return type.getName().equals("tostay");
    }

    /**
     * IterableUtils.find returns null when no loaded type has this name.
     */
    private OrderType getToStayType() {

        return IterableUtils.find(getOrderTypes(), type -> isToStayType(type));
    }

    private static boolean isToGoType(OrderType type) {
        return type.getName().equals("togo");
    }

    private OrderType getToGoType() {

        return IterableUtils.find(getOrderTypes(), type -> isToGoType(type));
    }

    /**
     * When no types are loaded, a new to-stay type with id 1 is built and returned. It is not
     * stored, so each call returns a new object. Otherwise it returns the type whose id equals the
     * merchant's default type id, and if none matches, the first loaded type.
     */
    public OrderType getDefaultOrderType() {
        if (CollectionUtils.isEmpty(orderTypes)) {
            OrderType type = new OrderType();
            type.setName("tostay");
            type.setColor("Blue");
            type.setId(1L);
            return type;
        }

        // Ids are compared with equals, so a merchant default id of null matches no type.
        for (OrderType orderType : getOrderTypes()) {
            if (orderType.getId().equals(talnorio.getInstance().getAppComponent().getMerchantData().getDefaultOrderTypeId())) {
                return orderType;
            }
        }

        return getOrderTypes().get(0);
    }

    /**
     * Created on first access so callers can iterate without checking for null.
     */
    public ArrayList<OrderType> getOrderTypes() {
        if (orderTypes == null) {
            orderTypes = new ArrayList<>();
        }

        return orderTypes;
    }

    /** Stores the order types, indexes them by id and collects the visible and service ones; the invoice type is dropped. */
    public void loadOrderTypes(ArrayList<OrderType> orderTypesInput) {
        // Keeps the caller's list object itself, so removing the invoice type further down also
        // removes it from orderTypes.
        orderTypes = orderTypesInput;
        setVisibleOrderTypes(new ArrayList<>());
        setServiceOrderTypes(new ArrayList<>());
        setOrderTypesById(new HashMap<>());
        OrderType invoiceType = null;
        for (OrderType type : orderTypesInput) {
            // The invoice type is remembered and removed after the loop. Removing it inside the
            // for-each loop would throw ConcurrentModificationException.
            if (type.getName().equals("invoice")) {
                invoiceType = type;
            } else if (type.getName().equals("curbside")) {
                getVisibleOrderTypes().add(type);
            } else if (type.getName().equals("tostay") || type.getName().equals("togo")) {
                getVisibleOrderTypes().add(type);
                getServiceOrderTypes().add(type);
            }
            // Every type is indexed by id, including the invoice type and types that are neither
            // visible nor service types, so getOrderTypeById can still return them.
            orderTypesById.put(type.getId(), type);
        }
        // Removes only the invoice type seen last if the input holds more than one.
        if (invoiceType != null) {
            orderTypesInput.remove(invoiceType);
        }
        // The menu receives the same list, now without the invoice type.
        talnorio.getInstance().getMenuRegistry().getMenu().setOrderTypes(orderTypesInput);
        Logger.debug("load all ordertypes: " + orderTypesInput.size());
    }

    /**
     * Created on first access. getServiceOrderTypes has no such default and returns null until
     * loadOrderTypes has run.
     */
    public ArrayList<OrderType> getVisibleOrderTypes() {
        if (visibleOrderTypes == null) {
            visibleOrderTypes = new ArrayList<>();
        }

        return visibleOrderTypes;
    }

    /**
     * Holds to-stay and to-go types only. It is null before loadOrderTypes.
     */
    public ArrayList<OrderType> getServiceOrderTypes() {
        return serviceOrderTypes;
    }

    public void setServiceOrderTypes(ArrayList<OrderType> jsonOrderTypes) {
        this.serviceOrderTypes = jsonOrderTypes;
    }

    public void setVisibleOrderTypes(ArrayList<OrderType> visibleOrderTypes) {
        this.visibleOrderTypes = visibleOrderTypes;
    }

    public void setKitchenSendMode(KitchenSendMode kitchenSendMode) {
        this.kitchenSendMode = kitchenSendMode;
    }

    /**
     * Fetches the unpaid order ids and merges them into pendingOrders. The steps run in this
     * order: drop local entries that the server no longer lists, fill in customer names, merge
     * each server entry, sort newest first, clean up stale pre-auth data, then publish and
     * regroup. The callback gets onFailure for an HTTP error or a transport failure, and
     * onComplete otherwise, even when the body is missing or not OK.
     */
    public void loadOpenOrders(Callback<OpenOrdersResponse> callback) {

        openOrdersCallback = new retrofit2.Callback<OpenOrdersResponse>() {

            // Runs on Retrofit's callback thread and changes the shared lists directly.
            public void onResponse(Call<OpenOrdersResponse> call, Response<OpenOrdersResponse> response) {

                // validate response
                if (!response.isSuccessful()) {
                    if (callback != null) {
                        callback.onFailure(new IllegalStateException());
                    }
                    Logger.warn("getOpenOrders !isSuccessful.");
                } else {
                    Logger.debug("Handling getOpenOrder response.");

                    OpenOrdersResponse openOrdersResponse = response.body();
                    // The field list itself, so the removals and merges below change pendingOrders
                    // in place.
                    ArrayList<BaseModel> pendingOrders = getPendingOrders();

                    if (openOrdersResponse != null && openOrdersResponse.isResponseOK()) {

                        // Must run before merging, because it decides which local entries stay by
                        // comparing them with the server list.
                        removeOrdersMissingFromServer(openOrdersResponse);

                        for (OpenOrderBaseInfo openOrderBaseInfo : openOrdersResponse.getOrderIdList()) {

                            // A customer name from saved pre-auth card data takes priority over a
                            // name parsed from the order note.
                            CreditCard savedCardData = talnorio.getInstance().getAppComponent().getMerchantData()
                                    .getSavedPreAuthorizedCardData(openOrderBaseInfo.getId());
                            if (savedCardData != null) {
                                openOrderBaseInfo.setCustomerFirstName(savedCardData.getNameFirst());
                                openOrderBaseInfo.setCustomerLastName(savedCardData.getNameLast());
                            } else {
                                // The note must be non-null, because its length is read.
                                if (openOrderBaseInfo.getNote().length() > 0) {
                                    ArrayList<String> extractor = OrderDetails.extractCardHolderNameFromOrderNotes(openOrderBaseInfo.getNote());
                                    // Two parsed parts are used as last name then first name. A
                                    // single part is used as the first name only.
                                    if (extractor.size() == 2) {
                                        openOrderBaseInfo.setCustomerLastName(extractor.get(0));
                                        openOrderBaseInfo.setCustomerFirstName(extractor.get(1));
                                    } else if (extractor.size() == 1) {
                                        openOrderBaseInfo.setCustomerFirstName(extractor.get(0));
                                    }
                                }
                            }

                            // Adds the server entry, or swaps it for a stale local copy.
                            mergeOpenOrder(openOrderBaseInfo, pendingOrders);

                        }

                        // sort open orders by date
                        Collections.sort(pendingOrders, dateComparator());

                        // clean up pre-auth data for orders not open anymore
                        if (talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthEnabled() && talnorio.getInstance()
                                .getOfflineQueueManager().getTaskQueueCount() == 0) {

                            // collect order ids
                            ArrayList<Long> openOrderIds = new ArrayList<>();
                            // Collects the ids of both kinds of entries. Each kind stores its id
                            // under a different getter.
                            for (BaseModel baseModel : pendingOrders) {
                                if (baseModel instanceof BaseOrderInfo) {
                                    openOrderIds.add(((BaseOrderInfo) baseModel).getOrderId());
                                } else if (baseModel instanceof OpenOrderBaseInfo) {
                                    openOrderIds.add(((OpenOrderBaseInfo) baseModel).getId());
                                }
                            }

                            // compare with orders that have locally saved pre-auth data
                            ArrayList<Long> orderIdsWithPreAuthData = talnorio.getInstance()
                                    .getAppComponent()
                                    .getMerchantData()
                                    .getPreAuthOrderIds();

                            // The intersection holds saved pre-auth ids that still belong to open
                            // orders. Example: saved ids 1, 2, 3 and open ids 2, 5 give an
                            // intersection of 2, so the data for 1 and 3 is removed.
                            Collection<Long> ordersWithDanglingData = CollectionUtils.intersection(orderIdsWithPreAuthData, openOrderIds);

                            // clean up
                            ArrayList<Long> orderIdsToRemove = new ArrayList<>();

                            // A separate list of ids to remove is built first, so the saved id
                            // list is not changed while this loop reads it.
                            for (Long obj : orderIdsWithPreAuthData) {
                                if (!ordersWithDanglingData.contains(obj)) {
                                    orderIdsToRemove.add(obj);
                                }
                            }

                            for (Long orderId : orderIdsToRemove) {
                                Logger.debug("removing pre-auth data for " + orderId);

                                talnorio.getInstance().getAppComponent().getMerchantData().removeLocalPreAuthorizedDataForOrderId(orderId);
                            }

                        }

                    } else {
                        Logger.warn("Response is not OK! " + response.code());
                    }

                    // From here openOrders and pendingOrders are the same list object until
                    // searchOpenOrders replaces openOrders.
                    setOpenOrders(pendingOrders);
                    filterOpenOrders();
                    // Reached even when the body was missing or not OK, so the callback also gets
                    // onComplete in that case, possibly with null.
                    if (callback != null) {
                        callback.onComplete(openOrdersResponse);
                    }
                }
            }

            // Sorts newest first by creation date.
            private Comparator<BaseModel> dateComparator() {
                return (o1, o2) -> {
                    return compareModels(o1, o2);
                };
            }

            // Returns a positive value when m1 should come after m2. Example: m1 created at 10:00
            // and m2 at 11:00 gives a positive value, so m2 comes first.
            private int compareModels(BaseModel m1, BaseModel m2) {
                final Date o1Date = getModelDate(m1);
                final Date o2Date = getModelDate(m2);

                // Undated entries sort last.
                if (o1Date == null || o2Date == null) {
                    // If only o1 has no date it gets 1 and goes after o2. If only o2 has no date
                    // it gets -1. If both lack a date they compare equal.
                    return o1Date == null ? (o2Date == null ? 0 : 1) : -1;
                }

                // The arguments are reversed on purpose, which gives descending order.
                return o2Date.compareTo(o1Date);
            }

            // Local entries use their creation time and server entries have their creation text
            // parsed. A parse that fails gives null, which sorts last.
            private Date getModelDate(BaseModel model) {
                if (model instanceof BaseOrderInfo) {
                    return ((BaseOrderInfo) model).getTimeCreated();
                } else if (model instanceof OpenOrderBaseInfo) {
                    return DateFormats.parseDateTimeQuietly(((OpenOrderBaseInfo) model).getOrderCreationDate());
                }

                // Any other model type counts as created now, so it sorts among the newest.
                return new Date();
            }

            // On a transport failure the lists and groups stay unchanged.
            public void onFailure(Call<OpenOrdersResponse> call, Throwable t) {

                Logger.warn(t.toString());
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        };

        // The request runs asynchronously. The lists change only once the callback runs.
        OrderService.getUnpaidOrderIds(openOrdersCallback);
    }

    /**
     * Finds local BaseOrderInfo entries in pendingOrders whose ids the server no longer lists,
     * removes them, and passes their ids to reconcileLocalOrders. That method then decides whether
     * each local copy gets deleted or saved back to the server.
     */
    private void removeOrdersMissingFromServer(OpenOrdersResponse openOrdersResponse) {
        // remove when local entries no longer exist on server
        ArrayList<BaseOrderInfo> payModelsToRemove = new ArrayList<>();
        ArrayList<Long> serverOrderIds = new ArrayList<>();
        // The offline queue identifies tasks by the order id as a string.
        OfflineQueueManager memoryTrimmer = talnorio.getInstance().getOfflineQueueManager();

        // iterate over a copy of the list
        ArrayList<BaseModel> pendingOrdersCopy = new ArrayList<>(getPendingOrders());
        // Reads from a copy so that the removal further down cannot affect this loop.
        for (BaseModel model : pendingOrdersCopy) {

            // Server summaries come from the response itself and never need this check.
            if (!(model instanceof BaseOrderInfo)) {
                continue;
            }

            BaseOrderInfo baseOrderInfo = (BaseOrderInfo) model;

            // An order that still has a queued offline task is kept even if the server does not
            // list it yet.
            if (memoryTrimmer.containsTask(baseOrderInfo.getOrderId().toString())) {
                // order still has a pending task
                continue;
            }

            boolean foundOrder = false;
            for (OpenOrderBaseInfo information : openOrdersResponse.getOrderIdList()) {
                // Longs are compared with compareTo, not ==, because == on boxed values compares
                // references.
                if (information.getId().compareTo(baseOrderInfo.getOrderId()) == 0) {
                    foundOrder = true;
                    break;
                }
            }
            if (!foundOrder) {
                payModelsToRemove.add(baseOrderInfo);
                serverOrderIds.add(baseOrderInfo.getOrderId());
            }
        }
        // removeAll uses equals on the entries collected from the copy.
        getPendingOrders().removeAll(payModelsToRemove);
        // Holds the ids of the local entries just removed. An empty list sends no request.
        reconcileLocalOrders(serverOrderIds);
    }

    /**
     * Merges one server entry into openOrders. If a local copy exists and the server modified the
     * order more than two seconds after it, with no queued task, the local copy is deleted and its
     * list entry replaced. Otherwise the local entry stays and the server entry is not added.
     * Without a local copy, the server entry is added only if no entry with the same id is already
     * in the list.
     */
    private void mergeOpenOrder(OpenOrderBaseInfo openOrderBaseInfo, ArrayList<BaseModel> openOrders) {

        Long orderId = openOrderBaseInfo.getId();

        BaseOrderInfo localOrder = talnorio.getInstance().getOrderManager().getOrderStore().getLocalBaseOrder(orderId);
        if (localOrder != null) {
            // Both times are whole Unix seconds. The extra two seconds let small clock differences
            // pass. Example: server 100 and local 97 gives 100 > 99, so the local copy is
            // replaced; local 98 gives 100 > 100, which is false, so it is kept.
            long serverOrderSecond = DateFormats.toUnixSeconds(DateFormats.parseDateTimeQuietly(openOrderBaseInfo.getOrderModificationDate()));
            long localOrderSecond = DateFormats.toUnixSeconds(localOrder.getTimeModified()) + 2L;
            // A queued offline task means local edits are waiting to upload, so the local copy
            // wins whatever the timestamps say.
            if (serverOrderSecond > localOrderSecond && !talnorio.getInstance().getOfflineQueueManager().containsTask(localOrder.getOrderId().toString())) {

                //local data is older, remove it
                talnorio.getInstance().getOrderManager().getOrderStore().deleteLocalOrder(localOrder.getOrderId());

                //remove local order existing in the array and add server order data
                int indexToRemove = -1;
                // Only the first local entry with this id is removed before the server entry is
                // appended.
                for (int i = 0; i < openOrders.size(); i++) {
                    BaseModel baseModel = openOrders.get(i);
                    if (baseModel instanceof BaseOrderInfo && ((BaseOrderInfo) baseModel).getOrderId().compareTo(orderId) == 0) {
                        indexToRemove = i;
                        break;
                    }
                }

                if (indexToRemove >= 0) {
                    openOrders.remove(indexToRemove);
                }
                openOrders.add(openOrderBaseInfo);
            }
        } else {
            // Matches both entry kinds by their own id getter, so a repeated server id is not
            // added twice.
            BaseModel matchingItem = IterableUtils.find(openOrders, baseModel -> {

                return matchesOrderId(orderId, baseModel);
            });

            if (matchingItem == null) {
                openOrders.add(openOrderBaseInfo);
            }
        }
    }

    /**
     * Returns false for any other model type, so such entries never block an add.
     */
    private static boolean matchesOrderId(final Long orderId, BaseModel baseModel) {
        if (baseModel instanceof BaseOrderInfo) {
            return ((BaseOrderInfo) baseModel).getOrderId().equals(orderId);
        } else if (baseModel instanceof OpenOrderBaseInfo) {
            return ((OpenOrderBaseInfo) baseModel).getId().equals(orderId);
        }

        return false;
    }

    /**
     * Created on first access. loadOpenOrders and searchOpenOrders both read from this list.
     */
    private ArrayList<BaseModel> getPendingOrders() {
        if (pendingOrders == null) {
            pendingOrders = new ArrayList<>();
        }
        return pendingOrders;
    }

    /** Filter the open orders to show by selected filter option. */
    public void filterOpenOrders() {

        // With the Mine filter, a new list of the current employee's orders is built. With All,
        // the openOrders list itself is used.
        ArrayList<BaseModel> filteredOutData = null;
        // Mine keeps server entries whose user id matches and local entries whose host id matches.
        if (getOrderFilter() == EmployeeFilter.Mine) {

            Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
            // With no current employee the method returns before grouping, so the Open tab keeps
            // its previous groups.
            if (employee == null) {
                return;
            }

            final Long employeeId = employee.getId();

            // matchesEmployee uses Objects.equals, so entries with a null owner id match only a
            // null employee id.
            Predicate<BaseModel> predicate = m -> matchesEmployee(employeeId, m);
            filteredOutData = new ArrayList<>(CollectionUtils.select(getOpenOrders(), predicate));
        } else {
            // Here the removed-id loop below changes openOrders itself, and pendingOrders too
            // while both are the same list.
            filteredOutData = getOpenOrders();
        }

        // remove removed orderIds from available list
        for (Long removedOrderId : getRemovedOrderIds()) {
            // For each removed id, only the first matching entry is dropped.
            for (BaseModel model : filteredOutData) {
                if (model instanceof BaseOrderInfo) {
                    if (removedOrderId.compareTo(((BaseOrderInfo) model).getOrderId()) == 0) {
                        // The break right after remove ends the for-each loop, which would
                        // otherwise throw ConcurrentModificationException on its next step.
                        filteredOutData.remove(model);
                        break;
                    }
                } else if (model instanceof OpenOrderBaseInfo && removedOrderId.compareTo(((OpenOrderBaseInfo) model).getId()) == 0) {
                    filteredOutData.remove(model);
                    break;
                }
            }
        }

        // group according to date
        groupOrdersByDate(filteredOutData, OrderTab.Open);
        // Logs the number of day groups, not the number of orders.
        Logger.debug("size of filtered open orders: " + getOrderGroups().get(OrderTab.Open.ordinal()).size());
    }

    /**
     * Local entries are matched by host id and server entries by user id. Any other model type
     * never matches.
     */
    private static boolean matchesEmployee(final Long employeeId, BaseModel m) {
        if (m instanceof BaseOrderInfo) {

            return Objects.equals(((BaseOrderInfo) m).getHostId(), employeeId);
        } else if (m instanceof OpenOrderBaseInfo) {

            return Objects.equals(((OpenOrderBaseInfo) m).getUserId(), employeeId);
        }
        return false;
    }

    /**
     * Asks the server's history for local orders that left the open list. When the history returns
     * exactly as many orders as were asked for, each id found there has its local copy deleted,
     * and each id not found has its local copy saved to the server. When the counts differ, every
     * local copy is deleted. Example: ids 7 and 9 with a reply of 7 and 12 delete copy 7 and save
     * copy 9.
     */
    private void reconcileLocalOrders(ArrayList<Long> orderIds) {

        // An empty id list sends no request.
        if (orderIds.size() > 0) {
            validateOrdersCallback = new retrofit2.Callback<OrderHistoryResponse>() {

                public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {

                    OrderHistoryResponse historyResponse = response.body();

                    // A missing or not-OK body leaves all local copies as they are.
                    if (historyResponse != null && historyResponse.isResponseOK()) {

                        // The count check is the only thing that decides between matching each id
                        // and deleting all copies.
                        if (historyResponse.getOrders().size() == orderIds.size()) {

                            for (Long orderId : orderIds) {

                                ClosedOrderBaseInfo match = IterableUtils.find(historyResponse.getOrders(), t -> {
                                    return isSameOrderId(orderId, t);
                                });

                                // An id not in the history means the server never stored the
                                // order, so the local copy is uploaded, if it still exists.
                                if (match == null) {
                                    Logger.debug("cannot find order on server, save to server id=" + orderId);
                                    OrderDetails localOrder = talnorio.getInstance().getOrderManager().getOrderStore().getLocalOrder(orderId);
                                    if (localOrder != null) {
                                        OrderService.saveOrder(localOrder);
                                    }
                                } else {
                                    Logger.debug("delete local order id=" + orderId);
                                    talnorio.getInstance().getOrderManager().getOrderStore().deleteLocalOrder(orderId);
                                }
                            }
                        } else {
                            // With a count mismatch no id is matched, and every listed local copy
                            // is deleted.
                            for (Long orderId : orderIds) {
                                Logger.debug("delete local order id=" + orderId);
                                talnorio.getInstance().getOrderManager().getOrderStore().deleteLocalOrder(orderId);
                            }
                        }
                    }
                }

                private boolean isSameOrderId(Long orderId, ClosedOrderBaseInfo t) {
                    return t.getOrderId().compareTo(orderId) == 0;
                }

                // A transport failure changes nothing. The same ids come back on the next
                // open-order load if their entries appear again.
                public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                }
            };

            // Runs asynchronously, so local copies may still exist for a short time after
            // loadOpenOrders returns.
            OrderService.getOrderHistoryByIds(orderIds, validateOrdersCallback);
        }
    }

    /**
     * Every call returns the shared LocalOrderManager instance.
     */
    public LocalOrderManager getOrderStore() {
        return LocalOrderManager.getInstance();
    }

    public EmployeeFilter getOrderFilter() {
        return orderFilter;
    }

    /**
     * Created on first access so callers can iterate without checking for null.
     */
    public ArrayList<BaseModel> getOpenOrders() {
        if (openOrders == null) {
            openOrders = new ArrayList<>();
        }

        return openOrders;
    }

    /** Group closed or open orders according to date for list view. */
    public void groupOrdersByDate(ArrayList<? extends BaseModel> list, OrderTab tab) {
        // Both lists for the tab are replaced first, so an empty input leaves the tab with no
        // groups.
        getGroupDates().set(tab.ordinal(), new ArrayList<>());
        getOrderGroups().set(tab.ordinal(), new ArrayList<>());

        // Starts at the current time, so leading orders from today join the first group without
        // starting a new one.
        Date recentList = new Date();

        ArrayList<BaseModel> orderList = new ArrayList<>();

        // Groups only consecutive same-day orders, so the input must already be sorted by date.
        // Example: today, today, yesterday gives groups [a, b] and [c] with dates now and
        // yesterday. If a today order came after the yesterday one, it would form a third group.
        for (int i = 0; i < list.size(); i++) {
            Long orderId = (long) 0;
            Date orderDate = new Date();

            BaseModel model = list.get(i);

            // Each model kind gives its id and the date the list shows: creation time for open and
            // online orders, closing time for closed ones.
            if (model instanceof OpenOrderBaseInfo) {
                OpenOrderBaseInfo openOrderBaseInfo = (OpenOrderBaseInfo) model;
                orderId = openOrderBaseInfo.getId();

                orderDate = DateFormats.parseDateTimeQuietly(openOrderBaseInfo.getOrderCreationDate());

            } else if (model instanceof ClosedOrderBaseInfo) {
                ClosedOrderBaseInfo closedOrderBaseInfo = (ClosedOrderBaseInfo) model;

                orderId = closedOrderBaseInfo.getOrderId();

                orderDate = DateFormats.parseDateTimeQuietly(closedOrderBaseInfo.getOrderClosedDate());

            } else if (model instanceof OrderDetails) {
                // Full order details have three cases: online orders use their creation text, open
                // orders use the client creation time in milliseconds, and closed orders use their
                // closing text.
                OrderDetails detReDetails = (OrderDetails) model;
                orderId = detReDetails.getId();

                if (detReDetails.isOnlineOrder()) {
                    orderDate = DateFormats.parseDateTimeQuietly(detReDetails.getOrderCreationTime());
                } else {
                    orderDate = detReDetails.isOpen() ? new Date(detReDetails.getCreatedOnClient())
                                                      : DateFormats.parseDateTimeQuietly(detReDetails.getOrderClosedOn());
                }
            } else if (model instanceof BaseOrderInfo) {
                BaseOrderInfo baseOrderInfo = (BaseOrderInfo) model;

                orderId = baseOrderInfo.getOrderId();

                // Local entries use the creation time while open and the closing time once closed.
                orderDate = baseOrderInfo.isOpen() ? baseOrderInfo.getTimeCreated() : baseOrderInfo.getTimeClosed();

            }

            // A missing or unparseable date is logged and treated as now, so the order lands in
            // today's group.
            if (orderDate == null) {
                if (orderId == null) {
                    orderId = (long) 0;
                }

                Logger.debug("orderDate = null id:" + orderId + " class: " + model.getClass().getSimpleName());

                orderDate = new Date();
            }

            // A day change closes the current group, if it has any orders, and starts a new one
            // dated by this order.
            if (!DateFormats.isSameDay(recentList, orderDate)) {
                // The size check skips the empty group that exists before the first order.
                if (orderList.size() > 0) {
                    getOrderGroups().get(tab.ordinal()).add(orderList);
                    getGroupDates().get(tab.ordinal()).add(recentList);
                }

                orderList = new ArrayList<>();
                recentList = orderDate;
            }

            // A null model still takes part in the date handling, but it is never added to a
            // group.
            if (model != null) {
                orderList.add(model);
            }

            // After the last order the open group is flushed, so every order ends up in some
            // group.
            if (i == list.size() - 1) {
                getOrderGroups().get(tab.ordinal()).add(orderList);
                getGroupDates().get(tab.ordinal()).add(recentList);
            }
        }

        Logger.debug("size of orders results: " + getOrderGroups().get(tab.ordinal()).size());
        Logger.debug("size of dates: " + getGroupDates().get(tab.ordinal()).size());
    }

    /**
     * Outer list indexed by OrderTab ordinal. The constructor fills every position.
     */
    public ArrayList<ArrayList<ArrayList<? extends BaseModel>>> getOrderGroups() {
        if (orderGroups == null) {
            orderGroups = new ArrayList<>();
        }
        return orderGroups;
    }

    /**
     * Returned without a copy, so callers share this object.
     */
    public ArrayList<ArrayList<Date>> getGroupDates() {
        return groupDates;
    }

    /**
     * Replaces the list that filterOpenOrders groups. The caller's list object is stored as it is.
     */
    public void setOpenOrders(ArrayList<BaseModel> openOrders) {
        this.openOrders = openOrders;
    }

    /** Sets whether only the current employee's orders or all orders are shown. */
    public void setOrderFilter(EmployeeFilter orderFilter) {
        this.orderFilter = orderFilter;
    }

    /**
     * Stores the list as it is. loadOpenOrders then changes it in place.
     */
    public void setPendingOrders(ArrayList<BaseModel> pendingOrders) {
        this.pendingOrders = pendingOrders;
    }

    /** Load the first page of closed orders. */
    public void loadFirstClosedOrders(Callback<OrderHistoryResponse> callback) {
        // Starting again at page 0 makes the response replace closedOrders instead of appending to
        // it.
        pageIndex = 0;
        loadClosedOrders(0, callback);
    }

    /**
     * Requests one page of closed orders starting at skip. On success the rows are sorted newest
     * first, the list is replaced when skip is 0 or appended to otherwise, the extra row is cut,
     * hasMoreClosedOrders is set, and the Closed tab is regrouped. On any error the tab is
     * regrouped from the current list and the callback gets onFailure.
     */
    private void loadClosedOrders(int skip, Callback<OrderHistoryResponse> callback) {

        // An empty id asks for every employee's orders. That needs both the All filter and the
        // permission to see other employees' orders; otherwise the current employee's id is sent.
        // A current employee must exist, because it is dereferenced on both paths.
        String employeeId;
        if (getOrderFilter() == EmployeeFilter.All && talnorio.getInstance()
                .getAppComponent()
                .getCurrentEmployee()
                .getPermission(EmployeePermissions.Permission.ViewOtherEmployeeOrders)) {
            employeeId = "";
        } else {
            employeeId = talnorio.getInstance().getAppComponent().getCurrentEmployee().getId().toString();
        }

        // The limit is 31, one more than a page, so the reply shows whether another page follows.
        SearchOrderHistoryRequest.SearchCriteria criteria = new SearchOrderHistoryRequest.SearchCriteria(getSearchText(), employeeId, PAGE_SIZE + 1, (long) skip);

        // The callback captures skip, so each response knows whether it belongs to the first page.
        closedOrdersCallback = new retrofit2.Callback<OrderHistoryResponse>() {

            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {

                // Both an HTTP error and a not-OK body go on to the error path below.
                if (response.isSuccessful()) {
                    OrderHistoryResponse historyResponse = response.body();

                    // Sorts this page by closing time, newest first, before it is merged.
                    if (historyResponse != null && historyResponse.isResponseOK()) {

                        // sort
                        Collections.sort(historyResponse.getOrders(),
                                (o1, o2) -> DateFormats.parseDateTimeQuietly(o2.getOrderClosedDate())
                                        .compareTo(DateFormats.parseDateTimeQuietly(o1.getOrderClosedDate())));

                        // compare dates for server order & local list, if older then discard
                        if (skip == 0) {
                            // A new empty list replaces the old one, so a new search or filter
                            // result does not mix with earlier pages.
                            setClosedOrders(new ArrayList<>());
                            // Takes the closing date of the newest row in this page, or null when
                            // the page is empty.
                            Date latestOrderClosedDate =
                                    historyResponse.getOrders().size() > 0 ? DateFormats.parseDateTimeQuietly(historyResponse.getOrders().get(0).getOrderClosedDate()) : null;
                            // The newest closing date of this page is passed as the boundary for
                            // trimming.
                            trimClosedOrdersBefore(latestOrderClosedDate);
                        }

                        // add all to local list
                        getClosedOrders().addAll(historyResponse.getOrders());

                        // More than 30 rows means another page exists. Example: 31 rows keep 30
                        // and set the flag; 30 rows keep all and clear it.
                        if (historyResponse.getOrders()
                                .size() > PAGE_SIZE) {
                            // The last element of the whole list is the extra row just appended.
                            // The size check keeps at least one order.
                            if (getClosedOrders().size() > 1) {
                                getClosedOrders().remove(getClosedOrders().size() - 1);
                            }
                            // Read through hasMoreClosedOrders() to decide whether
                            // loadNextClosedOrders may be called.
                            setHasMoreClosedOrders(true);
                        } else {
                            setHasMoreClosedOrders(false);
                        }

                        Logger.debug("get closed orders: " + getClosedOrders().size());

                        // Regroups the whole list, so every page loaded so far is in the groups.
                        groupOrdersByDate(getClosedOrders(), OrderTab.Closed);

                        if (callback != null) {
                            callback.onComplete(historyResponse);
                        }
                        return;
                    }
                }

                // there was an error, filter anyway
                groupOrdersByDate(getClosedOrders(), OrderTab.Closed);
                // The Closed tab was already regrouped from the unchanged list above, so the view
                // keeps its previous data.
                if (callback != null) {
                    callback.onFailure(new IllegalStateException());
                }
            }

            // A transport failure also regroups the current list before the callback is told.
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {

                // Regrouping keeps the tab's groups in step with closedOrders even though nothing
                // new arrived.
                groupOrdersByDate(getClosedOrders(), OrderTab.Closed);
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        };

        // API for get closed orders in paginated format
        OrderService.getOrderHistory(criteria, closedOrdersCallback);
    }

    /**
     * Set to an empty string by the constructor. The closed-order filters call string methods on
     * it.
     */
    public String getSearchText() {
        return searchText;
    }

    /** Compare dates of response order with all current orders & remove them. */
    private void trimClosedOrdersBefore(Date latestOrderClosedDate) {
        // Nothing is trimmed for an empty page or an empty list.
        if (latestOrderClosedDate == null) {
            return;
        }

        if (getClosedOrders().size() == 0) {
            return;
        }

        // Finds the first local BaseOrderInfo closed earlier than the server's newest closing time
        // plus two seconds. Other entries are skipped. An index of -1 means there is no such
        // entry, and nothing is trimmed.
        int firstOverlappingOrderIndex = -1;
        int j = getClosedOrders().size();
        for (int i = 0; i < j; i++) {
            if (!(getClosedOrders().get(i) instanceof BaseOrderInfo)) {
                continue;
            }

            // Whole Unix seconds. The two-second margin has the same purpose as the margin used
            // when merging open orders.
            long localOldestClosedOrderSecond =
                    DateFormats.toUnixSeconds(((BaseOrderInfo) getClosedOrders().get(i)).getTimeClosed());
            long serverOldestClosedOrderSecond = DateFormats.toUnixSeconds(latestOrderClosedDate) + 2;
            if (localOldestClosedOrderSecond < serverOldestClosedOrderSecond) {
                firstOverlappingOrderIndex = i;
                break;
            }
        }

        // A match at index 0 empties the list.
        if (firstOverlappingOrderIndex == 0) {
            // first index, so trim list completely
            getClosedOrders().clear();
        } else if (firstOverlappingOrderIndex > 0) {
            // there's local list, remove matching object
            setClosedOrders(new ArrayList<>(getClosedOrders().subList(0, --firstOverlappingOrderIndex)));
        }
    }

    /**
     * Created on first access so callers can add pages without checking for null.
     */
    public ArrayList<BaseModel> getClosedOrders() {
        if (closedOrders == null) {
            closedOrders = new ArrayList<>();
        }

        return closedOrders;
    }

    /**
     * Stores the caller's list as it is. filterClosedOrders uses this to keep its filtered result.
     */
    public void setClosedOrders(ArrayList<BaseModel> closedOrders) {
        this.closedOrders = closedOrders;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Increments the page first and skips that many full pages. Example: the second call of a
     * session gives page 1 and skip 30, and the next gives page 2 and skip 60. Each request
     * fetches 31 rows, so the extra row of one page becomes the first row of the next.
     */
    public void loadNextClosedOrders(Callback<OrderHistoryResponse> callback) {
        pageIndex++;
        loadClosedOrders(getPageIndex() * PAGE_SIZE.intValue(), callback);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /** Filter the closed orders according to order filter option. */
    public void filterClosedOrders() {
        // Lower-cased once here, so each match only lower-cases the order fields.
        String searchText = getSearchText().toLowerCase();
        ArrayList<BaseModel> filteredOutData = filterClosedOrdersBySearch(searchText);
        filteredOutData = filterClosedOrdersByEmployee(filteredOutData);

        // The filtered result replaces closedOrders, so orders filtered out stay gone until the
        // next load.
        setClosedOrders(filteredOutData);

        groupOrdersByDate(filteredOutData, OrderTab.Closed);
        Logger.debug("size of filtered closed orders: " + getOrderGroups().get(OrderTab.Closed.ordinal()).size());
    }

    /**
     * The All filter returns the input unchanged. Mine without a current employee returns an empty
     * list.
     */
    private ArrayList<BaseModel> filterClosedOrdersByEmployee(ArrayList<BaseModel> filteredOutData) {
        if (getOrderFilter() != EmployeeFilter.Mine) {
            return filteredOutData;
        }

        Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (employee == null) {
            return new ArrayList<>();
        }

        final Long employeeId = employee.getId();

        // Keeps local entries by host id and server entries by user id.
        Predicate<BaseModel> predicate = m -> matchesClosedOrderEmployee(employeeId, m);
        Collection<BaseModel> filteredInData = CollectionUtils.select(filteredOutData, predicate);
        return new ArrayList<>(filteredInData);
    }

    /**
     * Uses compareTo, so the host id or user id must be non-null. The open-order filter uses
     * Objects.equals instead.
     */
    private static boolean matchesClosedOrderEmployee(final Long employeeId, BaseModel m) {
        if (m instanceof BaseOrderInfo) {
            return ((BaseOrderInfo) m).getHostId().compareTo(employeeId) == 0;
        } else if (m instanceof ClosedOrderBaseInfo) {
            return ((ClosedOrderBaseInfo) m).getUserId().compareTo(employeeId) == 0;
        }
        return false;
    }

    private ArrayList<BaseModel> filterClosedOrdersBySearch(String searchText) {

        // A blank search keeps every closed order, copied into a new list.
        if (searchText.trim().length() == 0) {
            return new ArrayList<>(getClosedOrders());
        }
        // searchText is expected to be lower-case already; matches are plain substring checks.
        Predicate<BaseModel> predicate = m -> matchesSearch(searchText, m);

        Collection<BaseModel> filteredInData = CollectionUtils.select(getClosedOrders(), predicate);
        return new ArrayList<>(filteredInData);
    }

    /**
     * Server closed entries are checked before local ones, each with its own field getters. Any
     * other model type never matches.
     */
    private boolean matchesSearch(String searchText, BaseModel m) {
        if (m instanceof ClosedOrderBaseInfo) {
            return matchesClosedSearch(searchText, (ClosedOrderBaseInfo) m);
        } else if (m instanceof BaseOrderInfo) {
            return matchesBaseSearch(searchText, (BaseOrderInfo) m);
        }
        return false;
    }

    /**
     * Matches if any one of transaction code, host name, table number, first, last or full
     * customer name contains the text. Every one of these getters must return non-null.
     */
    private boolean matchesClosedSearch(String searchText, ClosedOrderBaseInfo m) {
        return m.getTransactionCode().toLowerCase().contains(searchText) || m.hostName().toLowerCase()
                .contains(searchText) || m.getTableNo().toLowerCase()
                .contains(searchText) || m.getCustomerFirstName().toLowerCase()
                .contains(searchText) || m.getCustomerLastName().toLowerCase()
                .contains(searchText) || m.getCustomerFullName().toLowerCase()
                .contains(searchText);
    }

    /**
     * The same six fields as for server entries, read through the local entry's getters.
     */
    private boolean matchesBaseSearch(String searchText, BaseOrderInfo m) {
        return m.getTransactionCode().toLowerCase().contains(searchText) || m.getHostName().toLowerCase()
                .contains(searchText) || m.getTableNo().toLowerCase()
                .contains(searchText) || m.getCustomerFirstName().toLowerCase()
                .contains(searchText) || m.getCustomerLastName().toLowerCase()
                .contains(searchText) || m.getCustomerFullName().toLowerCase()
                .contains(searchText);
    }

    /** Filter the pending open orders by the search text. */
    public void searchOpenOrders(String searchText) {

        // Trimmed and lower-cased once, so "  Ann " matches a customer named "ann". An empty text
        // is contained in every string, so every entry of a handled kind passes.
        final String searchLCase = searchText.trim().toLowerCase();

        // Only the lower-cased text is used for matching; the raw text is passed along but not
        // used.
        Predicate<BaseModel> searchPredicate = m -> matchesOpenSearch(searchLCase, searchText, m);

        // Always starts from the full pendingOrders list, so each search replaces the previous
        // result instead of narrowing it.
        this.setOpenOrders(new ArrayList<>(CollectionUtils.select(getPendingOrders(), searchPredicate)));
        // The employee filter and removed ids are then applied to the search result, and the Open
        // tab is regrouped.
        filterOpenOrders();
    }

    /**
     * Server entries are matched on their own six fields. Local entries reuse matchesBaseSearch.
     */
    private boolean matchesOpenSearch(String searchLCase, String searchText, BaseModel m) {
        if (m instanceof OpenOrderBaseInfo) {
            OpenOrderBaseInfo openOrderBaseInfo = (OpenOrderBaseInfo) m;
            return openOrderBaseInfo.getTransactionCode().toLowerCase().contains(searchLCase) || openOrderBaseInfo.getHostName()
                    .toLowerCase()
                    .contains(searchLCase) || openOrderBaseInfo.getTableNo()
                    .toLowerCase()
                    .contains(searchLCase) || openOrderBaseInfo.getCustomerFirstName()
                    .toLowerCase()
                    .contains(searchLCase) || openOrderBaseInfo.getCustomerLastName()
                    .toLowerCase()
                    .contains(searchLCase) || openOrderBaseInfo.getCustomerFullName()
                    .toLowerCase()
                    .contains(searchLCase);
        } else if (m instanceof BaseOrderInfo) {
            return matchesBaseSearch(searchLCase, (BaseOrderInfo) m);
        }
        return false;
    }

    /**
     * Fetches the server copy of an order and compares it with the local one. A null id returns at
     * once, before any request, so no FlagHolder(false) is posted for it.
     */
    public void validateOrderOnServer(Long orderId, final OrderDetails localOrderDetails) {

        Logger.debug("validate order from server id=" + orderId);
        if (orderId == null) {
            return;
        }

        // The comparison runs in the Retrofit callback, and it may delete the local copy and post
        // an order event.
        OrderService.getOrderById(orderId, new retrofit2.Callback<OrderDetailsResponse>() {

            public void onResponse(Call<OrderDetailsResponse> call, Response<OrderDetailsResponse> response) {
                OrderDetailsResponse orderResponse = response.body();
                // An HTTP error or a missing body goes through onFailure, so logging and the
                // FlagHolder(false) post happen in one place.
                if (!response.isSuccessful() || orderResponse == null) {
                    onFailure(call, new NetworkErrorException("!rawResponse.isSuccessful()"));
                    return;
                }

                OrderDetails serverOrder = orderResponse.getOrderDetails();
                compareWithServerOrder(serverOrder, localOrderDetails);
                // Posted after the comparison, so listeners see the flag change only once any
                // order event has been posted.
                EventBus.getDefault().post(new FlagHolder(false));
            }

            // Nothing local changes on a failure. The local copy stays as it is.
            public void onFailure(Call<OrderDetailsResponse> call, Throwable t) {

                Logger.debug("fail to get order " + orderId);
                Logger.debug(t.toString());

                EventBus.getDefault().post(new FlagHolder(false));
            }
        });
    }

    /**
     * Decides whether another device has made the local copy out of date. With a local copy:
     * deleted on the server gives Deleted, closed gives Closed, and otherwise the copy counts as
     * Modified if the status differs, the server's modifiedOnClient is more than 2 above the local
     * one, or the server has a payment date the local copy lacks or one more than two seconds
     * newer. Each case deletes the local copy and posts one event. Without a local copy, only the
     * Deleted and Closed cases are acted on.
     */
    private void compareWithServerOrder(OrderDetails serverOrderDetails, final OrderDetails localOrderDetails) {

        // A null server order changes nothing.
        if (serverOrderDetails == null) {
            Logger.debug("validateOrderOnServerWithLocalOrder is null");
            return;
        }

        final Long orderId = serverOrderDetails.getId();

        // The local status must be non-null, because equals is called on it.
        if (localOrderDetails != null) {

            String localOrderStatus = localOrderDetails.getOrderStatus();
            long localModifiedOnClient = localOrderDetails.getModifiedOnClient();
            Date localPaymentDate = localOrderDetails.getLastPaymentDate();

            // Deleted is checked before closed, so a deleted order that is also closed posts only
            // Deleted.
            if (serverOrderDetails.isDeleted()) {
                //break local order because it's deleted on another device
                getOrderStore().deleteLocalOrder(orderId);
                Logger.debug("local order is deleted by another device id=" + orderId);

                EventBus.getDefault().post(new OrderEvent(OrderEvent.OrderEventType.Deleted));

            } else if (!serverOrderDetails.isOpen()) {
                //break local order because it's closed on another device
                getOrderStore().deleteLocalOrder(orderId);
                Logger.debug("local order is closed by another device id=" + orderId);

                EventBus.getDefault().post(new OrderEvent(OrderEvent.OrderEventType.Closed));

            } else if (!localOrderStatus.equals(serverOrderDetails.getOrderStatus()) || serverOrderDetails.getModifiedOnClient() > localModifiedOnClient + 2 || (localPaymentDate == null && serverOrderDetails.getLastPaymentDate() != null) || (localPaymentDate != null
                    && serverOrderDetails.getLastPaymentDate() != null && DateFormats.toUnixSeconds(serverOrderDetails.getLastPaymentDate()) > DateFormats.toUnixSeconds(localPaymentDate) + 2)) {

                //break local order because server order model is newer than local one
                getOrderStore().deleteLocalOrder(orderId);
                // The Modified event carries the server order, so listeners receive the newer copy
                // along with the event.
                Logger.debug("local order is modified by another device id=" + orderId);

                EventBus.getDefault().post(new OrderEvent(OrderEvent.OrderEventType.Modified, serverOrderDetails));
            }
        } else {
            // Without a local copy, server edits alone post no event.
            if (serverOrderDetails.isDeleted()) {
                //break local order because it's deleted on another device
                getOrderStore().deleteLocalOrder(orderId);
                Logger.debug("local order is deleted by another device id=" + orderId);

                EventBus.getDefault().post(new OrderEvent(OrderEvent.OrderEventType.Deleted));

            } else if (!serverOrderDetails.isOpen()) {
                //break local order because it's closed on another device
                getOrderStore().deleteLocalOrder(orderId);
                Logger.debug("local order is closed by another device id=" + orderId);

                EventBus.getDefault().post(new OrderEvent(OrderEvent.OrderEventType.Closed));
            }
        }

    }

    /**
     * Posts FlagHolder(true), runs canSaveOrder, and only on success goes on to print, fill in
     * names, send the save request, clear the dirty flag and call the callback. When a check stops
     * the save, its dialog buttons may call saveOrder again. FlagHolder(false) is posted at the
     * end on every path.
     */
    public void saveOrder(Context context, OrderDetails order, boolean checkXerOrders, SaveCallback callback) {

        EventBus.getDefault().post(new FlagHolder(true));

        // A false result means a dialog was posted or the order failed a requirement. The order
        // keeps its dirty flag in that case.
        if (canSaveOrder(context, order, checkXerOrders, callback)) {
            // Reset so the next save asks about ownership again. The dialog paths set it true just
            // before their nested call, and the nested canSaveOrder has already run by this point.
            this.skipTransferPrompt = false;

            // With the AfterSave ticket setting, unsent items go to the kitchen before the save
            // request is built.
            if (talnorio.getInstance()
                    .getAppComponent()
                    .getMerchantData()
                    .getPrintOrderTickets() == MerchantData.PrintOrderTickets.AfterSave) {
                printKitchenTickets(context, order, null, null, null, null);
            }

            // An order without a customer name takes the card holder name from its first pre-auth
            // payment and is marked dirty so that the name is saved.
            if (order.getCustomerFullName().length() == 0 && order.getPreAuthPayments().size() > 0) {
                PaymentDetails details = order.getPreAuthPayments().get(0);
                order.setCustomerFirstName(details.getCardHolderFirstName());
                order.setCustomerLastName(details.getCardHolderLastName());
                order.setDirtyFlag(true);
            }

            // An existing, unchanged order with items sends no request, but its dirty flag is
            // still cleared and the callback still runs.
            if (!order.isNew() && !order.isDirty() && order.getOrderItems().size() > 0) {
                Logger.debug("No changes were done to order (id: " + order.getId() + ")");
            } else {

                // Logs a new order whose dirty flag is off; it is still saved below.
                if (!order.isDirty() && order.getId() == null) {
                    Logger.debug("Dirty flag problem.");
                }

                boolean itemVariantFound = false;

                for (OrderItem orderItem : order.getOrderItems()) {
                    // An item that refers to a base product but has no product linked means its
                    // variant was not found in the menu indexes.
                    if (orderItem.getBaseProductId() != null && orderItem.getBaseProductId() != 0 && orderItem.getProduct() == null) {

                        MenuRegistry menuRegistry = talnorio.getInstance().getMenuRegistry();
                        Product baseProduct = menuRegistry.findProductById(orderItem.getBaseProductId());

                        Logger.debug("Variant not found (item id: " + orderItem.getId() + "), base found: " + (baseProduct != null));

                        // Rebuilds the menu indexes first. If the product is still missing, the
                        // menu is reloaded with no callback.
                        talnorio.getInstance().getMenuRegistry().rebuildIndexes(talnorio.getInstance().getMenuRegistry().getMenu());
                        if (orderItem.getProduct() == null) {
                            Logger.debug("Variant not found after refreshing dictionary. Reloading menu..");

                            // The product is checked again right after this call, and it can only
                            // be found if the reload has already taken effect.
                            talnorio.getInstance().getMenuRegistry().fetchMenu((retrofit2.Callback) null);
                        }
                        if (orderItem.getProduct() == null) {
                            Logger.debug("Variant not found in reloaded menu.");
                        } else {
                            itemVariantFound = true;
                        }
                    }
                }

                // A recovered variant posts DirtyFlagHolder(Yes) before the save request.
                if (itemVariantFound) {
                    EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
                }

                // Sent even for an unchanged new order or one without items.
                OrderService.saveOrder(order);
            }

            // Cleared straight after the request is sent, without waiting for its response.
            order.setDirtyFlag(false);

            if (callback != null) {
                callback.onSaved();
            }
        }
        // Posted after any callback, and also when canSaveOrder stopped the save.
        EventBus.getDefault().post(new FlagHolder(false));
    }

    /**
     * Runs the blocking checks in a fixed order: pre-auth amount, ownership transfer for existing
     * orders not in batch edit, table number, then order type requirements. The first check that
     * blocks returns false, so at most one dialog is posted per attempt. Example: an order over
     * its pre-auth amount never reaches the ownership prompt.
     */
    public boolean canSaveOrder(Context context, OrderDetails order, boolean checkXerOrders, SaveCallback callback) {
        if (checkPreAuthAmount(order)) {
            Logger.debug("Can't save order - isValidatedPreAuthAmountSurpassed");
            return false;
        }

        if (order.isNew()) {
            // no conditions for a new order
        } else if (order.getOrderMode() != OrderDetails.OrderMode.BatchEdit) {
            // New orders and orders in batch edit never get the ownership prompt.
            if (checkOwnershipTransfer(context, order, checkXerOrders, callback)) {
                Logger.debug("Can't save order - batch edit");
                return false;
            }
        }

        if (checkTableNumberCollision(context, order, true, checkXerOrders, callback)) {
            Logger.debug("Can't save order - isOrderTableNumberColliding");
            return false;
        }

        // validateRequirements returns true when something required is missing, so true here means
        // the save stops.
        if (validateRequirements(order)) {
            return false;
        }

        return true;
    }

    /**
     * Returns true and posts a warning dialog when the amount still to pay is above the first
     * pre-auth payment. Example: 55.00 remaining against a 50.00 pre-auth blocks; exactly 50.00
     * passes. Orders without a pre-auth always pass.
     */
    public boolean checkPreAuthAmount(final OrderDetails order) {
        PaymentDetails auth = null;
        if (order.getPreAuthPayments().size() > 0) {
            auth = order.getPreAuthPayments().get(0);
        }
        final PaymentDetails preAuth = auth;

        // Only the first pre-auth payment is compared; any further ones are ignored.
        if (preAuth != null && order.getAmountRemainingToBePaid().compareTo(preAuth.getPaymentAmount()) > 0) {
            order.setCustomerFirstName(preAuth.getCardHolderFirstName());
            order.setCustomerLastName(preAuth.getCardHolderLastName());

            BigDecimal authAmount = preAuth.getPaymentAmount();

            // Continue cancels the pre-auth through applyPreAuthOverride. The Cancel button has no
            // handler, so the order stays as it is.
            EventBus.getDefault()
                    .post(new DialogParams(talnorio.getInstance()
                            .getString(R.string.Warning), talnorio.getInstance()
                            .getString(R.string.OrderExceedsPreAuthAmount, CurrencyFormatter
                                    .formatCurrency(order.getAmountRemainingToBePaid()), CurrencyFormatter
                                    .formatCurrency(authAmount)), new DialogButton(talnorio.getInstance()
                            .getString(R.string.Continue), (dialog, which) -> {
                        applyPreAuthOverride(order, preAuth, dialog, which);
                    }), new DialogButton(talnorio.getInstance().getString(R.string.Cancel))));

            // The card holder name has already been set on the order, even though the save stops
            // here.
            return true;
        }

        return false;
    }

    /**
     * Clears the dirty flag so the name change above is not treated as an edit, then cancels the
     * pre-auth with no completion listener.
     */
    private static void applyPreAuthOverride(final OrderDetails order, final PaymentDetails preAuth, DialogInterface dialog, int which) {
        order.setDirtyFlag(false);

        talnorio.getInstance().getOrderManager().cancelOrRefundPayment(order, preAuth, null);
    }

    /**
     * Returns true when a transfer question was asked or a save already ran, so the calling
     * saveOrder must not save again. Cashiers, and a prompt already answered, skip the check. The
     * message depends on the original owner O, the current owner W and employee E: O is E and W is
     * not gives "transfer to owner", W is E with O not E, or an unchanged owner other than E,
     * gives "transfer to you", any other change gives "from to", and an unchanged owner who is E
     * gives no prompt.
     */
    public boolean checkOwnershipTransfer(Context context, OrderDetails order, boolean checkXerOrders, SaveCallback callback) {
        Employee currentEmployee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (currentEmployee == null) {
            return false;
        }

        // Once set for a cashier, the flag stays true until the next successful saveOrder resets
        // it.
        if (currentEmployee.isCashier()) {
            skipTransferPrompt = true;
        }

        if (skipTransferPrompt) {
            return false;
        }

        Long currentEmployeeId = currentEmployee.getId();

        // Owner ids are compared with equals, so getOwnedBy and getOriginalOwnedBy must be
        // non-null.
        boolean orderOwnerChanged = !order.getOwnedBy().equals(order.getOriginalOwnedBy());
        boolean originalOwnedByCurrentEmployee = order.getOriginalOwnedBy().equals(currentEmployeeId);
        boolean ownedByCurrentEmployee = order.getOwnedBy().equals(currentEmployeeId);
        boolean shouldTransferForCurrentUser = originalOwnedByCurrentEmployee && !ownedByCurrentEmployee;
        boolean shouldTransferFromCurrentUser = !originalOwnedByCurrentEmployee && ownedByCurrentEmployee;
        boolean shouldTransferFromTo = orderOwnerChanged;

        String transferMessage;
        // Example: original and current owner 5, employee 8. The owner is unchanged and not the
        // employee, so the "transfer to you" message is chosen and the three-button dialog further
        // down is posted.
        if (shouldTransferForCurrentUser) {
            transferMessage = talnorio.getInstance().getString(R.string.TransferOrderToMessage, order.getOwnerName());
        } else if (shouldTransferFromCurrentUser || (!orderOwnerChanged && !ownedByCurrentEmployee)) {
            transferMessage = talnorio.getInstance().getString(R.string.TransferOrderToYouMessage, order.getOriginalOwnerName());
        } else if (shouldTransferFromTo) {
            transferMessage = talnorio.getInstance()
                    .getString(R.string.TransferOrderFromToMessage, order.getOriginalOwnerName(), order.getOwnerName());
        } else {
            transferMessage = "";
        }

        // An empty message means the employee already owns an unchanged order, so there is nothing
        // to ask and the save continues.
        if (transferMessage.length() > 0) {

            // A changed owner, or one that is the current employee, gets a two-button dialog:
            // Transfer saves as it is, and Cancel puts the original owner back without saving.
            if (shouldTransferFromTo || ownedByCurrentEmployee) {
                EventBus.getDefault()
                        .post(new DialogParams(talnorio.getInstance().getString(R.string.SaveAndTransferOrder), transferMessage, new DialogButton(talnorio.getInstance()
                                .getString(R.string.Transfer), (dialog, which) -> {
                            saveWithTransfer(context, order, checkXerOrders, callback, dialog, which);
                        }), new DialogButton(talnorio.getInstance().getString(R.string.Cancel), (dialog, which) -> {
                            revertOwnership(order, dialog, which);
                        })));

            } else {
                // With the skip preference set, the order is saved directly without a transfer.
                // That nested save runs here, and the true returned below stops the outer save.
                if (currentEmployee.getUserPreferences().isSkipEmployeeTransferPrompt()) {
                    skipTransferPrompt = true;
                    saveOrder(context, order, checkXerOrders, callback);
                } else {

                    // The three choices are to take over the order (if permitted), keep the
                    // current owner and save, or cancel with no handler.
                    EventBus.getDefault()
                            .post(new DialogParams(talnorio.getInstance().getString(R.string.SaveAndTransferOrder), transferMessage, new DialogButton(talnorio.getInstance()
                                    .getString(R.string.YesTransferToMe), (dialog, which) -> {
                                transferIfPermitted(currentEmployee, context, order, checkXerOrders, callback, dialog, which);
                            }), new DialogButton(talnorio.getInstance().getString(R.string.NoKeepEmployee), (dialog, which) -> {
                                saveWithoutTransfer(context, order, checkXerOrders, callback, dialog, which);
                            }), new DialogButton(talnorio.getInstance().getString(R.string.Cancel))));

                }
            }
            // True on both the dialog path and the direct-save path.
            return true;
        }

        return false;
    }

    /**
     * Without the TransferOrder permission nothing happens: no transfer, no save, and the dialog
     * choice has no effect.
     */
    void transferIfPermitted(Employee currentEmployee, Context context, final OrderDetails order, boolean checkXerOrders, SaveCallback callback, DialogInterface dialog, int which) {

        // After a transfer the flag goes back to false, so a later save on the same order asks
        // again.
        if (currentEmployee.getPermission(EmployeePermissions.Permission.TransferOrder)) {
            transferOrderToCurrentEmployee(context, order, checkXerOrders, callback);
            skipTransferPrompt = false;
        }
    }

    /**
     * Keeps the owner and continues. In kitchen-send mode the items are sent with a save and the
     * mode is reset to None. Otherwise a plain save runs, and it resets the flag itself.
     */
    private void saveWithoutTransfer(Context context, final OrderDetails order, boolean checkXerOrders, SaveCallback callback, DialogInterface dialog, int which) {
        skipTransferPrompt = true;

        // The flag is reset by hand here because sendItemsToKitchen never goes through saveOrder.
        if (kitchenSendMode == KitchenSendMode.SendToKitchen) {
            sendItemsToKitchen(context, order, null, null, true, true);
            setKitchenSendMode(KitchenSendMode.None);

            skipTransferPrompt = false;
        } else {
            saveOrder(context, order, checkXerOrders, callback);
        }
    }

    /**
     * Skips the prompt for the nested save, which keeps the owner that was already changed on the
     * order.
     */
    private void saveWithTransfer(Context context, final OrderDetails order, boolean checkXerOrders, SaveCallback callback, DialogInterface dialog, int which) {
        skipTransferPrompt = true;
        saveOrder(context, order, checkXerOrders, callback);
    }

    /**
     * Puts the original owner id and name back and republishes the order so observers show the
     * revert. Nothing is saved.
     */
    private void revertOwnership(OrderDetails order, DialogInterface dialog, int which) {
        order.setOwnedBy(order.getOriginalOwnedBy());
        order.setOwnerName(order.getOriginalOwnerName());

        // setValue needs the main thread, and these dialog handlers are expected to run there.
        setActiveOrder(order);
    }

    /**
     * Makes the current employee the owner, marks the order dirty and republishes it, then either
     * sends items to the kitchen with a save or runs a plain save with the prompt skipped.
     */
    private void transferOrderToCurrentEmployee(Context context, final OrderDetails order, boolean checkXerOrders, SaveCallback callback) {
        skipTransferPrompt = true;

        // The current employee is read twice, for the id and for the display name, and must be
        // non-null both times.
        Long currentEmployeeId = talnorio.getInstance().getAppComponent().getCurrentEmployee().getId();
        order.setOwnedBy(currentEmployeeId);
        order.setOwnerName(talnorio.getInstance().getAppComponent().getCurrentEmployee().getFirstNameLastInitial());
        order.setDirtyFlag(true);

        setActiveOrder(order);

        // Unlike saveWithoutTransfer, the kitchen send mode is left as it is here.
        if (kitchenSendMode == KitchenSendMode.SendToKitchen) {
            sendItemsToKitchen(context, order, null, null, true, true);
        } else {
            saveOrder(context, order, checkXerOrders, callback);
        }
    }

    private boolean checkTableNumberCollision(Context context, OrderDetails order, boolean saveAfterPrompt, boolean checkXerOrders, SaveCallback callback) {
        if (order.isAllowDuplicateTableNo() || order.getTableNo().length() == 0) {
            return false;
        }

        return false;
    }

    /**
     * Marks the order so the first condition of the table number check lets it through, then saves
     * again if asked to.
     */
    private void allowDuplicateTableNo(OrderDetails order, boolean saveAfterPrompt, Context context, boolean checkXerOrders, SaveCallback callback, DialogInterface dialog, int which) {
        order.setAllowDuplicateTableNo(true);

        if (saveAfterPrompt) {
            saveOrder(context, order, checkXerOrders, callback);
        }
    }

    /**
     * Clears the table number, marks the order dirty and republishes it before an optional save.
     */
    private void clearTableNoAndSave(OrderDetails order, boolean saveAfterPrompt, Context context, boolean checkXerOrders, SaveCallback callback, DialogInterface dialog, int which) {
        order.setTableNo(null);
        order.setDirtyFlag(true);

        setActiveOrder(order);

        if (saveAfterPrompt) {
            saveOrder(context, order, checkXerOrders, callback);
        }
    }

    /**
     * Returns true and posts an error dialog when the order type needs a customer, table number or
     * guest count that is missing. An unknown order type passes. The names of the missing fields
     * are joined with ", " in the order customer, table, guests; for example, a missing customer
     * and guest count gives two names in one message.
     */
    private boolean validateRequirements(OrderDetails order) {

        // validate order type requirements
        OrderType orderType = getOrderTypeById(order.getOrderTypeId());

        // An order type that cannot be resolved skips validation entirely and allows the save.
        if (orderType == null) {
            Logger.debug("OrderType is null for - " + order.getOrderTypeId());
            return false;
        }

        StringBuilder validationError = new StringBuilder();
        boolean addComma = false;
        // addComma puts a separator before every name except the first.
        if (orderType.isRequireCustomer() && order.getCustomerFullName().length() == 0) {
            validationError.append(addComma ? ", " : "");
            validationError.append(talnorio.getInstance().getString(R.string.Customer));
            addComma = true;
        }
        if (orderType.isRequireTableName() && order.getTableNo().length() == 0) {
            validationError.append(addComma ? ", " : "");
            validationError.append(talnorio.getInstance().getString(R.string.TableNumber));
            addComma = true;
        }

        // A guest count of zero or less counts as missing. Guests come last, so addComma is not
        // updated after them.
        if (orderType.isRequireGuestCount() && order.getNumGuests() <= 0) {
            validationError.append(addComma ? ", " : "");
            validationError.append(talnorio.getInstance().getString(R.string.GuestCount));
        }

        String validationMsg = null;
        if (validationError.length() > 0) {
            validationMsg = talnorio.getInstance().getString(R.string.OrderMissingRequirements, validationError.toString());
        }
        if (validationMsg != null) {
            EventBus.getDefault()
                    .post(new DialogParams(talnorio.getInstance().getString(R.string.SaveOrderError), validationMsg));
            return true;
        }
        return false;
    }

    /**
     * Reprints a kitchen ticket without changing sent quantities. sendToPrinters then prints only
     * to printers whose isBold() is true. The work runs on a single background thread.
     */
    public static void printKitchenTicket(Context context, OrderDetails order) {
        final PrintOptions options = new PrintOptions();
        // Marks this run as a reprint. Both sent-quantity updates and printing to printers that
        // are not bold depend on this flag.
        options.skipSentQuantityUpdate = true;

        ThreadUtil.runOnSingleThread(() -> printTicketWithOptions(context, order, options));
    }

    private static void printTicketWithOptions(Context context, OrderDetails order, PrintOptions options) {
        printKitchenTickets(context, order, null, null, options, null);
    }

    /**
     * Matches unsent, non-gift-card items at the position. The item's position number must be
     * non-null because compareTo is called on it.
     */
    private static boolean isAtPosition(final Integer positionNo, OrderItem orderItem) {
        return orderItem.getPositionNo().compareTo(positionNo) == 0 && !orderItem.isSentToKitchen() && orderItem.getProductType() != RegisterItem.Type.GiftCard;
    }

    /**
     * Sends the unsent items of one seat position, then saves the order. Hold and fire is never
     * applied on this path.
     */
    public void sendPositionToKitchen(Context context, OrderDetails order, Integer positionNumber) {
        Collection<OrderItem> collection = CollectionUtils.select(order.getOrderItems(), item -> {

            return isAtPosition(positionNumber, item);
        });

        final ArrayList<OrderItem> items = new ArrayList<>(collection);

        Logger.debug("send position " + positionNumber + " with " + items.size() + " items to kitchen");

        // An empty selection prints nothing and saves nothing.
        if (items.size() > 0) {
            sendItemsToKitchen(context, order, null, items, true, false);
        }
    }

    /**
     * Sends items to the kitchen when the KITCHEN_PRINTING feature is enabled. Otherwise it only
     * posts an upgrade dialog, with no print and no save. With itemIds and itemsToSend both null,
     * all unsent items are chosen. After printing, the completion optionally saves the order and
     * posts DirtyFlagHolder(Preserve).
     */
    public void sendItemsToKitchen(Context context, OrderDetails order, ArrayList<Long> itemIds, ArrayList<OrderItem> itemsToSend, boolean saveOrder, boolean checkKitchenDisplayPriority) {
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();

        if (merchantData.isFeatureEnabled("KITCHEN_PRINTING")) {
            final PrintOptions options = new PrintOptions();
            // Hold and fire applies only when asked for, with coursing enabled and items sorted by
            // course. The merchant's allow-hold-and-fire setting then picks Regular or FireOnly;
            // otherwise the config stays None.
            if (checkKitchenDisplayPriority && merchantData.isEnableCoursing() && order.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course) {
                options.holdFireConfig =
                        talnorio.getInstance().getAppComponent().getMerchantData().isAllowHoldAndFire() ? HoldFireConfig.HoldFireConfigRegular : HoldFireConfig.HoldFireConfigFireOnly;
            }

            // When the completion runs depends on the hold-and-fire config; see
            // printKitchenTickets.
            printKitchenTickets(context, order, itemIds, itemsToSend, options, () -> OrderManager.afterKitchenSend(saveOrder, order));
        } else {
            EventBus.getDefault()
                    .post(new DialogParams(talnorio.getInstance().getString(R.string.Alert_UpgradeTierMessage)));
        }
    }

    /**
     * Runs after printing. It saves only when asked, but always posts DirtyFlagHolder(Preserve).
     */
    private static void afterKitchenSend(boolean saveOrder, final OrderDetails order) {
        if (saveOrder) {
            OrderService.saveOrder(order);
        }

        EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Preserve));
    }

    /**
     * Chooses items, updates their sent quantities, sorts them into printer buckets, gets a ticket
     * number and prints. The ids in itemIds are matched against each item's category id. With
     * config None, the completion runs before any printing, even if nothing prints. Otherwise it
     * runs only after sendToPrinters, so an early return leaves it unrun. The ticket number is
     * either built on the device or fetched from the server.
     */
    public static void printKitchenTickets(Context context, final OrderDetails order, ArrayList<Long> itemIds, ArrayList<OrderItem> itemsToSend, final PrintOptions options, final OnCompleteListener completion) {
        Logger.debug(String.format("print kitchen ticket of order: %1$s", order.getTransactionCode()));
        // A null options argument becomes the defaults: update sent quantities, no hold and fire.
        final PrintOptions printOptions = options == null ? new PrintOptions() : options;
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        Collection<OrderItem> items;

        // Selection by category: non-discount, non-loyalty, non-gift-card items in the listed
        // categories. Items already fully sent are left out unless the config is Regular.
        if (itemIds != null) {
            Predicate<OrderItem> categoryFilter = item -> {

                return matchesCategoryItem(itemIds, printOptions, item);
            };

            // In diagnose mode the number of categories and the number of selected items are
            // logged.
            items = CollectionUtils.select(order.getOrderItems(), categoryFilter);
            if (merchantData.isDebugLevelDiagnose()) {
                Logger.debug(String.format(Locale.US, "category limitations set %1$d, printing items count= %2$d", itemIds.size(), items.size()));
            }
        } else if (itemsToSend != null) {
            // ignore getSortOrderItemsBy()
            items = CollectionUtils.select(itemsToSend, item -> isNotGiftCard(item));
        } else {
            // Default selection: every non-discount, non-loyalty, non-gift-card item of the order.
            // Items already fully sent are left out unless the config is Regular.
            Predicate<OrderItem> unsentFilter = item -> isUnsentItemForPrinting(printOptions, item);
            items = CollectionUtils.select(order.getOrderItems(), unsentFilter);
        }

        // With Regular hold and fire, the selected items are marked for a fire ticket unless the
        // merchant includes items on fire.
        if (printOptions.holdFireConfig == HoldFireConfig.HoldFireConfigRegular && !merchantData.isIncludeItemsOnFire()) {
            OrderDetails.markItemsForFireTicket(items);
        }

        // Regular hold and fire replaces the selection with the order's qualified hold-and-fire
        // items, so whatever was selected above is only used for the marking.
        if (printOptions.holdFireConfig == HoldFireConfig.HoldFireConfigRegular) {
            items = order.getAllQualifiedOrderItemsForHoldFire();
        }

        // A reprint keeps the sent quantities unchanged.
        if (!printOptions.skipSentQuantityUpdate) {
            OrderDetails.updateSentToKitchenQuantityForOrderItems(items);
        }

        // Set on every run, even when nothing ends up printing.
        order.setDirtyFlag(true);

        // With config None, the completion runs before the printing below.
        if (printOptions.holdFireConfig == HoldFireConfig.HoldFireConfigNone && completion != null) {
            completion.onComplete();
        }

        // Nothing selected means nothing is printed. Sent quantities and the dirty flag have
        // already been updated.
        if (items.size() <= 0) {
            Logger.warn("No items to print, abort.");
            return;
        }
        // Sub-items are filtered by sent quantity only on reprints, when compareSent is false.
        LongSparseArray<Collection<OrderItem>> printerInfo = bucketItemsByPrinter(items, !printOptions.skipSentQuantityUpdate);
        // With hold and fire on, having no buckets does not stop the run, so updateHoldFireStatus
        // in sendToPrinters still runs.
        if (printerInfo.size() <= 0 && printOptions.holdFireConfig == HoldFireConfig.HoldFireConfigNone) {
            Logger.debug("No printerInfo buckets when hold and fire is off, abort.");
            return;
        }

        final Collection<OrderItem> printingItems = items;

        // With sequential order numbers, the ticket uses the normalized number, or the transaction
        // code if there is none, and prints at once on this thread.
        if (merchantData.isAddSequentialOrderNumber()) {

            // print with order code
            String ticketNumber = String.format("%1$s", order.getNormalizedOrderNumber() != null ? order.getNormalizedOrderNumber()
                                                                                                : order.getTransactionCode());

            // Inserts the number into the localized ticket-number template.
            ticketNumber = String.format(talnorio.getInstance().getString(R.string.ReceiptTicketNumber), ticketNumber);

            // keepOpen is always false on both paths.
            sendToPrinters(context, printerInfo, order, printingItems, ticketNumber, false, printOptions);

            // With hold and fire on, the completion runs only after the printers have been sent
            // to.
            if (printOptions.holdFireConfig != HoldFireConfig.HoldFireConfigNone && completion != null) {
                completion.onComplete();
            }

        } else {
            // fetch ticket number & print it

            generateTicketNumberCallback = new retrofit2.Callback<TicketResponse>() {

                // An HTTP error or a body that is missing or not OK only logs. Nothing prints and
                // the completion never runs.
                public void onResponse(Call<TicketResponse> call, Response<TicketResponse> response) {

                    if (!response.isSuccessful()) {
                        Logger.debug("response is null");
                        return;
                    }

                    TicketResponse ticketResponse = response.body();

                    if (ticketResponse == null || !ticketResponse.isResponseOK()) {
                        Logger.debug("response is null");
                        return;
                    }

                    String newTicketNumber;
                    // A missing ticket falls back to the order's transaction code.
                    if (ticketResponse.getTicket() != null) {
                        newTicketNumber = ticketResponse.getTicket().toString();
                    } else {
                        newTicketNumber = order.getTransactionCode();
                    }
                    // Only guest employees store the ticket number on the order.
                    if (talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest()) {
                        order.setPrintedTicketNumber(newTicketNumber);
                    }

                    // The fetched number goes into the same localized template as on the
                    // sequential path.
                    String ticketNumber = String.format(talnorio.getInstance().getString(R.string.ReceiptTicketNumber), newTicketNumber);

                    sendToPrinters(context, printerInfo, order, printingItems, ticketNumber, false, printOptions);

                    if (printOptions.holdFireConfig != HoldFireConfig.HoldFireConfigNone && completion != null) {
                        completion.onComplete();
                    }
                }

                // A transport failure only logs. No ticket prints.
                public void onFailure(Call<TicketResponse> call, Throwable t) {
                    Logger.warn(t.toString());
                }
            };

            // The ticket number comes with the receipt-settings response, and printing happens in
            // the callback.
            OrderService.getReceiptSettings(generateTicketNumberCallback);
        }
    }

    /**
     * The item's discount id must equal 0, so discount lines are never printed. Fully sent items
     * still qualify under Regular hold and fire, because fire tickets include them.
     */
    private static boolean matchesCategoryItem(ArrayList list, PrintOptions options, OrderItem item) {
        return item.getDiscountId() == 0 && !item.isLoyaltyItem() && list.contains(item.getCategoryId()) && item.getProductType() != RegisterItem.Type.GiftCard
                && (options.holdFireConfig == HoldFireConfig.HoldFireConfigRegular || !item.isSentAllToKitchen());
    }

    private static boolean isNotGiftCard(OrderItem item) {

        return item.getProductType() != RegisterItem.Type.GiftCard;
    }

    /**
     * The same rules as the category match, without the category condition.
     */
    private static boolean isUnsentItemForPrinting(PrintOptions options, OrderItem item) {
        return item.getDiscountId() == 0 && !item.isLoyaltyItem() && item.getProductType() != RegisterItem.Type.GiftCard
                && (options.holdFireConfig == HoldFireConfig.HoldFireConfigRegular || !item.isSentAllToKitchen());
    }

    /** Groups the items, and if enabled their sub-items, by printer id. */
    private static LongSparseArray<Collection<OrderItem>> bucketItemsByPrinter(Collection<OrderItem> filteredOutData, boolean compareSent) {
        // Keys are printer identifiers. Each value holds the items that printer's ticket will
        // carry.
        LongSparseArray<Collection<OrderItem>> buckets = new LongSparseArray<>();
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        // Each item goes to every printer returned by getPrintersForItem.
        for (OrderItem orderItem : filteredOutData) {
            final HashSet<PrinterInfo> printers = getPrintersForItem(orderItem);

            logPrinterCount(merchantData, printers, orderItem);

            addItemToPrinterBuckets(orderItem, printers, buckets);

            // Without the merchant's sub-item ticket setting, sub-items ride only on their
            // parent's ticket.
            if (!merchantData.isSendOrderTicketsForSubItems()) {
                continue;
            }

            // When sent quantities were updated (compareSent true) every sub-item is considered.
            // On a reprint only sub-items with sent < quantity are.
            for (OrderItem subItem : orderItem.getSubItems()) {

                // when sent quantities were not updated, skip sub-items that were already sent
                if (compareSent || subItem.getSentQuantity().compareTo(subItem.getQuantity()) < 0) {
                    final HashSet<PrinterInfo> itemPrinters = getPrintersForItem(subItem);
                    // A sub-item skips printers that already print its parent. Example: parent
                    // printers {A, B} and sub-item printers {B, C} send the sub-item only to C.
                    itemPrinters.removeAll(printers);
                    addItemToPrinterBuckets(subItem, itemPrinters, buckets);
                }
            }
        }
        return buckets;
    }

    /**
     * Logs only in diagnose mode. The product name is "null" when the item has no product.
     */
    private static void logPrinterCount(MerchantData merchantData, HashSet<PrinterInfo> printers, OrderItem orderItem) {
        if (merchantData.isDebugLevelDiagnose()) {
            Product product = orderItem.getProduct();
            final String productName = product == null ? "null" : product.getName();
            Logger.debug("item printers count = " + printers.size() + ", for item = " + productName);
        }
    }

    /**
     * Prints one ticket per bucket. It finds the printer whose identifier equals the bucket key
     * among all configured printers; that printer must exist, because its methods are called
     * without a null check. A normal send updates the bucket's sent quantities and prints. A
     * reprint prints only to printers whose isBold() is true. The hold-and-fire status is then
     * updated from every printing item.
     */
    private static void sendToPrinters(Context context, LongSparseArray<Collection<OrderItem>> printerInfo, final OrderDetails order, final Collection<OrderItem> printingItems, String ticketCode, boolean keepOpen, PrintOptions options) {
        ArrayList<PrinterInfo> allPrinters = talnorio.getInstance().getPrinterManager().getAllPrinters();
        // LongSparseArray buckets are walked by index, reading keyAt and valueAt.
        for (int i = 0; i < printerInfo.size(); i++) {
            final int index = i;

            Collection<OrderItem> sendItems = printerInfo.valueAt(i);

            Predicate<PrinterInfo> printerKeyFilter = printer -> matchesPrinterKey(printerInfo, index, printer);

            PrinterInfo matchingPrinter = IterableUtils.find(allPrinters, printerKeyFilter);

            // On a normal send every matched printer prints. On a reprint a printer that is not
            // bold is skipped.
            if (!options.skipSentQuantityUpdate || matchingPrinter.isBold()) {
                if (!options.skipSentQuantityUpdate) {
                    OrderDetails.updateSentToKitchenQuantityForOrderItems(sendItems);
                }
                ReceiptPrinter.create(context, matchingPrinter)
                        .printKitchenTicket(context, order, sendItems, ticketCode, keepOpen, options);
            }

        }
        // Runs once after all buckets, with every item selected for printing, including items
        // whose printer was skipped.
        order.updateHoldFireStatus(new ArrayList<>(printingItems));
    }

    /**
     * Objects.equals compares the printer's identifier with the boxed bucket key.
     */
    private static boolean matchesPrinterKey(LongSparseArray printerInfo, int i, PrinterInfo printer) {
        return Objects.equals(printer.getIdentifier(), printerInfo.keyAt(i));
    }

    /**
     * Collects printers from three sources: the item's category, the tags of the base product, and
     * the tags of the base product's category plus its bundle constituents' tags. The HashSet
     * removes duplicates. Without a product only the category printers are returned, and without a
     * found category the category tags and bundle tags are left out.
     */
    private static HashSet<PrinterInfo> getPrintersForItem(OrderItem orderItem) {
        PrinterManager settings = talnorio.getInstance().getPrinterManager();
        ArrayList<PrinterInfo> printers = settings.getPrintersForCategory(orderItem.getCategoryId());
        HashSet<PrinterInfo> itemPrinters = new HashSet<>(printers);
        Product product = orderItem.getProduct();
        // Custom items get a generated product in prepareOrder, so this path stays for items that
        // still have none.
        if (product == null) {
            Logger.error("orderItem.getProduct() return null!!! abort");
            return itemPrinters;
        }
        // A variant product is switched to its base product, so tag routing follows the base
        // product.
        if (!product.isBaseProduct()) {
            product = product.getBaseProduct();
        }
        itemPrinters.addAll(settings.getPrintersForTags(product.getTags()));
        // The category is looked up from the base product, which may differ from the item's own
        // category id used above.
        MenuCategory category = talnorio.getInstance().getMenuRegistry().findCategoryById(product.getCategoryId());
        if (category == null) {
            Logger.errorThrowable(new IllegalStateException("Can't found category for " + product.toString()));
            return itemPrinters;
        }
        // Bundle tags are added to the list returned by getTags before printers are looked up for
        // them.
        ArrayList<Tag> tags = category.getTags();
        tags.addAll(getBundleTags(product));
        itemPrinters.addAll(settings.getPrintersForTags(tags));
        return itemPrinters;
    }

    /**
     * Returns the tags of bundle constituents that carry a tag id, in constituent order. A product
     * without constituents gives an empty list.
     */
    private static ArrayList<Tag> getBundleTags(Product product) {
        ArrayList<Tag> bundleTags = new ArrayList<>();
        ArrayList<BundleItem> bundles = product.getBundleConstituents();
        if (bundles.isEmpty()) {
            return bundleTags;
        }
        // Constituents without a tag id are skipped. The lookup result is added as it is.
        for (BundleItem item : bundles) {
            Long tagId = item.getTagId();
            if (tagId == null) {
                continue;
            }
            bundleTags.add(talnorio.getInstance().getMenuRegistry().findTagById(tagId));
        }
        return bundleTags;
    }

    /** Adds the item to the bucket of every given printer that has an identifier. */
    private static void addItemToPrinterBuckets(OrderItem orderItem, HashSet<PrinterInfo> printers, LongSparseArray<Collection<OrderItem>> buckets) {
        // for all printers to which this item should be sent
        for (PrinterInfo printer : printers) {
            // A printer without an identifier cannot be a LongSparseArray key, so it gets no
            // bucket.
            if (printer.getIdentifier() == null) {
                continue;
            }
            // The bucket is created the first time a printer is seen. Later items are appended to
            // the same list.
            Collection<OrderItem> bucket = buckets.get(printer.getIdentifier());
            if (bucket == null) {
                bucket = new ArrayList<>();
                buckets.put(printer.getIdentifier(), bucket);
            }

            bucket.add(orderItem);

            if (talnorio.getInstance().getAppComponent().getMerchantData().isDebugLevelDiagnose()) {
                Logger.debug("current Printer items count = " + bucket.size() + ", for Printer = " + printer.getPrinterName());
            }
        }
    }

    /**
     * Sends the unsent, non-gift-card items of one course, then saves. Hold and fire is not
     * applied here.
     */
    public void sendCourseToKitchen(Context context, final OrderDetails order, final Integer courseNo) {
        Collection<OrderItem> items = CollectionUtils.select(order.getOrderItems(), item -> {

            return isInCourse(courseNo, item);
        });

        final ArrayList<OrderItem> itemList = new ArrayList<>(items);

        Logger.debug("send course " + courseNo + " with " + itemList.size() + " items to kitchen");

        if (!itemList.isEmpty()) {
            sendItemsToKitchen(context, order, null, itemList, true, false);
        }
    }

    /**
     * Objects.equals matches a null course number against items that have no course.
     */
    private static boolean isInCourse(final Integer courseNo, OrderItem item) {
        return Objects.equals(item.getCourseNo(), courseNo) && !item.isSentToKitchen() && item.getProductType() != RegisterItem.Type.GiftCard;
    }

    /**
     * Null until loadOrderTypes has run.
     */
    public HashMap<Long, OrderType> getOrderTypesById() {
        return orderTypesById;
    }

    public void setOrderTypesById(HashMap<Long, OrderType> orderTypesById) {
        this.orderTypesById = orderTypesById;
    }

    /**
     * The display names come back in the same order as getOrderTypes.
     */
    public ArrayList<String> getOrderTypeDisplayNames() {
        return new ArrayList<>(CollectionUtils.collect(getOrderTypes(), OrderType::getDisplayName));
    }

    public OrderStatusFilter getStatusFilter() {
        return statusFilter;
    }

    public void setStatusFilter(OrderStatusFilter statusFilter) {
        this.statusFilter = statusFilter;
    }

    public boolean hasMoreClosedOrders() {
        return hasMoreClosedOrders;
    }

    public void setHasMoreClosedOrders(boolean hasMoreClosedOrders) {
        this.hasMoreClosedOrders = hasMoreClosedOrders;
    }

    /** Return the remaining product quantity as text, with up to three decimals. */
    public String getQuantityLabel(OrderDetails details, Product myProduct) {
        // Custom products and products with inventory off get an empty label.
        if (myProduct.isCustom() || myProduct.isInventoryOff()) {
            return "";
        }

        // Starts from the stock across variants. Outside return mode, the amount selected in this
        // order is subtracted.
        BigDecimal quantity = myProduct.getQuantityOfVariants();

        // With no order, or in return mode, the full stock is shown.
        if (details != null && details.getOrderMode() != OrderDetails.OrderMode.Return) {
            quantity = quantity.subtract(myProduct.getSelectedAmountNew());
        }

        // The number of decimals follows the scale, up to 3. Example: 10.50 - 2 = 8.50 with scale
        // 2 gives "8.50". A scale of 5 is shown with 3 decimals. A whole number is shown without
        // decimals. Formatting uses the default locale's decimal separator.
        if (quantity.scale() > 0) {
            return String.format("%." + Math.min(3, quantity.scale()) + "f", quantity.floatValue());
        } else {
            return String.valueOf(quantity.intValue());
        }
    }

    /**
     * Builds actions and labels together so that their indexes stay paired. Restaurant merchants
     * get the premium and kitchen actions. Every merchant gets service charges, and delete order
     * is added only when coursing is enabled. The lists are built once, so later changes to the
     * merchant settings are not reflected.
     */
    private void buildActions() {
        this.actions = new ArrayList<>();
        this.actionLabels = new ArrayList<>();

        // Every action inside this block needs the merchant to be a restaurant; the feature flags
        // then narrow the list further.
        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isRestaurant()) {
            if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("RESTAURANT_PREMIUM")) {
                actions.add(OrderAction.SplitMerge);
                actionLabels.add(talnorio.getInstance().getString(R.string.SplitAndMerge));
            }

            if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("KITCHEN_PRINTING")) {
                actions.add(OrderAction.RepeatSend);
                actionLabels.add(talnorio.getInstance().getString(R.string.RepeatAndSend));
            }

            actions.add(OrderAction.RepeatItems);
            actionLabels.add(talnorio.getInstance().getString(R.string.RepeatItems));

            actions.add(OrderAction.DeleteItems);
            actionLabels.add(talnorio.getInstance().getString(R.string.DeleteItems));

            if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("KITCHEN_PRINTING")) {
                actions.add(OrderAction.SendResend);
                actionLabels.add(talnorio.getInstance().getString(R.string.SendOrResend));
            }

            if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("RESTAURANT_PREMIUM")) {
                actions.add(OrderAction.SetPosition);
                actionLabels.add(talnorio.getInstance().getString(R.string.SetPosition));
                actions.add(OrderAction.SetCourse);
                actionLabels.add(talnorio.getInstance().getString(R.string.SetCourse));
            }
        }
        // Added for every merchant, after any restaurant actions.
        actions.add(OrderAction.ServiceCharges);
        actionLabels.add(talnorio.getInstance().getString(R.string.ServiceCharge));
        if (talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing()) {
            actions.add(OrderAction.DeleteOrder);
            actionLabels.add(talnorio.getInstance().getString(R.string.DeleteOrder));
        }
    }

    /**
     * Either getter builds both lists, so they are always created together.
     */
    public ArrayList<OrderAction> getActions() {
        if (actions == null) {
            buildActions();
        }

        return actions;
    }

    /**
     * Shares its build with getActions, so labels and actions line up by index.
     */
    public ArrayList<String> getActionLabels() {
        if (actionLabels == null) {
            buildActions();
        }

        return actionLabels;
    }

    /**
     * Returns the current LiveData value, which is null until an order is set.
     */
    public OrderDetails getActiveOrder() {
        return activeOrder.getValue();
    }

    /** Set the current active order. */
    public void setActiveOrder(OrderDetails details) {

        // reset old order item properties when another order becomes active
        OrderDetails oldOrder = activeOrder.getValue();
        // The old order's selected amounts are reset when the new value is null or an order that
        // is not equal to it. Setting the same order again keeps them.
        if (oldOrder != null) {

            if (details == null) {
                oldOrder.resetSelectedAmount();
            } else if (!details.equals(oldOrder)) {
                oldOrder.resetSelectedAmount();
            }

        }
        // Observers are notified even when the same order is set again.
        activeOrder.setValue(details);

        Logger.debug("Active order changed:" + details);
    }

    /**
     * Subscribes and also returns the current order. LiveData also gives the latest value to an
     * observer once it becomes active, so the observer may receive this order as well.
     */
    public OrderDetails observeActiveOrder(LifecycleOwner owner, Observer<OrderDetails> observer) {

        observeActiveOrderChanges(owner, observer);
        return activeOrder.getValue();
    }

    /**
     * The observer is tied to the owner's lifecycle and removed when that owner is destroyed.
     */
    public void observeActiveOrderChanges(LifecycleOwner owner, Observer<OrderDetails> observer) {

        activeOrder.observe(owner, observer);

    }

    /**
     * Returned as read-only LiveData; only this class sets values.
     */
    public LiveData<OrderDetails> getActiveOrderData() {
        return activeOrder;
    }

    /** Create a new default order and make it active. */
    public void createNewOrder() {
        // setDefault runs before publishing, so observers never see an order that has not been set
        // up.
        OrderDetails orderDetail = new OrderDetails();

        orderDetail.setDefault();
        setActiveOrder(orderDetail);
    }

    /** Calculate the order in the background, then make it active. */
    public void calculateAndActivate(final OrderDetails order) {
        // A null order clears the active order at once, with no background work.
        if (order == null) {
            setActiveOrder((OrderDetails) null);
            return;
        }
        // on the app's single thread, so that two calculations of one order never run at once
        Single.just(true)
                .observeOn(Schedulers.single())
                .map(value -> calculateOrderForRx(order, value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {

                    // The result value is always true. Only success matters.
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((Boolean) result);
                    }

                    public void handleResult(Boolean result) {
                        OrderManager.this.setActiveOrder(order);
                    }

                    // On an error the order is not activated and the previous active order stays.
                    @Override
                    public void onError(Throwable t) {
                        Logger.debug("error in order calculation");
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    /**
     * Wraps calculateOrder so the Rx map can call it. The flag passes through unchanged.
     */
    private static Boolean calculateOrderForRx(OrderDetails order, Boolean b) throws Exception {
        order.calculateOrder();
        return b;
    }

    public static void handleOrderItemsChanged(OrderDetails order, ArrayList<OrderItem> affectedOrderItems) {

    }

    /**
     * Handles a pre-auth that was never sent: the locally saved data is dropped and the order
     * republished. If the order is not pre-authorized, a failure dialog is posted instead.
     */
    private void removeLocalPreAuth(final OrderDetails order) {
        if (talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthorizedOrder(order)) {
            Logger.debug("removing local pre-auth");
            talnorio.getInstance().getAppComponent().getMerchantData().removeLocalPreAuthorizedDataForOrderId(order.getId());
            setActiveOrder(order);
        } else {
            Logger.debug("local pre-auth not found");
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.FailedToCancelPayment)));
        }

    }

    /**
     * Cancels or refunds one payment and puts the result into the active order. A pending
     * pre-auth, with id 0 and auth code "Pending", is removed locally with no network call. Every
     * other case posts FlagHolder(true), creates a new paymentBatch and stores the listener, then
     * takes one route: online refund for credit on online-paid orders, gateway cancel for other
     * credit payments, the gift-card credit API for the built-in gift-card gateway, and an
     * immediate local success for the rest.
     */
    public void cancelOrRefundPayment(final OrderDetails order, final PaymentDetails payment, CompletionListener completionListener) {

        // The id is compared with compareTo and the auth code with equals, so both must be
        // non-null.
        if (payment.isPreAuth() && payment.getId().compareTo(0L) == 0 && payment.getAuthCode().equals("Pending")) {
            removeLocalPreAuth(order);
            return;
        }

        EventBus.getDefault().post(new FlagHolder(true));

        // Must exist before any route below, because each route adds to the batch or reads it.
        paymentBatch = RefundTransaction.createPaymentRefund(order);
        refundCallback = completionListener;

        if (payment.isCreditPayment()) {

            // Online-paid orders are refunded through OrderRefundProcessor with just this one
            // payment.
            if (order.isPaidOnline()) {
                Callback callback = new Callback() {

                    @Override
                    public void onComplete(Object response) {
                        handleRefundResponse((ExchangeResponse) response);
                    }

                    public void handleRefundResponse(ExchangeResponse exchangeResponse) {
                        EventBus.getDefault().post(new FlagHolder(false));
                        applyRefundResponse(exchangeResponse);
                    }

                    @Override
                    public void onFailure(Throwable th) {
                        EventBus.getDefault().post(new FlagHolder(false));
                    }
                };

                OrderRefundProcessor refundProcessor = new OrderRefundProcessor();
                ArrayList<PaymentDetails> payments = new ArrayList<>();
                payments.add(payment);
                refundProcessor.refund(order, payments, callback);

            } else {
                // Registers for the gateway's events before cancelling, so the refund event cannot
                // arrive before this object listens for it.
                EventBus.getDefault().register(this);
                PaymentGateway.getInstance().cancelTransaction(payment);
            }
        } else if (payment.isGiftCardPayment() && GiftCardFactory.giftCardGateway() instanceof TalnorioGiftCardGateway) {
            // Only the built-in gift-card gateway is credited through this app's gift-card API.
            // Other gift-card gateways fall through to the local route.
            refundGiftCard(payment);
        } else {
            // Payments with no external processor are marked successful on the device and then
            // submitted.
            PaymentRefund refund = buildCancelPayment(payment);
            refund.getPaymentResponse().setStatus("SUCCESS");

            paymentBatch.addRefundedPayment(refund);
            subscribePaymentUpdates();
        }
    }

    /**
     * Credits the payment amount back to the gift card identified by the processor transaction
     * code. On success the result is copied into a refund response marked SUCCESS and recorded. An
     * HTTP error or a not-OK body posts a failure dialog. A transport failure only posts
     * FlagHolder(false).
     */
    private void refundGiftCard(PaymentDetails payment) {

        String emvReference = payment.getProcessorTransactionCode();

        GiftCardApi.credit(emvReference, payment.getPaymentAmount(), new retrofit2.Callback<PaymentResponseWrapper>() {

            public void onResponse(Call<PaymentResponseWrapper> call, Response<PaymentResponseWrapper> response) {

                EventBus.getDefault().post(new FlagHolder(false));

                // The body is used only after a successful HTTP status.
                if (response.isSuccessful()) {
                    PaymentResponseWrapper wrapper = response.body();

                    if (wrapper.isResponseOK()) {
                        PaymentResponse paymentResult = wrapper.getPaymentResponse();
                        PaymentResponse2 refundResponse = new PaymentResponse2();
                        refundResponse.setStatus("SUCCESS");
                        refundResponse.setExtTxnId(paymentResult.getExtTxnId());
                        refundResponse.setAuthCode(paymentResult.getAuthCode());
                        refundResponse.setErrorCode(paymentResult.getErrorCode());
                        refundResponse.setErrorMessage(paymentResult.getErrorMessage());

                        recordGiftCardRefund(refundResponse, payment);
                        return;
                    }
                }

                // Reached for an HTTP error or a not-OK body. The batch stays unsubmitted.
                EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.RefundGiftFailure)));

            }

            public void onFailure(Call<PaymentResponseWrapper> call, Throwable t) {
                EventBus.getDefault().post(new FlagHolder(false));
            }
        });
    }

    /**
     * Marks the payment successful, replaces its processor code with the refund transaction id,
     * adds a gift-card refund for the cancellable amount to the batch, and submits it.
     */
    private void recordGiftCardRefund(PaymentResponse2 paymentResponse, PaymentDetails payment) {

        payment.setStatusMsg("SUCCESS");
        // From here the payment carries the refund transaction id instead of the original one.
        payment.setProcessorTransactionCode(paymentResponse.getExtTxnId());

        PaymentRefund refundObj = new PaymentRefund(payment, payment.cancellablePaymentAmount());
        refundObj.setPaymentResponse(paymentResponse);
        // Sets the request's payment type code so the server handles this entry as a gift-card
        // refund.
        refundObj.getPaymentRequest()
                .setPaymentType("GCRD");

        paymentBatch.addRefundedPayment(refundObj);

        subscribePaymentUpdates();
    }

    /**
     * Builds a refund for the cancellable amount plus the payment's tip. Only credit payments copy
     * their processor code into the response. The status is left unset for the caller to fill in.
     */
    private PaymentRefund buildCancelPayment(PaymentDetails payment) {
        RefundPayment request = new RefundPayment(payment, payment.cancellablePaymentAmount(), payment.getTipAmount());

        PaymentResponse2 response = new PaymentResponse2();
        if (payment.isCreditPayment()) {
            response.setExtTxnId(payment.getProcessorTransactionCode());
        }

        PaymentRefund refund = new PaymentRefund();
        refund.setPaymentDate(DateFormats.formatNowDateTime());
        refund.setPaymentRequest(request);
        refund.setPaymentResponse(response);
        return refund;
    }

    /**
     * Only logs the gateway status. It receives events only while cancelOrRefundPayment has this
     * object registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTransactionStatusEvent(final PaymentGateway.TransactionStatusEvent event) {
        switch (event.status) {
            default:
                break;
        }
        Logger.debug("status: " + event.status + " message: " + event.message);
    }

    /**
     * Unregisters first, so later gateway events do not reach this object, then adds the gateway's
     * refunded payment to the batch and submits it. paymentBatch was created before registration,
     * so it is non-null here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewayRefundEvent(final PaymentGateway.GatewayRefundEvent event) {
        EventBus.getDefault().unregister(this);

        paymentBatch.addRefundedPayment(event.refundedPayment);

        subscribePaymentUpdates();
    }

    /**
     * Submits the whole batch. The result comes back through paymentCallback.
     */
    private void subscribePaymentUpdates() {

        PaymentSender.submitCancel(paymentBatch, paymentCallback);
    }

    /**
     * The batch being built, or null when no cancel is in progress.
     */
    public RefundTransaction getPaymentBatch() {
        return paymentBatch;
    }

    public void setPaymentBatch(RefundTransaction paymentBatch) {
        this.paymentBatch = paymentBatch;
    }

    /**
     * Applies a refund result to the active order, so the refunded order must still be active when
     * the response arrives. For each successful refund it unlinks items, removes the payment or
     * pre-auth, lowers paid and tip amounts and shows a toast. Failures show an error dialog
     * unless the gateway reports refund errors itself. After that the local copy is deleted and
     * the order reactivated later. The listener always runs and the batch is always cleared, OK or
     * not.
     */
    private void applyRefundResponse(ExchangeResponse exchangeResponse) {

        // The active order must be non-null whenever the body is OK, because it is dereferenced
        // below.
        final OrderDetails order = getActiveOrder();

        if (exchangeResponse.isResponseOK()) {

            for (PaymentDetails refundedDetails : exchangeResponse.getPaymentDetails()) {

                // Refund details point to their original payment through the parent payment id.
                PaymentDetails matchingPayment = order.getPaymentDetailsById(refundedDetails.getParentPaymentInfoId());

                // Gateways that support refunds get the original payment's status, signature and
                // note fields copied onto the refund details.
                if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.Refunds) && matchingPayment != null) {
                    // copy status and notes from the original payment
                    refundedDetails.setStatusMsg(matchingPayment.getStatusMsg());
                    refundedDetails.setCollectSignature(matchingPayment.isCollectSignature());
                    refundedDetails.setUnsavedPrePaymentNotes(matchingPayment.getUnsavedPrePaymentNotes());
                    refundedDetails.setPaymentNotes(matchingPayment.getPaymentNotes());
                    refundedDetails.setErrorMessage(matchingPayment.getErrorMessage());
                }

                // Refund details without a matching original payment change nothing on the order.
                if (refundedDetails.isStatusSuccess()) {

                    if (matchingPayment != null) {
                        // remove linked items
                        for (OrderItem item : order.getOrderItems()) {
                            if (item.getPaymentInfoId() == null) {
                                continue;
                            }
                            if (item.getPaymentInfoId()
                                    .equals(matchingPayment.getId())) {
                                item.setPaymentInfoId(null);
                            }
                        }
                    }

                    // Reached only after the unlinking above, which also needed a match.
                    if (matchingPayment == null) {
                        continue;
                    }

                    // A cancelled pre-auth clears all pre-auth payments. Other refunds remove the
                    // payment and subtract its amount. Example: paid 40.00, refund 15.00 gives
                    // paid 25.00.
                    if (matchingPayment.isPreAuth()) {
                        order.setPreAuthPayments(null);
                    } else {
                        order.getPaymentDetails().remove(matchingPayment);
                        order.setPaidAmount(order.getPaidAmount().subtract(matchingPayment.getPaymentAmount()));
                    }

                    // deduct the refunded tip from the order's tips
                    if (BigDecimalKt.isPositive(matchingPayment.getTipAmount())) {
                        // Only a positive tip is subtracted. Example: a 3.00 tip lowers the
                        // order's tips by 3.00.
                        order.setTipsAmount(order.getTipsAmount().subtract(matchingPayment.getTipAmount()));
                    }

                    // Card payments with known last digits are labelled by those digits instead of
                    // the localized payment type.
                    String paymentLabel = matchingPayment.localizedPaymentType(talnorio.getInstance());
                    if (matchingPayment.isCreditPayment() && matchingPayment.getCardLast4Digit().length() > 0) {
                        paymentLabel = "*" + matchingPayment.getCardLast4Digit();
                    }

                    String paymentType;
                    if (matchingPayment.isPreAuth()) {
                        paymentType = "Pre-Auth Cancelled: ";
                    } else {
                        paymentType = "Refunded: ";
                    }
                    String paymentCompleteMsg = paymentType + paymentLabel;

                    ToastUtil.showToast(talnorio.getInstance(), paymentCompleteMsg);
                } else {

                    // gateways supporting refunds report their errors themselves
                    if (!PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.Refunds)) {

                        // The message comes from the refund details first, then from the first
                        // non-empty error in the batch, and otherwise it is "Refund Failed".
                        String errorMessage = "";

                        if (refundedDetails.getErrorMessage() != null && refundedDetails.getErrorMessage()
                                .length() > 0) {
                            errorMessage = refundedDetails.getErrorMessage();
                        } else {

                            // The default stays in place when neither the details nor the batch
                            // give a message.
                            errorMessage = "Refund Failed";

                            // paymentBatch is read here, so it must still be set when a failed
                            // refund arrives.
                            for (PaymentRefund refundedPayment : paymentBatch.getRefundedPayments()) {
                                // use the first non-empty error message
                                if (refundedPayment.getPaymentResponse()
                                        .getErrorMessage() != null && refundedPayment.getPaymentResponse()
                                        .getErrorMessage()
                                        .length() > 0) {
                                    errorMessage = refundedPayment.getPaymentResponse()
                                            .getErrorMessage();
                                    break;
                                }
                            }
                        }

                        // One dialog is posted for each failed refund detail.
                        EventBus.getDefault()
                                .post(new DialogParams(talnorio.getInstance().getString(R.string.RefundError), errorMessage));
                    }
                }
            }

            // Cached payment values are cleared so the next calculation sees the changed payments.
            order.clearPreCalculatedPaymentsValues();

            // The local copy is deleted so that it cannot later override the refunded order.
            talnorio.getInstance().getOrderManager().getOrderStore().deleteLocalOrder(order.getId());

            // Activation is queued on the main thread, because setValue is only allowed there.
            AndroidSchedulers.mainThread().scheduleDirect(() -> activateOrder(order));

        }

        // Called whether the body was OK or not, and also when it was not OK.
        if (refundCallback != null) {
            refundCallback.onComplete();
        }
        // Cleared after every submit response, so the next cancel starts with a new batch.
        paymentBatch = null;
        refundCallback = null;
    }

    /**
     * Republishes the order so observers see the refunded payments.
     */
    private void activateOrder(final OrderDetails order) {
        setActiveOrder(order);
    }

    /** Recalculate the order in the background, then run the callback. */
    public void calculateAndRun(final OrderDetails order, final Runnable callback) {

        // A null order does nothing, and the callback does not run.
        if (order == null) {
            return;
        }

        // Calculates on the IO scheduler, unlike calculateAndActivate, which uses the single
        // scheduler. The callback runs on the main thread after success; after an error only a log
        // entry is written and the callback is skipped.
        Single.just(true)
                .observeOn(Schedulers.io())
                .map(value -> calculateOrder(order, value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver() {

                    // The result is always true, so a success always goes on to the callback.
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((Boolean) result);
                    }

                    public void handleResult(Boolean result) {

                        if (callback != null) {
                            callback.run();
                        }
                    }

                    // The callback does not run when the calculation throws.
                    @Override
                    public void onError(Throwable t) {
                        Logger.debug("error in order calculation " + t.toString());
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }
                });
    }

    /**
     * Recalculates the order, sorts item groups, creates paid positions and fills in hold-and-fire
     * data. The order is marked dirty only when the total changes. Example: 20.00 to 21.50 marks
     * it dirty. 20.00 to 20.0 does not, because compareTo ignores scale.
     */
    private static Boolean calculateOrder(OrderDetails order, Boolean b) throws Exception {
        // Read before calculating, so it can be compared with the new total.
        final BigDecimal originalAmount = order.getOrderAmount();

        order.calculateOrder();

        order.getOrderItemGroups()
                .sortItems();
        order.createPaidPositionsForPayments();
        order.fillMetaDataWithFireHoldData();

        // When either total is null the dirty flag is left as it is.
        if (originalAmount != null && !(order.getOrderAmount() == null) && originalAmount.compareTo(order.getOrderAmount()) != 0) {
            order.setDirtyFlag(true);
        }

        return b;
    }

    /**
     * Status choices for the order list. The constructor starts with AllOpen.
     */
    public enum OrderStatusFilter {
        AllOpen,
        New,
        Accepted,
        Ready,
        Completed,
        Rejected
    }

    /**
     * The ordinals index groupDates and orderGroups. The constructor creates entries up to
     * Online's ordinal, so a tab declared after Online would have no entry.
     */
    public enum OrderTab {
        Open,
        Closed,
        Online
    }

    /**
     * Mine limits open and closed lists to the current employee, and All shows every order the
     * employee may see.
     */
    public enum EmployeeFilter {
        Mine,
        All
    }

    /**
     * Read by the transfer-dialog paths to choose between sending to the kitchen and saving.
     */
    public enum KitchenSendMode {
        None,
        SendToKitchen
    }

    /**
     * With None the print completion runs before printing, and a run with no printer buckets
     * stops. Regular selects the order's qualified hold-and-fire items and allows fully sent
     * items. FireOnly uses the normal item selection but runs the completion after printing.
     */
    public static enum HoldFireConfig {
        HoldFireConfigNone,
        HoldFireConfigRegular,
        HoldFireConfigFireOnly
    }

    /**
     * Built in buildActions and shown with labels at the same index.
     */
    public enum OrderAction {
        SplitMerge,
        RepeatSend,
        RepeatItems,
        DeleteItems,
        SendResend,
        SetPosition,
        SetCourse,
        ServiceCharges,
        DeleteOrder
    }

    /**
     * skipSentQuantityUpdate marks a reprint: sent quantities stay unchanged and only printers
     * whose isBold() is true print. holdFireConfig defaults to None.
     */
    public static class PrintOptions {
        public boolean skipSentQuantityUpdate = false;
        public HoldFireConfig holdFireConfig = OrderManager.HoldFireConfig.HoldFireConfigNone;
    }

    /**
     * saveOrder calls onSaved after every save that passed its checks, including when no request
     * was needed.
     */
    public interface SaveCallback {
        void onSaved();
    }

}
