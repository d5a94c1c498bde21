/*
 * Renders one discount tile in the register menu. bindRegisterItem reads the type code, redemption
 * value and purchase quantity once, then hands them to four steps in turn: background and name,
 * price caption, quantity corner, and type icon. The caption comes from formatDiscountText, which
 * maps the type code and variable flag to a string resource.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.menu.BaseMenuViewHolder;

import java.math.BigDecimal;
import java.util.Objects;

class DiscountViewHolder extends BaseMenuViewHolder {

    DiscountViewHolder(View v, ItemClickListener2 menuCallback, ItemLongClickListener menuItemCallback) {
        super(v, menuCallback, menuItemCallback);
    }

    @Override
    public void bindRegisterItem(OrderDetails orderDetails, RegisterItem item) {
        Context context = itemView.getContext();
        Discount discount = (Discount)item;
        String dtype = discount.getDiscountType();
        BigDecimal dvalue = discount.getRedemptionValue();
        Long buyXqty = discount.getPurchaseQty();

        bindName(discount);

        bindPrice(context, discount, dtype, dvalue, buyXqty);

        bindQuantityCorner(discount);

        bindImage(discount);

    }

    private void bindName(Discount discount) {
        // The whole tile takes the discount's named color, and the name uses the shared font size
        // before the guideline percent is applied.
        itemView.setBackgroundColor(MenuColor.Companion.getColorIntByName(discount.getColor()));

        name.setText(discount.getName());
        name.setTextSize(fontSize);
        applyGuidelinePercent();
    }

    private void bindPrice(Context context, Discount discount, String dtype, BigDecimal dvalue, Long buyXqty) {
        String discText = formatDiscountText(context, discount, dtype, dvalue, buyXqty);
        if (this.price != null) {
            price.setText(discText);
        }
    }

    private void bindQuantityCorner(Discount discount) {
        // The corner shows only when the selected amount is positive, and then it always reads "1"
        // rather than the amount; INVISIBLE keeps its space in the row.
        boolean cornerVisible =
                BigDecimalKt.isPositive(discount.getSelectedAmount());
        if (cornerVisible) {
            cornerLayout.setQuantity("1");
        }
        cornerLayout.setVisibility(cornerVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindImage(Discount discount) {
        // A discount that is neither automatic nor a campaign hides the icon with GONE so it takes
        // no space; when both flags are set, automatic wins and the stopwatch is shown.
        if (!discount.isAutomatic() && !discount.isCampaignDiscount()) {
            image.setVisibility(View.GONE);  //  hide the image view when it's a manual mode discount
        } else {
            this.image.setVisibility(View.VISIBLE);

            int src = discount.isAutomatic() ? R.drawable.stopwatch : R.drawable.megaphone_icon;
            image.setImageResource(src);
        }
    }


    /**
     * The type code must not be null, because a switch on a null String throws
     * NullPointerException. Codes "BC", "BP" and "P" are resolved before the variable check, so
     * the variable flag only changes the text for "C", "I" and "F". Any other code yields an empty
     * string.
     */
    private String formatDiscountText(Context context, Discount discount, String dtype, BigDecimal dvalue, Long buyXqty) {

        String displayValue = CurrencyFormatter.formatCurrency(dvalue);
        String currencySymbol = CurrencyFormatter.getCurrencySymbol();

        switch (dtype) {
            case "BC":
                // The purchase quantity is dereferenced here and in the "BP" case, so both types
                // need a non-null quantity. In this case the value is shown as currency.
                return context.getString(R.string.BuyXGetOneOff, buyXqty.toString(), displayValue);
            case "BP":
                //100 percent off means the item is free
                if (dvalue != null && dvalue.compareTo(new BigDecimal(100)) == 0){
                    return context.getString(R.string.BuyXGetOneFree, buyXqty.toString());
                } else {
                    return context.getString(R.string.BuyXGetOneOff, buyXqty.toString(), NumberFormatter.formatNumber(dvalue));
                }
            case "P":
                // Any positive variable flag shows the generic variable-percent text instead of a
                // number.
                if (discount.isVariable().intValue()>0) {
                    return context.getString(R.string.VariablePercent);
                } else {
                    return context.getString(R.string.DiscountOffOrder, NumberFormatter.formatNumber(dvalue));
                }
            default:
                break;
        }

        // Reached only for codes other than "BC", "BP" and "P"; a variable discount shows its text
        // with the currency symbol and no amount.
        if (discount.isVariable().intValue()>0) {
            return context.getString(R.string.VariableDollar, currencySymbol);
        }

        switch (dtype) {
            case "C":
                return context.getString(R.string.DiscountOffOrder, displayValue);
            case "I":
                return context.getString(R.string.DiscountOffItem, displayValue);
            case "F":
                return context.getString(R.string.DiscountFixedPrice, displayValue);
        }

        return "";

    }
}
