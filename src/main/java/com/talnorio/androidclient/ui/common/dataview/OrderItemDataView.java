/*
 * A list row holder for one order line, showing its name, quantity and total price. setDataItem
 * fills the texts and colors the price red when negative. onDataItemChanged sets the row
 * background and the name and quantity text colors from the item's ThemeMode. getTextColorRes is
 * shared by both paths. It chooses the text color from the scheme and the item's withQuantity
 * flag.
 */
package com.talnorio.androidclient.ui.common.dataview;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.OrderItemData;

public class OrderItemDataView extends DataItemHolder {

    private final TextView nameTextView;
    private final TextView quantityTextView;
    private final TextView priceTextView;

    public OrderItemDataView(final View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.order_item_name_text_view);
        quantityTextView = itemView.findViewById(R.id.order_item_quantity_text_view);
        priceTextView = itemView.findViewById(R.id.order_item_price_text_view);
    }

    /**
     * The price color comes from getTextColorRes, which reads the inherited dataItem field rather
     * than the parameter. That is why it runs after the superclass call.
     */
    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);
        if (dataItem instanceof OrderItemData) {
            OrderItemData casted = (OrderItemData) dataItem;
            nameTextView.setText(casted.orderItem.nameToDisplay());
            quantityTextView.setText(casted.orderItem.quantityToDisplayInOrder(false));
            // The total is the unit price including addons times the quantity. For example, 2.50
            // with quantity 3 gives 7.50.
            BigDecimal price = casted.orderItem.getPriceWithAddonsInclusive()
                    .multiply(casted.orderItem.getQuantity());
            // When withPrice is set the total is negated, so 7.50 shows as -7.50 in red.
            if (casted.withPrice)
                price = price.negate();
            priceTextView.setText(CurrencyFormatter.formatCurrency(price));
            // Only a negative total turns red; zero or positive totals use the scheme's text
            // color.
            priceTextView.setTextColor(talnorio.getInstance().getResources()
                    .getColor(BigDecimalKt.isNegative(price) ? R.color.talnorioRed : getTextColorRes()));
        }
    }

    /**
     * A scheme with no case here leaves the background as it was, while the text colors are still
     * set.
     */
    @Override
    public void onDataItemChanged() {
        Resources r = talnorio.getInstance().getResources();
        switch (dataItem.colorScheme) {
            case Blue:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioBlue));
                break;
            case Dark:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioDarkBG));
                break;
            case DarkAccent:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioDarkAccent));
                break;
            case DarkHighlight:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioDarkHighlight));
                break;
            case Light:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioLightBG));
                break;
            case LightAccent:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioLightAccent));
                break;
            case LightHighlight:
                itemView.setBackgroundColor(r.getColor(R.color.talnorioLightHighlight));
                break;
        }
        int colorRes = getTextColorRes();
        nameTextView.setTextColor(r.getColor(colorRes));
        quantityTextView.setTextColor(r.getColor(colorRes));
    }

    /**
     * withQuantity stays false unless the item is an OrderItemData. Blue always gives blue text.
     * The Light and Dark groups give gray when withQuantity is set, and otherwise light or dark
     * text. The default covers any other ThemeMode value and reverses the pairing, giving light
     * text with quantity and gray without.
     */
    private int getTextColorRes() {
        boolean withQuantity = false;
        if (dataItem instanceof OrderItemData)
            withQuantity = ((OrderItemData) dataItem).withQuantity;

        int lightTextColor = R.color.talnorioLightText;
        int grayTextColor = R.color.talnorioGrayText;
        int darkTextColor = R.color.talnorioDarkText;
        switch (dataItem.colorScheme) {
            case Blue:
                return R.color.talnorioBlue;
            case LightHighlight:
            case LightAccent:
            case Light:
                return withQuantity ? grayTextColor : lightTextColor;
            case Dark:
            case DarkAccent:
            case DarkHighlight:
                return withQuantity ? grayTextColor : darkTextColor;
            default:
                return withQuantity ? lightTextColor : grayTextColor;
        }
    }
}
