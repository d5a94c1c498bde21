/*
 * Shows an order's items as a vertical list and turns taps on them into selection changes. setUp
 * builds the adapter from whatever order details are set at that moment, then adds a divider,
 * swipe-only touch handling and a tap listener. Each tap is mapped back to an OrderItem through
 * the view holder's section and item indexes. Depending on whether the order is open and on the
 * listener's selectable and payment modes, the item is either passed to the listener or toggled in
 * the order's selected list. A SelectedOrderItemsChangeEvent is then posted on EventBus.
 */
package com.talnorio.androidclient.ui.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;

import org.greenrobot.eventbus.EventBus;
import unnamed.GestureItemTouchListener;
import unnamed.InsetDividerDecoration;
import unnamed.SectioningAdapter;
import unnamed.OrderItemsAdapter;
import unnamed.SelectedOrderItemsChangeEvent;
import unnamed.SwipeActionCallback;
import unnamed.ThreadUtil;

public class OrderItemsRecyclerView extends RecyclerView {

    /**
     * Created in setUp, so getOrderItemAdapter returns null before that call.
     */
    private OrderItemsAdapter orderItemAdapter;

    private SwipeActionCallback swipeCallback;

    private ItemTouchHelper touchHelper;

    /**
     * Kept so that each tap asks isSelectable and isPaymentMode at that moment instead of using
     * values captured during setup.
     */
    private OrderItemsAdapter.ItemStateProvider actionListener;

    /**
     * Taps read this field and edit its selected-items list; the adapter only sees the value
     * present when setUp runs.
     */
    private OrderDetails orderDetails;

    public OrderItemsRecyclerView(Context context) {
        super(context);
    }

    public OrderItemsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderItemsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call builds a new adapter and adds another divider decoration, another ItemTouchHelper
     * and another tap listener to this view.
     */
    public void setUp(final OrderItemsAdapter.ItemStateProvider actionListener) {
        this.actionListener = actionListener;
        // Reads orderDetails as it is now, so if setOrderDetails has not run yet the adapter
        // receives null.
        orderItemAdapter = new OrderItemsAdapter(actionListener, orderDetails);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        setLayoutManager(mLayoutManager);
        addItemDecoration(new InsetDividerDecoration(getContext(), R.drawable.talnorio_dark_accent_divider));
        setAdapter(orderItemAdapter);

        swipeCallback = new SwipeActionCallback(getContext(), this, orderItemAdapter);
        // Long-press drag is off and swipe is on, so rows can be swiped but not reordered.
        swipeCallback.setLongPressDragEnabled(false);
        swipeCallback.setSwipeEnabled(true);
        touchHelper = new ItemTouchHelper(swipeCallback);
        touchHelper.attachToRecyclerView(this);


        // Taps arrive here with a layout position and go to onItemClick; long presses are ignored.
        this.addOnItemTouchListener(new GestureItemTouchListener(getContext(),
                this, new GestureItemTouchListener.RecyclerItemListener() {
            @Override
            public void onItemClick(View childView, int position) {
                OrderItemsRecyclerView.this.onItemClick(position);
            }

            @Override
            public void onItemLongPress(View childView, int position) {

            }
        }));
    }

    private void onItemClick(int position) {
        if (orderItemAdapter.isBusy()) {
            return;
        }
        // Returns null for a position that is not laid out, and headers use other holder types; in
        // both cases the instanceof check fails and the tap does nothing.
        RecyclerView.ViewHolder holder = findViewHolderForLayoutPosition(position);

        if (holder instanceof SectioningAdapter.ItemViewHolder) {
            int sectionIndex = ((SectioningAdapter.ItemViewHolder) holder).getSectionIndex();
            int itemIndex = ((SectioningAdapter.ItemViewHolder) holder).getItemIndex();

            OrderItem orderItem = null;
            // The first branch covers an open order when the listener is not selectable, and a
            // Refund order outside payment mode. For example, a closed Refund order tapped outside
            // payment mode reaches the local toggle at 108.
            if ((orderDetails.isOpen() && !(actionListener.isSelectable()))
                    || (orderDetails.getOrderMode() == OrderDetails.OrderMode.Refund
                    && !actionListener.isPaymentMode())) {
                // Grouped items win whenever at least one group exists and are indexed by section
                // and then item. Otherwise the flat list is used with only itemIndex, and the
                // bounds check leaves orderItem null if the index is out of range.
                if (orderDetails.getOrderItemGroups().getItemsGroups().size() > 0) {
                    orderItem = orderDetails.getOrderItemGroups().getItemsGroups()
                            .get(sectionIndex).get(itemIndex);
                } else {
                    if (itemIndex < orderDetails.getOrderItems().size()) {
                        orderItem = orderDetails.getOrderItems().get(itemIndex);
                    }
                }

                if (orderItem != null) {
                    // An open order lets the listener handle the item; otherwise, in the refund
                    // case, the selection is toggled here and the order is recalculated before the
                    // event is posted.
                    if (orderDetails.isOpen()) {
                        actionListener.onItemToggled(orderItem);
                    } else {
                        toggleItemSelection(orderItem);
                        talnorio.getInstance().getOrderManager().calculateAndActivate(orderDetails);
                        // once the selection's total is calculated, so that Next takes that total
                        ThreadUtil.runOnSingleThread(() -> EventBus.getDefault().post(new SelectedOrderItemsChangeEvent()));
                    }
                }
            } else if (actionListener.isSelectable()) {
                // Batch edit uses the same grouped-or-flat lookup. Payment mode indexes the
                // payment items list by itemIndex alone and ignores the section.
                if (orderDetails.getOrderMode() == OrderDetails.OrderMode.BatchEdit) {
                    if (orderDetails.getOrderItemGroups().getItemsGroups().size() > 0) {
                        orderItem = orderDetails.getOrderItemGroups().getItemsGroups()
                                .get(sectionIndex).get(itemIndex);
                    } else {
                        if (itemIndex < orderDetails.getOrderItems().size()) {
                            orderItem = orderDetails.getOrderItems().get(itemIndex);
                        }
                    }
                    toggleItemSelection(orderItem);
                    EventBus.getDefault().post(new SelectedOrderItemsChangeEvent());
                } else if (actionListener.isPaymentMode()) {
                    orderItem = orderDetails.getOrderPaymentItems().get(itemIndex);
                    toggleItemSelection(orderItem);
                    EventBus.getDefault().post(new SelectedOrderItemsChangeEvent());
                }
                // Any tap reaching this branch marks the order active, even when neither batch
                // edit nor payment mode matched.
                talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
            }
        }
    }

    /**
     * Flips the item's selected flag and keeps the order's selected list in step with it.
     * Selecting scans the list by reference and adds the item only if it is absent, so tapping
     * twice gives [] then [item] then [].
     */
    private void toggleItemSelection(OrderItem orderItem) {
        // Without an order the flag is left unchanged as well, so the flag and the list never
        // disagree through this path.
        if (orderDetails == null) {
            return;
        }

        orderItem.setSelected(!orderItem.isSelected());
        if (orderItem.isSelected()) {
            boolean found = false;
            for (OrderItem selectedItem : orderDetails.getSelectedOrderItems()) {
                if (selectedItem == orderItem) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                orderDetails.getSelectedOrderItems().add(orderItem);
            }

        } else {
            orderDetails.getSelectedOrderItems().remove(orderItem);
        }
    }

    public OrderItemsAdapter getOrderItemAdapter() {
        return orderItemAdapter;
    }

    public SwipeActionCallback getSwipeItemTouchHelperCallback() {
        return swipeCallback;
    }

    public ItemTouchHelper getRecyclerTouchHelper() {
        return touchHelper;
    }

    /**
     * Changes what later taps read, but does not pass the new order to an adapter already built by
     * setUp.
     */
    public void setOrderDetails(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
    }
}
