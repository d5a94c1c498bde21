/*
 * Splits one order into per-position orders, where a position is the positionNo shared by items,
 * and builds a combined order for the positions the user has selected. init must run first. It
 * stores the parent order and listener, builds the position ids, the eligible items and one priced
 * order per position, then seeds the selection. togglePosition flips one position and calls
 * recalculate, which rebuilds the combined order, caps its amount at what the parent still owes,
 * and hands it to the listener. Each generated order clones the parent's items in Refund mode and
 * marks the chosen positions' items selected.
 */
package unnamed;

import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.ServiceChargeOrderItem;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.collections4.Predicate;

public class OrderSplitCalculator {

    /**
     * Parent order being split; every generated order copies its fields and clones its items.
     */
    private OrderDetails orderDetails;

    /**
     * Eligible items of the kept positions. It holds the parent's own item objects rather than
     * copies, and calculatePositionOrder selects from it.
     */
    private ArrayList<OrderItem> allItems;
    /**
     * Kept position numbers in display order; index i here matches index i in positionOrders.
     */
    private ArrayList<Integer> positionIds;
    private ArrayList<OrderDetails> positionOrders;
    /**
     * Weak so that the calculator does not keep the listener alive; recalculate skips notifying
     * once the listener has been collected.
     */
    private WeakReference<OrderSplitListener> delegate;
    private OrderDetails positionOrder;
    private ArrayList<Integer> selectedPositions;

    // setters

    public void setOrderDetails(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
    }

    public void setDelegate(OrderSplitListener listener) {
        this.delegate = listener != null ? new WeakReference<>(listener) : null;
    }

    /**
     * Created empty on first use, so callers can add to it without a null check.
     */
    public ArrayList<Integer> getSelectedPositions() {
        if (this.selectedPositions == null) {
            this.selectedPositions = new ArrayList();
        }
        return this.selectedPositions;
    }

    public void setSelectedPositions(ArrayList<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    // getters

    public OrderDetails getPositionOrder() {
        return positionOrder;
    }

    public ArrayList<Integer> getPositionIds() {
        if (this.positionIds == null) {
            this.positionIds = new ArrayList();
        }
        return this.positionIds;
    }

    public ArrayList<OrderDetails> getPositionOrders() {
        if (this.positionOrders == null) {
            this.positionOrders = new ArrayList();
        }
        return this.positionOrders;
    }

    // implementation

    public void init(OrderDetails orderDetails, boolean recalclate, OrderSplitListener listener) {
        // Must run before togglePosition or recalculate, which read the lists it builds. The pay
        // position is preselected only if it is one of the kept positions. With recalclate false
        // the listener is not notified and positionOrder keeps its uncapped amount.
        this.setOrderDetails(orderDetails);
        this.setDelegate(listener);
        this.buildPositions();
        this.setSelectedPositions(new ArrayList());
        if (orderDetails.getPayPosition() != null && this.getPositionIds().contains(orderDetails.getPayPosition())) {
            this.getSelectedPositions().add(orderDetails.getPayPosition());
        }

        this.positionOrder = this.calculatePositionOrder(this.getSelectedPositions());
        if (recalclate) {
            this.recalculate();
        }
    }

    /**
     * Collects the distinct position numbers and puts them in order, drops positions with no
     * eligible items, then prices one order per remaining position and trims any overshoot.
     */
    private void buildPositions() {
        this.allItems = new ArrayList();
        this.positionIds = new ArrayList();
        this.positionOrders = new ArrayList();

        Map<Integer, Integer> positions = new HashMap();
        Iterator itemIterator = this.orderDetails.getOrderItems().iterator();

        while(itemIterator.hasNext()) {
            OrderItem item = (OrderItem)itemIterator.next();
            // The map serves only as a set of distinct position numbers.
            if (!positions.containsKey(item.getPositionNo())) {
                positions.put(item.getPositionNo(), item.getPositionNo());
            }
        }

        ArrayList<Integer> allPositionsList = new ArrayList(positions.keySet());
        Collections.sort(allPositionsList, Integer::compareTo);
        // With more than one position, 0 moves from the front to the end: remove(0) drops index 0
        // and add(0) appends the value 0, so positions 0, 1, 2 become 1, 2, 0. A lone position 0
        // stays where it is.
        if (allPositionsList.size() > 0 && allPositionsList.size() > 1) {
            if (allPositionsList.get(0) == 0) {
                allPositionsList.remove(0);
                allPositionsList.add(0);
            }
        }

        for(int i = 0; i < allPositionsList.size(); ++i) {
            Integer positionNo = allPositionsList.get(i);

            ArrayList itemsForPosition;

           // open order(for adding items to order)
            if (this.orderDetails.isOpen()) {
                // Open orders skip items already tied to a payment, while closed orders keep paid
                // items. Both keep product items without a discount and custom items.
                itemsForPosition = new ArrayList(CollectionUtils.select(this.orderDetails.getOrderItems(), (candidate) -> isOpenPositionItem(positionNo, candidate)));
                // closed order (for refunding items from order)
            } else {
                itemsForPosition = new ArrayList(CollectionUtils.select(this.orderDetails.getOrderItems(), (candidate) -> isClosedPositionItem(positionNo, candidate)));
            }
            if (itemsForPosition.size() > 0) {
                this.getPositionIds().add(allPositionsList.get(i));
                this.allItems.addAll(itemsForPosition);
            } else {
                // A position with no eligible items is removed and the index stepped back so the
                // next entry is not skipped; it never reaches positionIds.
                allPositionsList.remove(i);
                --i;
            }
        }

        BigDecimal total = BigDecimal.ZERO;

        int i;
        for(i = 0; i < this.getPositionIds().size(); ++i) {
            OrderDetails po = this.calculatePositionOrder(new ArrayList(Arrays.asList(this.getPositionIds().get(i))));
            this.getPositionOrders().add(po);
            total = total.add(po.getOrderAmount());
        }

        // The result is how far the per-position totals overshoot the amount still owed.
        total = total.subtract(this.orderDetails.getAmountRemainingToBePaid());
        BigDecimal ONE_CENT = new BigDecimal("0.01");
        // Takes one cent off each position order, from the last back to the first, while overshoot
        // remains, at most one cent per order. Example: three orders of 3.34 against 10.00 owed
        // overshoot by 0.02, so the last two become 3.33 and the first stays 3.34.
        if (BigDecimalKt.isPositive(total)) {
            for (i = this.getPositionOrders().size() - 1; i >= 0; --i) {
                OrderDetails duplicated = this.getPositionOrders().get(i);
                if (BigDecimalKt.isPositive(total)) {
                    duplicated.setOrderAmount(duplicated.getOrderAmount().subtract(ONE_CENT));
                    duplicated.setOrderAmountWithoutTips(duplicated.getOrderAmountWithoutTips().subtract(ONE_CENT));
                    total = total.subtract(ONE_CENT);
                }
            }
        }
    }

    private static boolean isOpenPositionItem(Integer positionNo, OrderItem candidate) {
        // Needs a matching position and no payment info (null or 0), and then either a product
        // item with no discount (null or 0) or any custom item. The || binds last, so a custom
        // item passes even with a discount id.
        return candidate.getPositionNo().intValue() == positionNo.intValue() && (candidate.getPaymentInfoId() == null || candidate.getPaymentInfoId() == 0L) && ((candidate.getDiscountId() == null || candidate.getDiscountId() == 0L) && candidate.getProductId() != null || candidate.getProductType() == RegisterItem.Type.Custom);
    }

    private static boolean isClosedPositionItem(Integer positionNo, OrderItem candidate) {
        // Same test as isOpenPositionItem without the payment check, so items already paid are
        // included.
        return candidate.getPositionNo().intValue() == positionNo.intValue() && ((candidate.getDiscountId() == null || candidate.getDiscountId() == 0L) && candidate.getProductId() != null || candidate.getProductType() == RegisterItem.Type.Custom);
    }

    /**
     * Builds a fresh order that clones all of the parent's items, discounts and service charges,
     * then marks the items of the given positions selected before pricing it. An empty list gives
     * an order with no selected items and no selected service charges.
     */
    public OrderDetails calculatePositionOrder(ArrayList<Integer> positions) {
        String positionsText = positions.toString();
        Logger.debug("calculate order for position: " + positionsText);
        Predicate<OrderItem> predicate = (candidate) -> containsPosition(positions, candidate);
        // The matches are the parent's own items from allItems, so the setSelected(true) below
        // also flags them on the parent order.
        Collection<OrderItem> selectedItems = CollectionUtils.select(this.allItems, predicate);
        ArrayList<OrderItem> selectedItemsArrayList = new ArrayList(selectedItems);
        OrderDetails positionOrder = new OrderDetails();
        positionOrder.setOrderNumber(this.orderDetails.getOrderNumber());
        positionOrder.setPositionParentDetails(this.orderDetails);

        ArrayList<OrderItem> cloneItems = new ArrayList();
        Iterator itemIterator = this.orderDetails.getOrderItems().iterator();

        while(itemIterator.hasNext()) {
            OrderItem item = (OrderItem)itemIterator.next();
            cloneItems.add(item.clone());
        }

        positionOrder.setOrderItems(cloneItems);

        // Copies createdOnClient from each parent item onto the clone at the same index; this
        // relies on the clone list matching the parent list in order and size.
        for( int i = 0; i < this.orderDetails.getOrderItems().size(); i++){
            OrderItem orderItem = positionOrder.getOrderItems().get(i);
            orderItem.setCreatedOnClient(this.orderDetails.getOrderItems().get(i).getCreatedOnClient());

        }

        positionOrder.setTransactionCode(this.orderDetails.getTransactionCode());
        positionOrder.setNumGuests(this.orderDetails.getNumGuests());
        positionOrder.setTableNo(this.orderDetails.getTableNo());
        positionOrder.setOrderTypeId(this.orderDetails.getOrderTypeId());

        ArrayList<OrderItem> cloneDiscounts = new ArrayList();
        Iterator discountIterator = this.orderDetails.getOrderDiscounts().iterator();

        while(discountIterator.hasNext()) {
            OrderItem discount = (OrderItem)discountIterator.next();
            cloneDiscounts.add(discount.clone());
        }

        positionOrder.setOrderDiscounts(cloneDiscounts);

        ArrayList<ServiceChargeOrderItem> sci = new ArrayList();
        Iterator<ServiceChargeOrderItem> serviceChargeIterator = this.orderDetails.getServiceCharges().iterator();

        while(serviceChargeIterator.hasNext()) {
            ServiceChargeOrderItem serviceChargeOrderItem = serviceChargeIterator.next();
            ServiceChargeOrderItem o = serviceChargeOrderItem.clone();
            // Service charges are selected only when at least one position is chosen.
            o.setSelected(positions.size() > 0);
            sci.add(o);
        }

        positionOrder.setServiceCharges(sci);
        Iterator selectedIterator = selectedItemsArrayList.iterator();

        while(selectedIterator.hasNext()) {
            OrderItem item = (OrderItem)selectedIterator.next();
            // An item with an id is found among the clones by id and marked there. An item without
            // an id instead replaces the whole clone list with the selected originals, so the
            // order then holds only the selected items.
            if (item.getId() != null) {
                IterableUtils.find(positionOrder.getOrderItems(), (x) -> {
                    return isSameItem(item, x);
                }).setSelected(true);
            } else {
                positionOrder.setOrderItems(new ArrayList(selectedItemsArrayList));
            }

            item.setSelected(true);
        }

        // Every position order is priced in Refund mode, for open parents as well as closed ones.
        positionOrder.setOrderMode(OrderDetails.OrderMode.Refund);

        positionOrder.addServiceChargeItems();
        positionOrder.calculateOrder();

        return positionOrder;
    }

    private static boolean matchesPosition(OrderItem candidate, Integer positionId) {
        return candidate.getPositionNo().intValue() == positionId.intValue();
    }

    private static boolean containsPosition(ArrayList<Integer> positions, OrderItem o) {
        return IterableUtils.find(positions, (positionId) -> matchesPosition(o, positionId)) != null;
    }

    private static boolean isSameItem(OrderItem item, OrderItem x) {
        // Ids are compared by value; a candidate without an id never matches.
        return x.getId() != null && x.getId().longValue() == item.getId().longValue();
    }

    /**
     * Recomputes positionOrder from the current selection, then overrides its amounts with sums of
     * the per-position orders built in buildPositions, not with its own calculated totals.
     */
    public void recalculate() {
    // position order is the order for the currently selected positions
        this.positionOrder = this.calculatePositionOrder(this.getSelectedPositions());
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalWithoutTip = BigDecimal.ZERO;

    // drop selected positions that no longer exist
        for(int i = 0; i < this.getSelectedPositions().size(); ) {
            if (!this.getPositionIds().contains(this.getSelectedPositions().get(i))) {
                this.getSelectedPositions().remove(i);
            } else {
                ++i;
            }
        }

        // Sums the precomputed order of each selected position, relying on positionIds and
        // positionOrders sharing indexes.
        for(int i = 0; i < this.getPositionIds().size(); ++i) {
            if (this.getSelectedPositions().contains(this.getPositionIds().get(i))) {
                OrderDetails po = this.getPositionOrders().get(i);
                total = total.add(po.getOrderAmount());
                totalWithoutTip = totalWithoutTip.add(po.getOrderAmountWithoutTips());
            }
        }

        // Caps the amount at what is still owed when the sum exceeds it or every position is
        // selected, so choosing all positions charges exactly the remaining balance. Both amount
        // fields get that balance. Example: owed 10.00 and selected positions summing to 10.02
        // give 10.00.
        if (total.subtract(this.orderDetails.getAmountRemainingToBePaid()).compareTo(BigDecimal.ZERO) > 0 || this.getPositionIds().size() == this.getSelectedPositions().size()) {
            this.getPositionOrder().setOrderAmount(this.orderDetails.getAmountRemainingToBePaid());
            this.getPositionOrder().setOrderAmountWithoutTips(this.orderDetails.getAmountRemainingToBePaid());

        } else {
            this.getPositionOrder().setOrderAmount(total);
            this.getPositionOrder().setOrderAmountWithoutTips(totalWithoutTip);
        }

        OrderSplitListener listener = this.delegate != null ? this.delegate.get() : null;
        if (listener != null) {
            listener.onPositionOrderChanged(this.getPositionOrder());
        }
    }

    public void togglePosition(Integer positionId) {
        // positionId is an Integer, so remove(Object) runs and drops that value, not the entry at
        // that index.
        if (this.getSelectedPositions().contains(positionId)) {
            this.getSelectedPositions().remove(positionId);
        } else {
            this.getSelectedPositions().add(positionId);
        }

        this.recalculate();
    }

    public void retainSelectedItems(OrderDetails order) {
        // Replaces the order's item list with only the items flagged selected, such as those
        // marked by calculatePositionOrder.
        order.setOrderItems(new ArrayList(CollectionUtils.select(order.getOrderItems(), OrderItem::isSelected)));
    }

    public interface OrderSplitListener {
        void onPositionOrderChanged(OrderDetails order);
    }
}
