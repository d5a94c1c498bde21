/*
 * Edits one modifier's options as rows with a name field and, when the modifier allows them, a
 * price field and a tare field. The constructor copies the options not flagged deleted and appends
 * a blank row for new input. Each row holder writes typed text straight into its ModifierOption
 * and calls back into the adapter: as ItemClickListener to grow the list when a blank row gets its
 * first character, and as ItemRemover to drop a row whose text is erased. Swipe deletion goes
 * through getListener, and getOptions hands the edited list, blank row included, to the caller.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.ModifierOption;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.keyboard.WeightedEditText;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.ItemClickListener;
import unnamed.ItemRemover;
import unnamed.Logger;
import unnamed.ProcessCallback;
import unnamed.SwipeActionCallback;

public class EditModifierOptionAdapter extends RecyclerView.Adapter implements  ItemClickListener, ProcessCallback, ItemRemover {
    /**
     * Holds only the rows on screen: options not flagged deleted at construction plus blank rows
     * added for input. Rows removed by swipe or by erasing their text leave this list.
     */
    private final ArrayList<ModifierOption> options;
    private final Boolean priceAttrEnabled;
    private final Boolean tareEnabled;
    private final String unitType;

    public EditModifierOptionAdapter(Modifier modifier) {
        options = new ArrayList<>();

        for (ModifierOption option : modifier.getModifierOptions()) {
            if (!option.getDeleted()) {
                options.add(option);
            }
        }

        // These three modifier settings are read once here and used for every row bound later.
        priceAttrEnabled = modifier.getHasPriceAttr();
        tareEnabled = modifier.getHasTareWeight();
        unitType = modifier.getUnitType();

        addEmptyOption();
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    public ArrayList<ModifierOption> getOptions() {
        return options;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void bindItem(ViewHolder holder, int position) {
        ModifierOption option = options.get(position);

        // Before a row shows tare, the option's product units are given the modifier's unit type;
        // this runs on every bind, not only the first.
        if (tareEnabled && option.getProduct() != null) {
            Product product = option.getProduct();
            product.getProductUnits().setUnitType(unitType);
        }

        holder.bind(option, priceAttrEnabled, tareEnabled);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_modifier_option_view, parent, false);
        return new ViewHolder(view, this, this);
    }

    // Add an empty trailing option
    private void addEmptyOption() {
        ModifierOption option = new ModifierOption();
        option.setLabel("");
        options.add(option);
    }

    @Override
    public void onItemClick(int position) {
        // Create a new row
        if (position == options.size() - 1) {
            // Only the last row grows the list: with two options and the blank row (size 3), a
            // first character typed at position 2 appends a blank at 3; a call for any other
            // position does nothing.
            addEmptyOption();
            notifyItemInserted(position + 1);
        }
    }

    @Override
    public boolean isCompatible(int fromPosition, int toPosition) {
        // Moves to a negative position or to position 0 are refused; any other target moves the
        // option here and notifies the view, and false is returned in every case.
        if (toPosition < 0) {
            return false;
        }

        if (toPosition == 0) {
            return false;
        }

        // Removing and then inserting at the target index gives the final order directly, e.g.
        // moving 1 to 3 in [A,B,C,D] yields [A,C,D,B].
        options.add(toPosition, options.remove(fromPosition));
        this.notifyItemMoved(fromPosition, toPosition);

        return false;
    }

    @Override
    public String getErrorMessage(int position) {
        return talnorio.getInstance().getString(R.string.Delete);
    }

    @Override
    public boolean onEvent(int position, Object object)
    {
        // Rows with an empty label, such as the trailing blank row, return false; any row with
        // text returns true.
        return !options.get(position).getLabel().isEmpty();
    }

    @Override
    public void setBusy(boolean isBusy) {

        // not used on this list
    }

    @Override
    public SwipeActionCallback.ButtonClickListener getListener() {
        // The returned listener deletes the row at the given position; action and object are
        // passed on but not read.
        return (int action, int position, Object object) -> deleteOption(action, position, object);
    }

    private void deleteOption(int action, int position, Object object) {
        ModifierOption option = options.get(position);
        Logger.debug("delete modifierOption: " + option.getLabel());
        // The option is flagged deleted before it leaves the list, so anyone still holding the
        // same object sees the deletion; remove below does not set this flag.
        option.setDeleted(true);

        options.remove(position);
        notifyItemRemoved(position);
    }

    // Used in ItemRemover interface used by holder
    @Override
    public void remove(int position) {
        // Drops the row without flagging its option deleted, unlike deleteOption.
        options.remove(position);
        notifyItemRemoved(position);
    }



    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.edit_modifier_option_name)
        TextInputEditText name;
        @BindView(R.id.edit_modifier_option_price)
        CurrencyEditText price;
        @BindView(R.id.edit_modifier_option_tare)
        WeightedEditText tare;
        @BindView(R.id.edit_modifier_option_separator)
        View separator;
        /**
         * The option last passed to bind; the watcher writes typed text into it, so bind must set
         * it before the watcher is attached.
         */
        ModifierOption option;
        final ItemClickListener listener;
        private ItemRemover itemRemover;

        private final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A label still empty before this change means the row was blank, so the adapter
                // is told and appends a new blank row if this was the last one. This check must
                // run before setLabel below, which makes the label non-empty.
                if ((listener) != null && option.getLabel().length() == 0) {
                    listener.onItemClick(getAdapterPosition());
                }
                String str = s.toString();
                option.setLabel(str);

                // Only delete when the new string is empty as well
                if (before > count && str.isEmpty()) {
                    // Example: erasing the only character of "a" gives before=1, count=0 and an
                    // empty string, so the row is removed; shortening "ab" to "a" keeps it.
                    itemRemover.remove(getAdapterPosition());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        ViewHolder(View view, ItemClickListener listener, ItemRemover itemRemover) {
            super(view);
            ButterKnife.bind(this, view);
            this.listener = listener;
            this.itemRemover = itemRemover;
        }

        void bind(ModifierOption option, Boolean priceAttrEnabled, Boolean tareEnabled) {
            this.option = option;

            // The watcher is detached while the recycled view's text is replaced; otherwise
            // setText would run onTextChanged, which can add or remove rows. The amount listeners
            // are dropped too: setAmount calls them, and they write to the row's previous option.
            name.removeTextChangedListener(textWatcher);
            price.setOnAmountChangedListener(null);
            tare.setOnAmountChangedListener(null);
            name.setText(this.option.getLabel());
            Product product = this.option.getProduct();

            // Price and tare show the option's product's values, or zero otherwise. The tare
            // listener is set only when the option has a product; a price typed on a new option
            // gives it one.
            if (product != null && priceAttrEnabled) {
                price.setAmount(product.getPrice());
            } else {
                price.setAmount(BigDecimal.ZERO);
            }

            if (product != null && tareEnabled) {
                tare.setUnitType(product.getUnitTypeInherited());
                tare.setAmount(product.getProductUnits().getTareWeight());
            } else {
                tare.setAmount(BigDecimal.ZERO);
            }

            // Hide seperator if either price or tare is invisible
            price.setVisibility(priceAttrEnabled ? View.VISIBLE : View.GONE);
            tare.setVisibility(tareEnabled ? View.VISIBLE : View.GONE);
            separator.setVisibility(priceAttrEnabled && tareEnabled ? View.VISIBLE : View.GONE);

            price.setOnAmountChangedListener((BigDecimal amount) -> {
                if (option.getProduct() == null) option.setProduct(new Product());
                setPriceValue(option.getProduct(), amount);
            });

            if (product != null) {
                // This listener keeps the product found at bind time, so a product created later
                // by a typed price gets no tare listener until the row is bound again.
                tare.setOnAmountChangedListener((BigDecimal amount) -> {
                    setTareValue(product, amount);
                });
            }

            // Attached last, after every setText and setAmount above, so only the user's edits
            // reach the watcher.
            name.addTextChangedListener(textWatcher);
        }

        private static void setPriceValue(Product product, BigDecimal amount)
        {
            product.setPrice(amount);
        }

        private void setTareValue(Product product, BigDecimal amount)
        {
            // Writes the tare field's current amount; the amount argument is not read.
            product.getProductUnits().setTareWeight(tare.getAmount());
        }
    }
}
