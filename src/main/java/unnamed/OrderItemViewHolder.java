/*
 * Shows one order item row (name, quantity, price, a position or course badge) with a nested
 * OrderItemAdapter listing its details beneath. bind fills the views from an OrderItem and stores
 * that item as the view's tag; when the quantity field's Done action fires, submitQuantity reads
 * the tag back, clamps and writes the entered quantity, and tells the listener. bind must
 * therefore run before any quantity is submitted. Quantity editing is switched on only for
 * selected items in Refund mode, and the views are reset on every bind because holders are
 * recycled.
 */
package unnamed;

import android.content.Context;
import android.view.View;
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
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

class OrderItemViewHolder extends SectioningAdapter.ItemViewHolder {

        private final RecyclerView modifiersRecycler;
        private final TextView nameText;
        private final TextView quantityX;
        private final EditText quantityEdit;
        private final TextView priceText;
        private final ConstraintLayout nameLayout;
        private final ImageView selectedView;
        private final TextView positionText;
        private final ImageView positionImage;
        /**
         * Created once per holder and pointed at each newly bound item in bind.
         */
        private final OrderItemAdapter detailAdapter;
        private final LinearLayout quantityBorder;


    OrderItemViewHolder(final View itemView, OrderDetails orderDetails, final OrderItemsAdapter.QuantityChangeListener quantityListener) {
        super(itemView);
        Context context = itemView.getContext();

        modifiersRecycler = itemView.findViewById(R.id.order_item_detail_recycler_view);
        this.nameText = itemView.findViewById(R.id.order_item_name_text);
        this.quantityBorder = itemView.findViewById(R.id.order_item_quantity_border);
        this.quantityX = itemView.findViewById(R.id.order_item_quantity_x);
        this.quantityEdit = itemView.findViewById(R.id.order_item_quantity_text);
        // submitQuantity always returns false, so the keyboard's default handling of the action
        // still runs.
        this.quantityEdit.setOnEditorActionListener((v, actionId, event) -> submitQuantity(itemView, quantityListener, context, actionId));
        this.priceText = itemView.findViewById(R.id.order_item_price_text);
        this.positionText = itemView.findViewById(R.id.order_item_position_text);
        this.positionImage = itemView.findViewById(R.id.order_item_position_image);
        this.selectedView = itemView.findViewById(R.id.order_item_selected_view);
        this.nameLayout = itemView.findViewById(R.id.order_item_name_layout);
        modifiersRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        detailAdapter = new OrderItemAdapter(context, orderDetails);
        modifiersRecycler.setAdapter(detailAdapter);
    }

    private boolean submitQuantity(View itemView, OrderItemsAdapter.QuantityChangeListener quantityListener, Context context, int actionId) {
        // Only the Done action is handled; any other action does nothing and returns false.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(quantityEdit.getWindowToken(), 0);
            }
            quantityEdit.clearFocus();

            OrderItem orderItem = (OrderItem) itemView.getTag();
            // An empty field is first refilled with the current quantity, so the parse below reads
            // that value instead of failing.
            if (quantityEdit.getText().length() == 0) {
                quantityEdit.setText(EmailValidator.formatQuantity(orderItem.getQuantity(), 2));
            }

            // Text that is not a valid decimal falls back to the current quantity.
            BigDecimal quantityInput;
            try {
                quantityInput = new BigDecimal(quantityEdit.getText().toString());
            } catch (NumberFormatException e) {
                quantityInput = orderItem.getQuantity();
            }
            // the entered quantity may not exceed the original item quantity
            if (quantityInput.compareTo(orderItem.getQuantityOriginal()) > 0) {
                quantityInput = orderItem.getQuantityOriginal();
            }

            // For example, with an original quantity of 3, an entry of 5 is clamped to 3 and shown
            // formatted to 2 places.
            quantityEdit.setText(EmailValidator.formatQuantity(quantityInput, 2));
            // The item is updated before the listener runs, so the listener sees the new quantity.
            orderItem.setQuantity(quantityInput);

            if (quantityListener != null) {
                quantityListener.onOrderItemQuantityChange(orderItem);
            }
        }

        return false;
    }

    void bind(final OrderItem orderItem, OrderItemsAdapter.ItemStateProvider selectionMode, OrderDetails orderDetails) {
        boolean isSubItem = orderItem.isTypeSubItem();
        Context context = itemView.getContext();

        // Start disabled with no border each time; the code below enables editing only where the
        // mode allows it.
        quantityEdit.setEnabled(false);
        quantityBorder.setBackgroundResource(0);

        // The selection indicator appears only when the provider allows selection, the item is not
        // a sub-item, and the order is in BatchEdit, or in Refund with an original quantity above
        // zero; editing also needs the item selected and the mode not BatchEdit, which leaves
        // Refund.
        if (selectionMode != null && selectionMode.isSelectable() && !isSubItem
                && ((orderDetails.getOrderMode() == OrderDetails.OrderMode.Refund && BigDecimalKt.isPositive(orderItem.getQuantityOriginal()))
                    || orderDetails.getOrderMode() == OrderDetails.OrderMode.BatchEdit)) {
            selectedView.setVisibility(View.VISIBLE);
            selectedView.setSelected(orderItem.isSelected());

            if (orderItem.isSelected() && orderDetails.getOrderMode() != OrderDetails.OrderMode.BatchEdit) {
                quantityEdit.setEnabled(true);
            }
        } else {
            selectedView.setVisibility(View.GONE);
        }

        nameText.setText(isSubItem ? "\u2022 " + orderItem.nameToDisplay() : orderItem.nameToDisplay());

        // A quantity of exactly 1 shows an empty field and hides the x marker, while 2 shows a
        // formatted "2" with the marker; INVISIBLE keeps the marker's space in the layout.
        if (orderItem.getQuantity().compareTo(BigDecimal.ONE) != 0) {
            quantityEdit.setText(EmailValidator.formatQuantity(orderItem.getQuantity(), 2));
            quantityX.setVisibility(View.VISIBLE);
        } else {
            quantityEdit.setText("");
            quantityX.setVisibility(View.INVISIBLE);
        }

        // The edit border appears only when editing is enabled and a quantity is shown, so an
        // editable item with quantity 1 gets no border.
        if (quantityEdit.isEnabled() && quantityX.getVisibility() == View.VISIBLE) {
            quantityBorder.setBackgroundResource(R.drawable.edit_text_border);
        }

        priceText.setText(!isSubItem ? CurrencyFormatter.formatCurrency(orderItem.sumToDisplayInclusive()) : "");
        OrderDetails.SortOrderItemsBy sortOrderItemsBy;

        // The order's own sort setting wins; with no order the merchant default is used.
        if (orderDetails != null) {
            sortOrderItemsBy = orderDetails.getSortOrderItemsBy();
        } else {
            sortOrderItemsBy = talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy();
        }

        positionText.setVisibility(View.INVISIBLE);
        positionImage.setVisibility(View.INVISIBLE);

        // The position badge needs a non-zero position number and a list not already grouped by
        // position: either the sort is not Position, there is no order, or the order has no item
        // groups.
        if (orderItem.getPositionNo() != null && orderItem.getPositionNo() != 0 && (sortOrderItemsBy != OrderDetails.SortOrderItemsBy.Position || orderDetails == null || orderDetails.getOrderItemGroups().getItemsGroups().size() <= 0)) {
            positionText.setVisibility(View.VISIBLE);
            positionText.setText(orderItem.getPositionNo().toString());
            positionImage.setVisibility(View.VISIBLE);

            positionImage.setImageResource(orderItem.isSentToKitchen() ? R.drawable.position_blue : R.drawable.position_white);
        }

        // The course badge is only a fallback, so when an item has both a position and a course
        // the position wins.
        if (positionText.getVisibility() != View.VISIBLE && orderItem.getCourseNo() != null && orderItem.getCourseNo() > 0 && (sortOrderItemsBy != OrderDetails.SortOrderItemsBy.Course)) {
            positionText.setVisibility(View.VISIBLE);
            positionText.setText(orderItem.getCourseNo().toString());
            positionImage.setVisibility(View.VISIBLE);

            positionImage.setImageResource(orderItem.isSentToKitchen() ? R.drawable.course_blue : R.drawable.course_white);
        }

        if (orderItem.isSentToKitchen()) {
            nameText.setTextColor(ThemeResources.getTalnorioBlue());
            positionText.setTextColor(ThemeResources.getTalnorioBlue());
        } else {
            nameText.setTextColor(ThemeResources.getWhite());
            positionText.setTextColor(ThemeResources.getWhite());
        }

        // Both branches set every padding, so a recycled holder never keeps the other kind's
        // indentation; sub-items are indented on the left, top-level items padded on the right.
        if (isSubItem) {
            itemView.setPadding(0, ViewUtil.dpToPxInt(5), 0, ViewUtil.dpToPxInt(0));
            nameLayout.setPadding(ViewUtil.dpToPxInt(11), 0, 0, 0);
            modifiersRecycler.setPadding(ViewUtil.dpToPxInt(12), 0, 0, 0);
        } else {
            itemView.setPadding(0, ViewUtil.dpToPxInt(10), 0, ViewUtil.dpToPxInt(10));
            nameLayout.setPadding(0, 0, ViewUtil.dpToPxInt(20), 0);
            modifiersRecycler.setPadding(0, 0, ViewUtil.dpToPxInt(20), 0);
        }

        // The tag is what submitQuantity reads back; the nested detail list is refreshed last,
        // after the row itself is set.
        itemView.setTag(orderItem);
        detailAdapter.setItem(orderItem);
    }
}
