/*
 * A row holder that builds a new amount field each time an item is bound, fills it from the item
 * and swaps it into the container. getAmount and setAmount work on the field from the latest bind,
 * so they need setDataItem with a CustomEditTextItem first. The holder is both the field's amount
 * listener and the caller of the row listener.
 */
package com.talnorio.androidclient.ui.common.dataview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.keyboard.CustomKeyboardEditText;
import com.talnorio.androidclient.ui.keyboard.DecimalEditText;
import com.talnorio.androidclient.ui.keyboard.NumericEditText;
import com.talnorio.androidclient.ui.keyboard.PercentEditText;

import java.math.BigDecimal;

import unnamed.AmountChangeListener;
import unnamed.CustomEditTextItem;
import unnamed.DataItem;
import unnamed.DataItemHolder;

/**
 * Row holder with a title and an amount field of the item's type (number, decimal, currency or
 * percent). Each change of the amount is written back to the item and reported to the listener, and
 * leaving the field is reported as the row's selection.
 */
public class CustomEditTextDataView extends DataItemHolder implements AmountChangeListener {
    private final TextView titleTextView;
    private final FrameLayout editContainer;
    /**
     * Null until the first bind with a CustomEditTextItem, and replaced on each later one.
     */
    private CustomKeyboardEditText editText;

    public CustomEditTextDataView(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.custom_edit_text_title_text_view);
        editContainer = itemView.findViewById(R.id.custom_edit_text_container);
    }

    @Override
    public void setDataItem(DataItem dataItem) {
        super.setDataItem(dataItem);
        // Any other item type leaves the title and the old field as they are.
        if (dataItem instanceof CustomEditTextItem) {
            CustomEditTextItem item = (CustomEditTextItem) dataItem;
            titleTextView.setText(item.getTitle());
            editText = createEditText(item);
            editText.setMinAmount(item.getMinAmount());
            editText.setMaxAmount(item.getMaxAmount());
            editText.setAmount(item.getAmount());
            editText.setHint(item.getHint());
            // Attached after setAmount, so the starting amount doesn't reach onAmountChanged
            // through this holder.
            editText.setOnAmountChangedListener(this);
            // leaving the field deselects the row, and the listener checks the amount left in it
            editText.setOnFocusChangeListener((view, hasFocus) -> {
                if (!hasFocus && listener != null) listener.onItemSelected(this);
            });
            // Removes the field from the earlier bind, so only the new one shows.
            editContainer.removeAllViews();
            editContainer.addView(editText, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private CustomKeyboardEditText createEditText(CustomEditTextItem item) {
        // Any type other than Decimal, Currency or Percent gets a plain numeric field.
        switch (item.getType()) {
            case Decimal:
                return new DecimalEditText(itemView.getContext());
            case Currency:
                return new CurrencyEditText(itemView.getContext());
            case Percent:
                return new PercentEditText(itemView.getContext());
            default:
                return new NumericEditText(itemView.getContext());
        }
    }

    public BigDecimal getAmount() {
        // Needs a bound CustomEditTextItem, because editText is null before that.
        return editText.getAmount();
    }

    public void setAmount(BigDecimal amount) {
        editText.setAmount(amount);
    }

    @Override
    public void onAmountChanged(BigDecimal amount) {
        ((CustomEditTextItem) dataItem).setAmount(amount);
        // The row listener is optional, and the item is updated even without one.
        if (listener != null) {
            listener.onItemChanged(this);
        }
    }
}
