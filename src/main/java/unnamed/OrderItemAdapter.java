/*
 * Shows the detail rows under one order item as a sectioned list: each OrderItemRow constant
 * before Count is one fixed section, and the item's data and merchant settings decide how many
 * rows each section gets. Nothing shows until setItem supplies an item, which also caches its
 * add-ons and refreshes every section. Sub-item rows use the full OrderItemViewHolder layout, so a
 * sub-item nests its own detail list; every other row uses the lighter detail holder. The clear
 * button on a custom discount row changes the bound item directly and posts a dirty-flag event on
 * the default EventBus instead of refreshing this list itself.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class OrderItemAdapter extends SectioningAdapter {

    /**
     * Section order follows declaration order, and Count's ordinal (8) is the section count, so
     * any new row must be declared before Count.
     */
    public enum OrderItemRow {
        Savings,
        ServiceProvider,
        Variation,
        Addon,
        SubItem,
        Discount,
        Comment,
        Payment,
        Count
    }

    private final Context context;
    private OrderItem item;
    /**
     * Filled from item in setItem; the Addon section's size and its binding both read this cached
     * list, so they stay in step until the next setItem.
     */
    private ArrayList<OrderItem> addOns;
    private final OrderDetails orderDetails;

    OrderItemAdapter(Context context, OrderDetails orderDetails) {
        this.context = context;
        this.orderDetails = orderDetails;
    }

    public void setItem(OrderItem item) {
        this.item = item;
        addOns = item.getAddOnsToDisplay();
        // The nested list is refreshed only here, so changes to the item or its add-ons made
        // elsewhere appear only after setItem is called again.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {

        // With no item bound there are no sections at all; with one bound there are always 8, and
        // empty sections just report zero rows.
        return item != null ? OrderItemRow.Count.ordinal() : 0;
    }

    @Override
    public int getNumberOfItemsInSection(int groupPosition) {
        OrderItemRow row = OrderItemRow.values()[groupPosition];
        if (item == null) {
            return 0;
        }

        switch (row) {
            case Savings:
                BigDecimal savings = item.getSavings();
                // Shown only when the merchant setting to show bundle savings is on and the
                // savings value is above zero; zero or negative savings hide the row.
                return talnorio.getInstance().getAppComponent().getMerchantData().isRegisterShowBundleSavings() && BigDecimalKt.isPositive(savings) ? 1 : 0;
            case ServiceProvider:
                return item.getServiceProviderId() != null && item.getServiceProviderId() > 0 ? 1 : 0;
            case Variation:
                return item.getProduct() != null && item.getProduct().getModifierOptions().size() > 0 ? 1 : 0;
            case Addon:
                return addOns.size();
            case SubItem:
                return talnorio.getInstance().getAppComponent().getMerchantData().isRegisterShowBundleItems() ? item.getSubItems().size() : 0;
            case Discount:
                // One row for a custom discount, if any, plus one per order detail discount; for
                // example a custom discount and two detail discounts give 3 rows.
                int count = item.getCustomDiscount() != null ? 1 : 0;
                return count + item.getOrderDetailDiscounts().size();
            case Comment:
                return item.getComments().length() > 0 ? 1 : 0;
            case Payment:
                return item.getCardHolderName().length() > 0 || item.getCardNumber().length() > 0 || item.getAuthCode().length() > 0 ? 1 : 0;
            default:
                return 0;
        }
    }

    @Override
    public int getSectionItemUserType(int groupPosition, int childPosition) {
        // View type 1 marks sub-item rows and 0 every other row; onCreateItemViewHolder and
        // onBindItemViewHolder branch on these same two numbers.
        return OrderItemRow.values()[groupPosition] == OrderItemRow.SubItem ? 1 : 0;
    }

    @Override
    public boolean doesSectionHaveHeader(int groupPosition) {
        return false;
    }

    public boolean isChildSelectable(int groupPosition) {
        return false;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.order_item_detail, parent, false);
            return new OrderItemDetailViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.order_item, parent, false);
            // Sub-items get no quantity listener, so a quantity submitted on a sub-item row
            // updates the item but notifies nobody.
            return new OrderItemViewHolder(view, orderDetails, null);
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, int groupPosition, int childPosition, int viewType) {
        OrderItemRow row = OrderItemRow.values()[groupPosition];

        if (viewType == 1) {
            ((OrderItemViewHolder) holder).bind(item.getSubItems().get(childPosition), null, orderDetails);
        } else {
            OrderItemDetailViewHolder headerViewHolder = (OrderItemDetailViewHolder) holder;

            // Holders are recycled across rows, so colour, style, quantity, price and the clear
            // button are reset before each row sets only what it needs; otherwise a discount's
            // price or clear button could carry over to a comment row.
            headerViewHolder.nameText.setTextColor(ThemeResources.getTalnorioLightHighlight());
            TextViewCompat.setTextAppearance(headerViewHolder.nameText, R.style.OrderItemDetailFontLight);
            headerViewHolder.quantityText.setText("");
            headerViewHolder.priceText.setText("");
            headerViewHolder.clearImage.setVisibility(View.GONE);

            switch (row) {
                case Savings: {
                    // Multiplies by 100 before formatting, so 0.15 becomes 15.
                    BigDecimal savings = item.getSavings().scaleByPowerOfTen(2);
                    headerViewHolder.nameText.setText( context.getString(R.string.Savings) + EmailValidator.formatPercent(savings));
                    headerViewHolder.nameText.setTextColor(ThemeResources.getTalnorioDarkPlaceholder());
                    break;
                }
                case ServiceProvider: {
                    Employee employee = talnorio.getInstance().getAppComponent().findEmployeeById(item.getServiceProviderId());
                    headerViewHolder.nameText.setText(employee.getUserName());
                    headerViewHolder.nameText.setTextColor(context.getResources().getColor(R.color.talnorioDarkPlaceholder));
                    break;
                }
                case Variation: {
                    ArrayList<String> modifierOptionsNames = item.getProduct().getModifierOptionsNames();
                    StringBuilder modifiersStringBuilder = new StringBuilder();
                    // Joins the names with ", " and no trailing separator, so ["Large", "Oat"]
                    // gives "Large, Oat".
                    for (int i = 0; i < modifierOptionsNames.size(); i++) {
                        modifiersStringBuilder.append(modifierOptionsNames.get(i));
                        if (i != (modifierOptionsNames.size() - 1)) {
                            modifiersStringBuilder.append(", ");
                        }
                    }
                    headerViewHolder.nameText.setText(modifiersStringBuilder.toString());
                    headerViewHolder.nameText.setTextColor(item.isSentToKitchen() ? ThemeResources.getTalnorioBlue() : ThemeResources.getTalnorioLightHighlight());
                    break;
                }
                case Addon: {
                    OrderItem addOn = addOns.get(childPosition);

                    // Add-ons with an id show text, quantity and price shaped by the merchant's
                    // default-modifier setting; add-ons without an id show only their name in the
                    // non-light style.
                    if (addOn.getId() != null) {
                        boolean showAdditionalOnly = talnorio.getInstance().getAppComponent().getMerchantData().isShowDefaultModifiersInOrder();
                        headerViewHolder.nameText.setText(addOn.textToDisplayInOrder(showAdditionalOnly));
                        headerViewHolder.quantityText.setText(addOn.quantityToDisplayInOrder(showAdditionalOnly));

                        BigDecimal price = addOn.getPriceToDisplayInOrder();
                        headerViewHolder.priceText.setText(price != null ? CurrencyFormatter.formatCurrency(price) : "");
                    } else {
                        headerViewHolder.nameText.setText(addOn.getName());
                        TextViewCompat.setTextAppearance(headerViewHolder.nameText, R.style.OrderItemDetailFont);
                    }

                    headerViewHolder.nameText.setTextColor(item.isSentToKitchen() ? ThemeResources.getTalnorioBlue() : ThemeResources.getTalnorioLightHighlight());
                    break;
                }
                case Discount: {
                    // Detail discounts take the first child positions and the custom discount
                    // takes the one after them, so with two detail discounts the custom one is
                    // position 2. Detail amounts are rounded HALF_UP to 2 places and negated, so
                    // 1.235 shows as -1.24.
                    if (item.getOrderDetailDiscounts().size() > 0 && childPosition < item.getOrderDetailDiscounts().size()) {
                        OrderItem discount = item.getOrderDetailDiscounts().get(childPosition);
                        headerViewHolder.nameText.setText(discount.getDiscountName());
                        headerViewHolder.priceText.setText(CurrencyFormatter.formatCurrency(item.calculateItemDiscountWithAddonForDiscount(discount).setScale(2, RoundingMode.HALF_UP).negate()));
                    } else if (item.getCustomDiscount() != null) {
                        headerViewHolder.nameText.setText(context.getString(R.string.Discount));
                        headerViewHolder.priceText.setText(CurrencyFormatter.formatCurrency(item.getCustomDiscount()));
                        // The clear button appears only while the order is open; the reset above
                        // hides it for every other row.
                        if (orderDetails.isOpen()) {
                            headerViewHolder.clearImage.setVisibility(View.VISIBLE);
                        }
                    }

                    headerViewHolder.nameText.setTextColor(ThemeResources.getTalnorioDarkPlaceholder());
                    break;
                }
                case Comment: {
                    headerViewHolder.nameText.setText(item.getComments());
                    break;
                }
                case Payment: {
                    headerViewHolder.nameText.setText(item.getCardHolderName());
                    break;
                }
            }
        }
    }

    public class OrderItemDetailViewHolder extends ItemViewHolder {
        final TextView nameText;
        final TextView priceText;
        final TextView quantityText;
        final ImageView clearImage;

        public OrderItemDetailViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.order_item_detail_name_text);
            quantityText = itemView.findViewById(R.id.order_item_detail_quantity_text);
            priceText = itemView.findViewById(R.id.order_item_detail_price_text);
            clearImage = itemView.findViewById(R.id.order_item_detail_clear_image);

            // The touch listener asks the parent not to intercept touches so a tap inside the
            // nested scrolling list reaches the button, and returning false still lets the click
            // fire.
            clearImage.setOnClickListener(this::clearCustomDiscount);
            clearImage.setOnTouchListener((view, motionEvent) -> {
                onTouchIntercept(view, motionEvent);
                return false;
            });
        }


        /**
         * Reads the adapter's currently bound item, zeroes its three discount amounts, then posts
         * DirtyFlag.Yes so whatever subscribes can save and redraw; this adapter is not refreshed
         * here.
         */
        private void clearCustomDiscount(View view) {
            Logger.debug("clear custom discount of order item: " + item.getName() + "(" + item.getId() + ")");
            item.setDiscountCustomAmt(BigDecimal.ZERO);
            item.setDiscountAmount(BigDecimal.ZERO);
            item.setDiscountValue(BigDecimal.ZERO);

            EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
        }

        private boolean onTouchIntercept(View view, MotionEvent motionEvent) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    }
}
