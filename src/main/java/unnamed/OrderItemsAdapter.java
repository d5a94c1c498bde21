/*
 * Feeds a sectioned RecyclerView from one OrderDetails: sections follow the order's item groups,
 * and rows come from payment items in payment mode, the current group, a built exchange credit row
 * or the flat item list. Each ItemViewHolder draws one item and lets the user type a new quantity,
 * which is capped at the original quantity and reported through QuantityChangeListener. Header
 * holders get the header click listener and a hold/fire handler that changes a course group's
 * user-set status and redraws that section. Swipe support decides which rows may swipe (onEvent),
 * which action label to show (getErrorMessage) and redraws a swiped row's section to close it.
 * Every count and bind reads the stored orderDetails, so a replaced order must arrive through
 * updateOrderDetails.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderItemGroups;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Sectioned list of an order's items, with section headers for course or position groups.
 */
public class OrderItemsAdapter extends SectioningAdapter implements ProcessCallback {

    /**
     * Gives payment mode and selectability. getNumberOfItemsInSection calls isPaymentMode with no
     * null check, so this must be non-null whenever orderDetails is set.
     */
    private final ItemStateProvider itemStateProvider;
    /**
     * Handed to each header holder when it is created, so holders inflated before
     * setHeaderClickListener keep the earlier value.
     */
    private View.OnClickListener headerClickListener;

    public interface QuantityChangeListener {
        void onOrderItemQuantityChange(OrderItem orderItem);
    }

    /**
     * Passed into each ItemViewHolder and captured by its editor-action lambda; holders created
     * before setQuantityChangeListener keep the earlier, possibly null, listener.
     */
    private QuantityChangeListener quantityChangeListener;

    public QuantityChangeListener getQuantityChangeListener() {
        return quantityChangeListener;
    }

    public void setQuantityChangeListener(QuantityChangeListener quantityChangeListener) {
        this.quantityChangeListener = quantityChangeListener;
    }

    /**
     * Written through the ProcessCallback setBusy and only read back by isBusy within this class.
     */
    private boolean busy = false;

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * isPaymentMode switches the row source to the order's payment items, and isSelectable gates
     * the selection marker drawn in bind.
     */
    public interface ItemStateProvider {
        void onItemToggled(OrderItem orderItem);

        boolean isPaymentMode();

        boolean isSelectable();
    }

    /**
     * Single source for section counts, rows and headers; null gives zero sections, so nothing is
     * drawn.
     */
    private OrderDetails orderDetails;

    public OrderItemsAdapter(ItemStateProvider itemStateProvider, OrderDetails orderDetails) {
        super();
        this.itemStateProvider = itemStateProvider;
        this.orderDetails = orderDetails;
    }

    public void updateOrderDetails(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
        // All sections are notified because group counts and the number of sections may both
        // change with a new order.
        notifyAllSectionsDataSetChanged();
    }

    public void setHeaderClickListener(View.OnClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    @Override
    public int getNumberOfSections() {
        if (orderDetails == null) {
            return 0;
        } else {
            // An order with no groups still yields one header-less section holding the flat list;
            // e.g. 0 groups gives 1 section, 3 groups give 3.
            return Math.max(orderDetails.getOrderItemGroups().getItemsGroups().size(), 1);
        }
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        if (orderDetails == null) {
            return 0;
        } else {
            // Payment mode wins over grouping and returns the full payment item count for every
            // section.
            if (itemStateProvider.isPaymentMode()) {
                return orderDetails.getOrderPaymentItems().size();
            } else if (orderDetails.getOrderItemGroups().getItemsGroups().size() > 0) {
                return orderDetails.getOrderItemGroups().getItemsGroups().get(sectionIndex).size();
            } else if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Exchange && orderDetails.getOrderItems().size() == 0) {
                // One row for the exchange credit item built in getOrderItem.
                return 1;
            } else {
                return orderDetails.getOrderItems().size();
            }
        }
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Headers only exist when items are grouped and not sorted by Item; this guard keeps
        // onBindHeaderViewHolder from indexing an empty header list.
        return orderDetails != null && orderDetails.getSortOrderItemsBy() != OrderDetails.SortOrderItemsBy.Item && orderDetails.getOrderItemGroups().getItemsGroups().size() > 0;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View itemViewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);
        // The holder keeps the orderDetails current at creation for its nested detail adapter,
        // while bind receives the latest one.
        return new ItemViewHolder(itemViewHolder, orderDetails, quantityChangeListener);
    }

    static class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        final TextView itemNameText;
        final LinearLayout quantityBorder;
        final TextView quantityX;
        final EditText quantityEditText;
        final TextView priceText;
        final TextView positionText;
        final ImageView positionImage;
        final ImageView selectedView;
        final ConstraintLayout nameLayout;
        final OrderItemAdapter detailAdapter;
        /**
         * Field initializers run right after super(itemViewHolder), so itemView is already set
         * here and the list is ready when the constructor configures it.
         */
        final RecyclerView detailRecyclerView = itemView.findViewById(R.id.order_item_detail_recycler_view);

        ItemViewHolder(View itemViewHolder, OrderDetails orderDetails, QuantityChangeListener quantityChangeListener) {
            super(itemViewHolder);
            Context context = itemViewHolder.getContext();
            itemNameText = itemViewHolder.findViewById(R.id.order_item_name_text);
            quantityBorder = itemViewHolder.findViewById(R.id.order_item_quantity_border);
            quantityX = itemViewHolder.findViewById(R.id.order_item_quantity_x);
            quantityEditText = itemViewHolder.findViewById(R.id.order_item_quantity_text);
            // On Done the keyboard is hidden and focus cleared, then the item is read from the
            // itemView tag that bind sets, so this only acts on a bound row.
            quantityEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(quantityEditText.getWindowToken(), 0);
                    quantityEditText.clearFocus();
                    OrderItem orderItem = (OrderItem) itemViewHolder.getTag();
                    // bind shows a quantity of exactly 1 as blank text, so a blank field on Done
                    // is refilled with the current quantity instead of failing to parse.
                    if (quantityEditText.getText().length() == 0) {
                        quantityEditText.setText(NumberFormatter.format(orderItem.getQuantity(), 2));
                    }
                    BigDecimal newQuantity;
                    try {
                        newQuantity = new BigDecimal(quantityEditText.getText().toString());
                    } catch (NumberFormatException e) {
                        // Unparsable text keeps the current quantity unchanged.
                        newQuantity = orderItem.getQuantity();
                    }
                    // Only an upper bound is applied: original 3 with typed 5 becomes 3, while
                    // lower values pass through unchanged.
                    if (newQuantity.compareTo(orderItem.getQuantityOriginal()) > 0) {
                        newQuantity = orderItem.getQuantityOriginal();
                    }
                    // The capped value is written back to the field before the item is updated and
                    // the listener told, so screen and model agree.
                    quantityEditText.setText(NumberFormatter.format(newQuantity, 2));
                    orderItem.setQuantity(newQuantity);
                    if (quantityChangeListener != null) {
                        quantityChangeListener.onOrderItemQuantityChange(orderItem);
                    }
                }
                // Returning false leaves the action unconsumed, so the platform's default Done
                // handling still runs.
                return false;
            });
            priceText = itemViewHolder.findViewById(R.id.order_item_price_text);
            positionText = itemViewHolder.findViewById(R.id.order_item_position_text);
            positionImage = itemViewHolder.findViewById(R.id.order_item_position_image);
            selectedView = itemViewHolder.findViewById(R.id.order_item_selected_view);
            nameLayout = itemViewHolder.findViewById(R.id.order_item_name_layout);

            detailRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            detailAdapter = new OrderItemAdapter(context, orderDetails);
            detailRecyclerView.setAdapter(detailAdapter);
        }

        void bind(OrderItem orderItem, ItemStateProvider stateProvider, OrderDetails orderDetails) {
            boolean isSubItem = orderItem.isTypeSubItem();
            // Holders are recycled, so editability and border are reset before each bind and set
            // again only when this item qualifies.
            quantityEditText.setEnabled(false);
            quantityBorder.setBackgroundResource(0);

            // Used to highlight/apply item status.
            if (stateProvider != null && stateProvider.isSelectable() && !isSubItem && (
                    (orderDetails.getOrderMode() == OrderDetails.OrderMode.Refund && BigDecimalKt.isPositive(orderItem.getQuantityOriginal()))
                    || (orderDetails.getOrderMode() == OrderDetails.OrderMode.BatchEdit))) {
                // The marker shows for selectable, non-sub items in Refund mode with a positive
                // original quantity, or in BatchEdit; the quantity becomes editable only for a
                // selected item outside BatchEdit.
                selectedView.setVisibility(View.VISIBLE);
                selectedView.setSelected(orderItem.isSelected());
                if (orderItem.isSelected() && orderDetails.getOrderMode() != OrderDetails.OrderMode.BatchEdit) {
                    quantityEditText.setEnabled(true);
                }
            } else {
                selectedView.setVisibility(View.GONE);
            }

            itemNameText.setText(isSubItem ? "• " + orderItem.nameToDisplay() : orderItem.nameToDisplay());
            // Time-based products show a unit-formatted quantity with no "x"; a quantity equal to
            // 1 by compareTo (so 1.00 too) shows blank with the "x" INVISIBLE to keep its space;
            // any other quantity shows with the "x".
            if (orderItem.getProduct() != null && orderItem.getProduct().isTimeBased()) {
                quantityEditText.setText(UnitTypes.INSTANCE.formatQuantity(orderItem.getQuantity(), orderItem.getProduct().getUnitTypeInherited()));
                quantityX.setVisibility(View.GONE);
            } else if (orderItem.getQuantity().compareTo(BigDecimal.ONE) == 0) {
                quantityEditText.setText("");
                quantityX.setVisibility(View.INVISIBLE);
            } else {
                quantityEditText.setText(NumberFormatter.format(orderItem.getQuantity(), 2));
                quantityX.setVisibility(View.VISIBLE);
            }
            // The edit border appears only when editable and the "x" is visible, so an editable
            // quantity of 1 has no border.
            if (quantityEditText.isEnabled() && quantityX.getVisibility() == View.VISIBLE) {
                quantityBorder.setBackgroundResource(R.drawable.edit_text_border);
            }

            // Sub items show no price; the price shown includes inclusive amounts via
            // sumToDisplayInclusive.
            priceText.setText(isSubItem ? "" : CurrencyFormatter.formatCurrency(orderItem.sumToDisplayInclusive()));
            // Without order details the merchant's sort setting decides which badge would
            // duplicate the grouping.
            OrderDetails.SortOrderItemsBy sortOrderItemsBy = orderDetails != null ? orderDetails.getSortOrderItemsBy() : talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy();
            positionText.setVisibility(View.INVISIBLE);
            positionImage.setVisibility(View.INVISIBLE);
            // A nonzero position is badged unless the list is already grouped by position, e.g.
            // position 2 under Course sorting shows a position badge.
            if (orderItem.getPositionNo() != null && orderItem.getPositionNo() != 0 && (sortOrderItemsBy != OrderDetails.SortOrderItemsBy.Position || orderDetails.getOrderItemGroups().getItemsGroups().size() <= 0)) {
                positionText.setVisibility(View.VISIBLE);
                positionText.setText(orderItem.getPositionNo().toString());
                positionImage.setVisibility(View.VISIBLE);
                positionImage.setImageResource(orderItem.isSentToKitchen() ? R.drawable.position_blue : R.drawable.position_white);
            }
            // The course badge is a fallback only when no position badge is shown and the list
            // isn't grouped by course; position 2 with course 1 under Course sorting shows only
            // the position.
            if (positionText.getVisibility() != View.VISIBLE && orderItem.getCourseNo() != null && orderItem.getCourseNo() > 0 && sortOrderItemsBy != OrderDetails.SortOrderItemsBy.Course) {
                positionText.setVisibility(View.VISIBLE);
                positionText.setText(orderItem.getCourseNo().toString());
                positionImage.setVisibility(View.VISIBLE);
                positionImage.setImageResource(orderItem.isSentToKitchen() ? R.drawable.course_blue : R.drawable.course_white);
            }
            // Items already sent to the kitchen get blue text, matching the blue badge icons
            // chosen above.
            if (orderItem.isSentToKitchen()) {
                itemNameText.setTextColor(ThemeResources.getTalnorioBlue());
                positionText.setTextColor(ThemeResources.getTalnorioBlue());
            } else {
                itemNameText.setTextColor(ThemeResources.getWhite());
                positionText.setTextColor(ThemeResources.getWhite());
            }
            // Indent sub items and remove right padding
            if (isSubItem) {
                // Sub items are pulled tight and indented under their parent; top-level rows get
                // vertical spacing and right padding instead.
                itemView.setPadding(0, ViewUtil.dpToPxInt(5), 0, ViewUtil.dpToPxInt(0));
                nameLayout.setPadding(ViewUtil.dpToPxInt(11), 0, 0, 0);
                detailRecyclerView.setPadding(ViewUtil.dpToPxInt(12), 0, 0, 0);
            } else {
                itemView.setPadding(0, ViewUtil.dpToPxInt(10), 0, ViewUtil.dpToPxInt(10));
                nameLayout.setPadding(0, 0, ViewUtil.dpToPxInt(20), 0);
                detailRecyclerView.setPadding(0, 0, ViewUtil.dpToPxInt(20), 0);
            }
            // The tag is what the quantity editor reads on Done, so it must match the bound item.
            itemView.setTag(orderItem);
            detailAdapter.setItem(orderItem);
        }
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        final View headerViewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_items_section_header, parent, false);
        // Each header gets the shared click listener plus a hold/fire handler bound to this
        // adapter.
        return new SectionHeaderViewHolder(headerViewHolder, headerClickListener, v -> onHoldFireClicked(v));
    }

    private void onHoldFireClicked(final View v) {
        // The tag is the group index set in onBindHeaderViewHolder; only Course headers tag the
        // hold/fire button.
        int groupIndex = (Integer) v.getTag();
        if (orderDetails != null && talnorio.getInstance().getAppComponent().getMerchantData().isAllowHoldAndFire()) {
            final OrderItem.UserSetHoldFireStatus holdFireStatus = orderDetails.getOrderItemGroups().getCourseGroupUserSetHoldFireStatusWithIndex(groupIndex);
            if (holdFireStatus != OrderItem.UserSetHoldFireStatus.Fired) {
                if (isGroupFireable(groupIndex)) {
                    // The new state is the opposite of the button's selected state: a selected
                    // button moves the group to ToBeHeld, an unselected one to ToBeFired.
                    setCourseGroupHoldFire(groupIndex, !v.isSelected());
                }
            }
        }
    }

    /**
     * Returns false only when the group is set ToBeFired and one of its items is already Fired, so
     * such a group can't be switched back to hold; every other case, including null orderDetails,
     * returns true.
     */
    private boolean isGroupFireable(final int groupIndex) {
        if (orderDetails != null) {
            final OrderItemGroups orderItemGroups = orderDetails.getOrderItemGroups();
            if (orderItemGroups.getCourseGroupUserSetHoldFireStatusWithIndex(groupIndex) == OrderItem.UserSetHoldFireStatus.ToBeFired) {
                final ArrayList<OrderItem> orderItems = orderItemGroups.getItemsGroups().get(groupIndex);
                for (final OrderItem orderItem : orderItems) {
                    if (orderItem.getHoldFireStatus() == OrderItem.HoldFireStatus.Fired) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder holder, int section, int relativePosition, int itemUserType) {
        // getOrderItem mirrors the counting rules so each row index maps to the item counted for
        // it.
        final OrderItem item = getOrderItem(section, relativePosition);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.bind(item, itemStateProvider, orderDetails);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, int sectionIndex, int headerUserType) {
        final SectionHeaderViewHolder headerViewHolder = (SectionHeaderViewHolder) holder;
        // Only called for sections that have headers, which requires non-empty groups, so
        // orderDetails and the header lists are present for sectionIndex.
        String sectionTitle = "";
        Integer sectionIndexNumber = null;
        boolean isPaid = false;
        sectionTitle = orderDetails.getOrderItemGroups().getItemsGroupHeaders().get(sectionIndex);
        boolean selected = false;
        switch (orderDetails.getSortOrderItemsBy()) {
            case Course:
                // Course headers tag the hold/fire button too, which is what onHoldFireClicked
                // reads; Position headers also report whether that position is paid.
                sectionIndexNumber = orderDetails.getOrderItemGroups().getItemsCourseGroups().get(sectionIndex);
                headerViewHolder.itemView.setTag(sectionIndex);
                headerViewHolder.titleText.setTag(sectionIndex);
                headerViewHolder.editButton.setTag(sectionIndex);
                headerViewHolder.holdFireButton.setTag(sectionIndex);
                break;
            case Position:
                sectionIndexNumber = orderDetails.getOrderItemGroups().getItemsPositionGroups().get(sectionIndex);
                isPaid = orderDetails.getOrderItemGroups().isPositionPaid(sectionIndex);
                headerViewHolder.itemView.setTag(sectionIndex);
                headerViewHolder.titleText.setTag(sectionIndex);
                headerViewHolder.editButton.setTag(sectionIndex);
                break;
            default:
        }
        // Both branches mark the header matching the groups' selected index; only course headers
        // receive the order for hold/fire display.
        if (orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course) {
            selected = sectionIndex == orderDetails.getOrderItemGroups().getSelectedGroupIndex();
            headerViewHolder.bindCourseHeader(sectionTitle, selected, sectionIndex, orderDetails);
        } else {
            selected = sectionIndex == orderDetails.getOrderItemGroups().getSelectedGroupIndex();
            headerViewHolder.bindSimpleHeader(sectionTitle, sectionIndexNumber, selected, isPaid);
        }
    }

    /**
     * Checks run in a fixed order: exchange credit row, payment item, grouped item, flat item;
     * null when nothing matches or orderDetails is missing.
     */
    private OrderItem getOrderItem(int section, int relativePosition) {
        if (orderDetails == null || relativePosition < 0) {
            Logger.debug("OrderDetails =" + (orderDetails == null) + ", itemIndex:" + relativePosition);
            return null;
        }
        ArrayList<OrderItem> orderItems = orderDetails.getOrderItems();
        // An exchange with no items has one row in section 0, the built credit row.
        if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Exchange && orderItems.size() == 0 && section == 0) {
            return getExchangeCreditItem();
        }
        ArrayList<OrderItem> paymentItems = orderDetails.getOrderPaymentItems();
        // The range check lets a position past the payment list fall through to the grouped or
        // flat lists.
        if (itemStateProvider.isPaymentMode() && relativePosition < paymentItems.size()) {
            return paymentItems.get(relativePosition);
        }
        ArrayList<ArrayList<OrderItem>> groups = orderDetails.getOrderItemGroups().getItemsGroups();
        if (groups.size() > 0) {
            return groups.get(section).get(relativePosition);
        } else if (relativePosition < orderItems.size()) {
            return orderItems.get(relativePosition);
        }
        return null;
    }

    /**
     * Built once and reused; only the price is refreshed on each call.
     */
    private OrderItem exchangeCreditItem;
    private OrderItem getExchangeCreditItem() {
        if (exchangeCreditItem == null) {
            exchangeCreditItem = new OrderItem();
            exchangeCreditItem.setName(talnorio.getInstance().getString(R.string.ExchangeCredit));
        }
        if (orderDetails != null) {
            // The credit is shown as a negative price, e.g. an exchange amount of 15.00 becomes
            // -15.00.
            exchangeCreditItem.setPrice(orderDetails.getExchangeAmount().negate());
        }
        return exchangeCreditItem;
    }

    public boolean isChildSelectable(int section) {
        return false;
    }

    @Override
    public boolean isCompatible(int sourcePosition, int destinationPosition) {
        // A destination above 0 swaps the two entries in the flat item list, using the adapter
        // positions as list indices, and animates the move; the method always returns false.
        if (orderDetails != null && destinationPosition >= 0 && destinationPosition != 0) {
            Collections.swap(orderDetails.getOrderItems(), sourcePosition, destinationPosition);
            notifyItemMoved(sourcePosition, destinationPosition);
        }
        return false;
    }

    @Override
    public String getErrorMessage(int position) {

        // The adapter position is first split into section and in-section index, the same
        // coordinates getOrderItem expects.
        int section = getSectionForAdapterPosition(position);
        int relativePosition = getPositionOfItemInSection(section, position);

        OrderItem orderItem = getOrderItem(section, relativePosition);
        if (orderItem == null) {
            return talnorio.getInstance().getString(R.string.Delete);
        }

        // Items flagged useVoidOnDelete show the Void label; all others, and positions with no
        // item, show Delete.
        if (orderItem.useVoidOnDelete()) {
            return talnorio.getInstance().getString(R.string.Void);
        } else {
            return talnorio.getInstance().getString(R.string.Delete);
        }
    }

    @Override
    public boolean onEvent(int i, Object eventObject) {
        boolean isSwipable = false;
        if (!(eventObject instanceof OrderItem)) {
            return false;
        } else if (orderDetails != null) {
            OrderItem item = (OrderItem) eventObject;
            if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Exchange) {
                // In Exchange mode the item itself doesn't matter: rows swipe only when the order
                // has real items.
                isSwipable = orderDetails.getOrderItems().size() > 0;
            } else if (item.getPaymentInfoId() != null && item.getPaymentInfoId() != 0) {
                // Items carrying a nonzero paymentInfoId never swipe.
                isSwipable = false;
            } else if (orderDetails.isOpen()) {
                // Removing the item must not leave less than nothing owed, within 0.01: remaining
                // 10.00 less 12.00 gives -2.00, no swipe; less 10.004 gives -0.004, whose size is
                // under 0.01, so swipe.
                BigDecimal remainingAmount = orderDetails.getAmountRemainingToBePaid().subtract(item.getPriceCalculated());
                BigDecimal smallestUnit = remainingAmount.abs();
                if (BigDecimalKt.isNotNegative(remainingAmount) || BigDecimalKt.smallerThan(smallestUnit, new BigDecimal("0.01"))) {
                    isSwipable = true;
                }
            }
        }
        return isSwipable;
    }

    /**
     * Returned to the swipe machinery through getListener.
     */
    private SwipeActionCallback.ButtonClickListener buttonClickListener;

    @Override
    public SwipeActionCallback.ButtonClickListener getListener() {
        return buttonClickListener;
    }

    public void setListener(final SwipeActionCallback.ButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Stores the course group's user-set status and redraws only that section so its header and
     * rows reflect it.
     */
    private void setCourseGroupHoldFire(final int groupIndex, final boolean toBeFired) {
        final OrderItem.UserSetHoldFireStatus holdFireStatus = toBeFired ? OrderItem.UserSetHoldFireStatus.ToBeFired : OrderItem.UserSetHoldFireStatus.ToBeHeld;
        orderDetails.getOrderItemGroups().setUserSetHoldFireStatusForCourseGroupWithIndex(groupIndex, holdFireStatus);
        notifySectionDataSetChanged(groupIndex);
    }


    /** Redraws the section of a row that was swiped open, which slides the row back. */
    public void resetSwipedItem(int sectionIndex, int itemIndex) {
        notifySectionDataSetChanged(sectionIndex);
    }
}
