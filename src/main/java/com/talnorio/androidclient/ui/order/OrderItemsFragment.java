/*
 * Shows the active order's items in an `OrderItemsRecyclerView` with an `OrderFooterView` beneath
 * it, and acts as the item adapter's `ItemStateProvider`. `onCreateView` finds both views.
 * `onViewCreated` sets up the list and its listeners and subscribes to active-order changes, which
 * only refresh the adapter. `onOrderUpdated` stores the order, rebinds the list and footer, and
 * recomputes the selection mode, swipe and footer visibility. Editing, voiding, dirty-marking and
 * scrolling are handed to the parent `OrderFragment` and do nothing under any other parent.
 */
package com.talnorio.androidclient.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import unnamed.BaseOrderFragment;
import unnamed.OrderItemsAdapter;
import unnamed.Logger;
import unnamed.ThreadUtil;
import org.greenrobot.eventbus.EventBus;
import unnamed.ItemFlagHolder;
import unnamed.OrderService;

public class OrderItemsFragment extends BaseOrderFragment implements OrderItemsAdapter.ItemStateProvider {

    private OrderItemsRecyclerView itemsRecyclerView;
    private OrderFooterView footerView;
    /**
     * Recomputed in `refreshState`; true for Refund and BatchEdit orders, and reported to the
     * adapter through `isSelectable`.
     */
    private boolean refundOrBatchMode;
    /**
     * Reported as payment mode, and hides the footer. `setHideFooter` does not redraw, so the
     * change shows at the next `refreshState`.
     */
    private boolean hideFooter;

    @Override
    public void onOrderUpdated(OrderDetails orderDetails) {
        // The order goes into the inherited field that the delete, selection and grouping handlers
        // read.
        this.orderDetails = orderDetails;
        itemsRecyclerView.setOrderDetails(orderDetails);
        footerView.bindOrderDetails(orderDetails);
        refreshState();
    }

    @Override
    public boolean isPaymentMode() {
        return hideFooter;
    }

    public void setHideFooter(boolean hideFooter) {
        this.hideFooter = hideFooter;
    }

    @Override
    public boolean isSelectable() {
        return refundOrBatchMode;
    }

    @Override
    public void onItemToggled(OrderItem item) {
        if (getParentFragment() instanceof OrderFragment) {
            ((OrderFragment) getParentFragment()).showEditItem(item, false);
        }
    }

    public OrderItemsAdapter getOrderItemAdapter() {
        return itemsRecyclerView.getOrderItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_items_fragment, container, false);

        //set up the recycler view
        itemsRecyclerView = view.findViewById(R.id.order_items_recycler_view);
        footerView = view.findViewById(R.id.order_items_footer_view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();

        // This observer updates only the adapter's order. The footer, swipe and selection state
        // change only through `onOrderUpdated`.
        talnorio.getInstance().getOrderManager().observeActiveOrderChanges(this, this::updateAdapterDetails);
    }

    private void updateAdapterDetails(OrderDetails orderDetails) {
        itemsRecyclerView.getOrderItemAdapter().updateOrderDetails(orderDetails);
    }

    private void setupListeners() {
        // `setUp` receives this fragment as the state provider before the adapter's listeners are
        // attached.
        itemsRecyclerView.setUp(this);
        itemsRecyclerView.setVisibility(View.VISIBLE);

        itemsRecyclerView.getOrderItemAdapter().setListener(this::onItemDelete);
        itemsRecyclerView.getOrderItemAdapter().setHeaderClickListener(this::onItemSelectClicked);
    }

    private void onItemDelete(int sectionIndex, int menuItemIndex, Object tag) {
        deleteOrderItem(sectionIndex, menuItemIndex, (OrderItem) tag);
    }

    /**
     * Ignored when no order is bound or in BatchEdit. The header view's tag holds its group index,
     * and the merchant's sort setting picks the behavior. Tapping an unselected header selects its
     * group. Tapping the selected header opens the position editor (unless that position is paid)
     * or the course editor. Other sort settings do nothing.
     */
    private void onItemSelectClicked(View itemView) {
        if (orderDetails == null || orderDetails.getOrderMode() == OrderDetails.OrderMode.BatchEdit) {
            return;
        }

        OrderDetails.SortOrderItemsBy orderItemsBy = talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy();

        Integer index = (Integer) itemView.getTag();
        if (orderItemsBy == OrderDetails.SortOrderItemsBy.Position) {
            boolean grouped = orderDetails.getOrderItemGroups().isPositionPaid(index);
            if (itemView.isSelected()) {
                if (!grouped) {
                    showEditPositionGroup(index);
                }
            } else {
                selectGroupIndex(index);
            }
        } else if (orderItemsBy == OrderDetails.SortOrderItemsBy.Course) {
            if (itemView.isSelected()) {
                showEditCourseGroup(index);
            } else {
                selectGroupIndex(index);
            }
        }
    }

    private void deleteOrderItem(int sectionIndex, int menuItemIndex, OrderItem orderItem) {
        Logger.debug("delete order item: " + orderItem.getName());

        // A voided item stays in the order: the parent shows the void dialog with DeleteItem
        // pending, and the swiped row is reset so it does not stay open.
        if (usesVoidOnDelete(orderItem)) {
            if (getParentFragment() instanceof OrderFragment) {
                OrderFragment parentFragment = (OrderFragment) getParentFragment();
                parentFragment.setOrderAction(OrderFragment.PendingAction.DeleteItem);
                parentFragment.showVoidDialog(orderItem);

                itemsRecyclerView.getOrderItemAdapter().resetSwipedItem(sectionIndex, menuItemIndex);
            }
        } else {
            // The save happens before the item is removed, and only for items not yet sent to the
            // kitchen.
            if (!orderItem.isSentToKitchen()) {
                OrderService.saveOrder(orderDetails);
            }

            orderDetails.getDeletedItems().add(orderItem);
            if (orderItem.isLoyaltyItem()) {
                Logger.debug("loyalty item is deleted");
            }

            orderDetails.removeOrderItem(orderItem);
            // Removing the last item while discounts remain zeroes each discount's selected
            // amount, moves all order discounts to the deleted list and clears them.
            if (orderDetails.getOrderItems().size() == 0 && orderDetails.getOrderDiscounts().size() > 0) {
                for (OrderItem discount : orderDetails.getOrderDiscounts()) {
                    Discount tempDiscount = talnorio.getInstance().getMenuRegistry().findDiscountById(discount.getDiscountId());
                    if (tempDiscount != null) {
                        tempDiscount.setSelectedAmount(BigDecimal.ZERO);
                        EventBus.getDefault().post(new ItemFlagHolder(tempDiscount, false));
                    }
                }
                orderDetails.getDeletedOrderDiscounts().addAll(orderDetails.getOrderDiscounts());
                orderDetails.getOrderDiscounts().clear();
            }
            // The menu's selected amount drops by the item's quantity, for example a quantity of 2
            // adds -2.
            talnorio.getInstance().getMenuRegistry().addSelectedAmount(orderItem, orderItem.getQuantity().negate());

            notifyDetailsDirty(OrderDetails.DirtyFlag.Yes);
        }
    }

    /**
     * Takes effect only when the order sorts by Position or Course and the index differs from the
     * current selection; every section is then redrawn.
     */
    public void selectGroupIndex(Integer index) {
        if (orderDetails == null) {
            return;
        }

        boolean newIndex;
        if (index.intValue() != orderDetails.getOrderItemGroups().getSelectedGroupIndex()) {
            newIndex = true;
        } else {
            newIndex = false;
        }

        if (isGroupedBySortOrder() && newIndex) {
            orderDetails.getOrderItemGroups().setSelectedGroupIndex(index);
            itemsRecyclerView.getOrderItemAdapter().notifyAllSectionsDataSetChanged();
        }
    }

    public void clearGroupSelection() {
        // A selected index of -1 means no group is selected. Expects a bound order, since
        // `orderDetails` is read without a null check.
        if ((orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Position || orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course) &&
                orderDetails.getOrderItemGroups().getSelectedGroupIndex() >= 0) {
            orderDetails.getOrderItemGroups().setSelectedGroupIndex(-1);
            itemsRecyclerView.getOrderItemAdapter().notifyAllSectionsDataSetChanged();
        }
    }

    private boolean isGroupedBySortOrder() {
        boolean sortByPosition = orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Position;
        boolean sortByCourse = orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course;
        return sortByPosition || sortByCourse;
    }

    private void notifyDetailsDirty(OrderDetails.DirtyFlag dirtyFlag) {
        if (getParentFragment() instanceof OrderFragment) {
            OrderFragment parentFragment = (OrderFragment) getParentFragment();
            parentFragment.applyOrderChange(orderDetails, dirtyFlag);
        }
    }

    private void showEditPositionGroup(Integer index) {
        if (orderDetails == null) {
            return;
        }

        Logger.debug("show edit position group for index: " + index +
                " position: " + orderDetails.getOrderItemGroups().getSelectedPosition());

        if (getParentFragment() instanceof OrderFragment) {
            OrderFragment parentFragment = (OrderFragment) getParentFragment();
            parentFragment.showEditPosition(index);
        }
    }

    private void showEditCourseGroup(Integer index) {
        Logger.debug("show edit course group for index: " + index);

        if (getParentFragment() instanceof OrderFragment) {
            OrderFragment parentFragment = (OrderFragment) getParentFragment();
            parentFragment.showEditCourse(index);
        }
    }

    private void refreshState() {
        refundOrBatchMode = orderDetails != null &&
                (orderDetails.getOrderMode() == OrderDetails.OrderMode.Refund ||
                        orderDetails.getOrderMode() == OrderDetails.OrderMode.BatchEdit);

        // Swipe-to-delete is allowed only on open orders outside BatchEdit.
        boolean swipeEnabled = orderDetails != null && orderDetails.isOpen() && (orderDetails.getOrderMode() != OrderDetails.OrderMode.BatchEdit);
        itemsRecyclerView.getSwipeItemTouchHelperCallback().setSwipeEnabled(swipeEnabled);

        updateFooterVisibility();

        itemsRecyclerView.getOrderItemAdapter().notifyAllSectionsDataSetChanged();
    }

    private void updateFooterVisibility() {
        if (orderDetails == null || orderDetails.getOrderItems().size() == 0 || hideFooter ) {
            // INVISIBLE keeps the footer's space in the layout, unlike GONE.
            footerView.setVisibility(View.INVISIBLE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    public void scrollToPositionDelayed(int offset) {
        if (offset <= 0) return;

        // Offsets of zero or less are ignored; the scroll runs 10 ms later on the thread chosen by
        // `ThreadUtil`.
        ThreadUtil.runDelayed(() -> OrderItemsFragment.this.scrollToPosition(offset), 10, TimeUnit.MILLISECONDS);
    }

    private void scrollToPosition(int offset) {
        // `offset` indexes the list's currently attached child views, not adapter positions; a
        // missing child makes this a no-op.
        if (itemsRecyclerView.getChildAt(offset) == null) {
            return;
        }

        Logger.debug("scroll to position:" + offset);
        // The child's y position within the list becomes the target for the parent's outer
        // `ScrollView`.
        int y = (int) itemsRecyclerView.getChildAt(offset).getY();

        Fragment fragment = getParentFragment();
        if (!(fragment instanceof OrderFragment)) {
            return;
        }
        ScrollView scrollView = ((OrderFragment) fragment).getScrollView();
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, y);
        }

    }

    private boolean usesVoidOnDelete(OrderItem orderItem) {
        return orderItem.useVoidOnDelete();
    }
}
