/*
 * Shows one product variation row with its option names, a check image, price, cost, item number,
 * barcode and quantity, and writes edits back to the product. setDataItem fills the fields from a
 * PriceQuantityDataItem and picks which field rows to show from the item's selected flag.
 * Listeners are attached only after the fields are filled, so setting the values does not feed
 * them back. Listeners from the previous binding are cleared first because the view is reused for
 * other products.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.ImageViewButton;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.keyboard.NumericEditText;

import java.math.BigDecimal;

import unnamed.AmountChangeListener;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import android.text.TextUtils;
import unnamed.PriceQuantityDataItem;
import unnamed.ThemeResources;

public class EditPriceQuantityDataView extends DataItemHolder {
    @BindView(R.id.edit_price_quantity_data_name)
    TextView name;
    @BindView(R.id.edit_price_quantity_data_price)
    CurrencyEditText price;
    @BindView(R.id.edit_price_quantity_data_cost)
    CurrencyEditText cost;
    @BindView(R.id.edit_price_quantity_data_item_num)
    EditText itemNum;
    @BindView(R.id.edit_price_quantity_data_barcode)
    EditText barcode;
    @BindView(R.id.edit_price_quantity_data_qty)
    NumericEditText quantity;
    @BindView(R.id.edit_price_quantity_data_box)
    ImageViewButton checkBox;

    private TextWatcher textWatcher;

    public EditPriceQuantityDataView(View view) {
        super(view);

        ButterKnife.bind(this, view);
    }

    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);

        if (dataItem instanceof PriceQuantityDataItem) {
            // Must stay ahead of the setText and setAmount calls below, or they would write into
            // the previously shown product.
            clearListeners();
            PriceQuantityDataItem pqDataItem = ((PriceQuantityDataItem) dataItem);
            Product product = pqDataItem.getProduct();
            boolean skuItemsActive = pqDataItem.isSelected();

            if (product != null) {
                // Option names are joined with a spaced bar, e.g. Red and Large become "Red |
                // Large".
                String combination = TextUtils.join(" | ", product.getModifierOptionsNames());

                checkBox.setImageResource(product.isVariantEnabled() ? R.drawable.checkbox_blue : R.drawable.checkbox_empty);
                name.setText(combination);
                price.setAmount(product.getPrice());
                cost.setAmount(product.getCost());
                itemNum.setText(product.getSkuNumber());
                barcode.setText(product.getPartNo());
                quantity.setAmount(product.getQuantity());

                // Quantity is editable only when all three hold: the inherited inventory type
                // equals PerVariation's ordinal, the base product's inventory is 1, and the base
                // product is not a service; otherwise the field is greyed and disabled.
                if (product.getInventoryInherited() == Product.VariationQuantityType.PerVariation.ordinal()
                        && product.getBaseProduct().getInventory() == 1
                        && !product.getBaseProduct().isService()) {
                    quantity.setBackgroundColor(ThemeResources.getWhite());
                    quantity.setEnabled(true);
                } else {
                    quantity.setBackgroundColor(talnorio.getInstance().getResources().getColor(R.color.talnorioLightHighlight));
                    quantity.setEnabled(false);
                }
            }

            // Selected items hide the price, item number and quantity rows and show the cost and
            // barcode rows; unselected items do the opposite. Each field's parent is cast to
            // RelativeLayout, so the layout must keep them in one. These lines run even when the
            // product is null.
            final int rowVisibility = skuItemsActive ? View.GONE : View.VISIBLE;
            ((RelativeLayout)price.getParent()).setVisibility(rowVisibility);
            ((RelativeLayout)itemNum.getParent()).setVisibility(rowVisibility);
            ((RelativeLayout)quantity.getParent()).setVisibility(rowVisibility);
            ((RelativeLayout)cost.getParent()).setVisibility(skuItemsActive ? View.VISIBLE : View.GONE);
            ((RelativeLayout)barcode.getParent()).setVisibility(skuItemsActive ? View.VISIBLE : View.GONE);

            // A null product gets no listeners, leaving the no-op ones set by clearListeners.
            if (product != null) {
                setupListeners(product);
            }
        }
    }

    public void refreshCheckBox() {
        // Assumes the bound item is a PriceQuantityDataItem with a product; any other item makes
        // the cast or the call fail.
        PriceQuantityDataItem dataItem = (PriceQuantityDataItem) this.dataItem;
        checkBox.setImageResource(dataItem.getProduct().isVariantEnabled() ? R.drawable.checkbox_blue : R.drawable.checkbox_empty);
    }

    private void setupListeners(Product product) {

        // One watcher serves both text fields and copies both on any change, so typing an item
        // number also rewrites the part number from the barcode field.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                product.setSkuNumber(itemNum.getText().toString());
                product.setPartNo(barcode.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        final AmountChangeListener amountChangeListener = (BigDecimal amount) -> {
            applyAmounts(product, amount);
        };

        itemNum.addTextChangedListener(textWatcher);
        barcode.addTextChangedListener(textWatcher);
        price.setOnAmountChangedListener(amountChangeListener);
        cost.setOnAmountChangedListener(amountChangeListener);
        quantity.setOnAmountChangedListener(amountChangeListener);
    }

    private void clearListeners() {
        if (textWatcher != null) {
            itemNum.removeTextChangedListener(textWatcher);
            barcode.removeTextChangedListener(textWatcher);
            textWatcher = null;
        }
        // Amount listeners are swapped for a no-op so they stop pointing at the previous product.
        final AmountChangeListener noOp = (BigDecimal amount) -> {};
        price.setOnAmountChangedListener(noOp);
        cost.setOnAmountChangedListener(noOp);
        quantity.setOnAmountChangedListener(noOp);
    }

    private void applyAmounts(Product product, BigDecimal amount)
    {
        // One listener serves all three amount fields, and any single change copies all three
        // amounts from their fields; the amount argument is not read.
        product.setPrice(price.getAmount());
        product.setCost(cost.getAmount());
        product.setQuantity(quantity.getAmount());
    }
}
