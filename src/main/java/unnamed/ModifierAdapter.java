/*
 * Drives the list in a modifier picker. In Tag mode the rows are products, and a tap passes the
 * product to the listener. In the other modes the rows are one modifier's options: variations and
 * exclusions get plain rows, and addons get rows with a quantity field. A load call sets the
 * modifier, the product and the caller's selection list, then rebuilds the visible and active
 * options. Taps, long presses and typed quantities then change that shared selection, mirror addon
 * changes into the order item in OrderItem mode, and report price changes and clears to the
 * listener.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.ModifierOption;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

public class ModifierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    public void setListener(ModifierMenu.ModifierSelectionListener listener) {
        this.listener = listener;
    }

    public enum ViewKind {
        Variation,
        Addon,
        Tag,
    }

    /**
     * Receives price deltas through onQuantityChanged, onClear after variation changes or a
     * cancelled warning, and tapped products in Tag mode; each call site checks for null, so it
     * may stay unset.
     */
    private ModifierMenu.ModifierSelectionListener listener;

    private Modifier modifier;


    /**
     * Rows shown outside Tag mode: for a variation, only the options that belong to the product's
     * variants and still match some SKU; otherwise the modifier's option list as returned.
     */
    private ArrayList<ModifierOption> visibleOptions;
    /**
     * Visible options that are in selectedOptions; refreshSelection rebuilds it, later taps add
     * and remove entries, and canSelect and applyQuantityEdit sum its quantities against the
     * limit.
     */
    private ArrayList<ModifierOption> activeOptions;

    private ModifierMenu.ModifierMode mode;
    private OrderItem orderItem;

    /**
     * Variation rows only: maps option id to the value from countAvailableVariants, shown beside
     * the label; null for other modifiers.
     */
    private HashMap<Long, BigDecimal> variantPrices;
    /**
     * The quantity field that has focus, kept so hideKeyboard can reach its window token; null
     * when none is focused.
     */
    private EditText focusedQuantityField;

    /**
     * The list given to the load call, changed in place, so the caller sees every add and remove;
     * getSelectedOptions hands out this same object.
     */
    private ArrayList<ModifierOption> selectedOptions;


    /**
     * Only the mode is set here; modifier, options and products stay null until a load call or
     * setProducts, and getItemCount needs the matching one before the first layout.
     */
    public ModifierAdapter(ModifierMenu.ModifierMode mode) {
        this.mode = mode;
    }

    /**
     * SetDefaults mode: changeQuantity does not report to the listener, and addOption and
     * clearOption leave any order item alone.
     */
    public void loadDefaults(Modifier modifier, Product product, ArrayList<ModifierOption> options) {
        mode = ModifierMenu.ModifierMode.SetDefaults;
        this.modifier = modifier;
        this.product = product;
        selectedOptions = options;
        refreshSelection();
    }

    /**
     * OrderItem mode: addon changes are mirrored into the item's add-on list, and the product
     * comes from the item.
     */
    public void loadOrderItem(Modifier modifier, OrderItem item, ArrayList<ModifierOption> options) {
        mode = ModifierMenu.ModifierMode.OrderItem;
        this.modifier = modifier;
        orderItem = item;
        product = item.getProduct();
        selectedOptions = options;
        refreshSelection();
    }


    private ArrayList<Product> products;
    private Product product;

    /**
     * Products are read only in Tag mode, where they are the rows.
     */
    public void setProducts(ArrayList<Product> newProducts) {
        products = newProducts;
    }

    @Override
    public int getItemCount() {
        return mode == ModifierMenu.ModifierMode.Tag ? products.size() : visibleOptions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 picks the addon layout and AddonHolder, 0 the plain one; Tag mode is always 0, so
        // product rows never get a quantity field.
        return mode == ModifierMenu.ModifierMode.Tag ? 0 : (modifier.isAddon() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == 1) {
            View itemView = inflater.inflate(R.layout.select_modifiers_option_addon_item, parent, false);
            return new AddonHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.select_modifiers_option_item, parent, false);
            return new OptionHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts rely on getItemViewType having chosen the holder with the same test.
        if (mode == ModifierMenu.ModifierMode.Tag) {
            bindOptionHolder((OptionHolder) holder, position);
        } else if (modifier.isAddon()) {
            bindAddonHolder((AddonHolder) holder, position);
        } else {
            bindOptionHolder((OptionHolder) holder, position);
        }

        // The lambda keeps the bind-time position; onHolderClicked looks items up by the live
        // adapter position but passes this one on for row redraws.
        holder.itemView.setOnClickListener(view -> onHolderClicked(holder, position, view));
    }

    private void onHolderClicked(@NonNull RecyclerView.ViewHolder holder, int position, View view) {
        // Runs first so any tap on a row closes the keypad of an open quantity field.
        hideKeyboard();

        // -1 is RecyclerView.NO_POSITION: the holder no longer maps to an item, for example after
        // a data reset that has not been laid out yet.
        if (holder.getAdapterPosition() == -1) {
            Logger.debug("On click modifiers without a position!");
            return;
        }

        if (mode == ModifierMenu.ModifierMode.Tag) {
            Product selectedProduct = products.get(holder.getAdapterPosition());
            Logger.debug("tapped product " + selectedProduct.getName());
            if (listener != null) {
                listener.onProductSelected(selectedProduct);
            }
            return;
        }


        ModifierOption selectedOption = visibleOptions.get(holder.getAdapterPosition());
        Logger.debug("tapped " + holder.getAdapterPosition() + " " + selectedOption.getLabel());

        // A selected option goes to removeOption, which leaves addon rows unchanged, so addons are
        // cleared by long press or by typing 0. An unselected option is added only if canSelect
        // agrees, and canSelect may drop the current choice first.
        if (selectedOption.isSelected()) {
            removeOption(selectedOption, position);
        } else if (canSelect(selectedOption)) {
            if (modifier.isVariation()) {
                addVariation(selectedOption);
            } else if (modifier.isExclusion()) {
                selectExclusion(selectedOption);
            } else if (modifier.isAddon()) {
                // One more unit: +1 on an option already in selectedOptions, otherwise addOption
                // starts it at 1.
                changeQuantity(selectedOption, BigDecimal.ONE, position);
            }
        }
    }


    private void bindOptionHolder(@NonNull OptionHolder holder, int position) {
        TextView nameLabel = holder.nameView;
        TextView priceLabel = holder.priceView;

        if (mode == ModifierMenu.ModifierMode.Tag) {
            Product selectedProduct = products.get(position);
            nameLabel.setText(selectedProduct.getName());
            priceLabel.setText("");
            holder.itemView.setBackgroundColor(ThemeResources.getTalnorioDarkHighlight());
        } else {
            ModifierOption option = visibleOptions.get(position);

            // Exclusion rows wrap the label in the NoExclusion text and show the option product's
            // price only when it is not zero.
            if (modifier.isExclusion()) {
                String formatString = talnorio.getInstance().getString(R.string.NoExclusion);
                nameLabel.setText(String.format(formatString, option.getLabel()));

                if (BigDecimalKt.isNotZero(option.getProduct().getPrice())) {
                    priceLabel.setText(CurrencyFormatter.formatCurrency(option.getProduct().getPrice()));
                } else {
                    priceLabel.setText("");
                }
            } else if (modifier.isVariation()) {
                // With the inventory-inherited flag at 1, the label carries the count from
                // variantPrices and turns gray when that count is not positive, e.g. "Red (0)".
                // Every visible variation has an entry, since loadVisibleOptions adds the option
                // and its count together.
                if (product.getInventoryInherited().intValue() == 1) {
                    BigDecimal price = variantPrices.get(option.getId());

                    int priceColor = talnorio.getInstance().getResources().getColor(BigDecimalKt.isPositive(price) ? R.color.white : R.color.talnorioGrayText);
                    nameLabel.setTextColor(priceColor);
                    nameLabel.setText(option.getLabel() + " (" + price.toString() + ")");
                } else {
                    nameLabel.setText(option.getLabel());
                }

                // priceRange gives the lowest-to-highest price of the variants this option would
                // still allow.
                priceLabel.setText(priceRange(option));
            }

            if (option.isSelected()) {
                holder.itemView.setBackgroundColor(ThemeResources.getTalnorioBlue());
                priceLabel.setTextColor(ThemeResources.getWhite());
            } else {
                holder.itemView.setBackgroundColor(ThemeResources.getTalnorioDarkHighlight());
                priceLabel.setTextColor(ThemeResources.getTalnorioBlue());
            }
        }
    }


    private void bindAddonHolder(@NonNull AddonHolder holder, int position) {
        ModifierOption option = visibleOptions.get(position);
        Product addon = option.getProduct();

        String quantityText = EmailValidator.formatQuantity(option.getQuantity(), 0);
        String priceLabel = BigDecimalKt.isZero(addon.getPrice()) ? "" : CurrencyFormatter.formatCurrency(addon.getPrice());

        holder.nameView.setText(option.getLabel());
        holder.priceView.setText(priceLabel);

        holder.quantityField.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The tag stores the bound position; applyQuantityEdit reads it back to find the option
        // when Done is pressed.
        holder.quantityField.setTag(position);
        holder.quantityField.setText(quantityText);

        // A positive quantity highlights the row and shows the field. Otherwise the field is
        // INVISIBLE, keeping its space, and outside SetDefaults a red border marks an option whose
        // default quantity is above zero but now holds none.
        if (BigDecimalKt.isPositive(option.getQuantity())) {

            holder.quantityField.setVisibility(View.VISIBLE);
            holder.quantityField.setText(quantityText);

            holder.nameView.setTextColor(ThemeResources.getWhite());
            holder.priceView.setTextColor(ThemeResources.getWhite());
            holder.itemView.setBackgroundColor(ThemeResources.getTalnorioBlue());
        } else {
            holder.quantityField.setVisibility(View.INVISIBLE);
            holder.priceView.setTextColor(ThemeResources.getTalnorioBlue());

            if (mode == ModifierMenu.ModifierMode.SetDefaults) {
                holder.nameView.setTextColor(talnorio.getInstance().getResources().getColor(R.color.talnorioLightText));
                holder.itemView.setBackgroundColor(talnorio.getInstance().getResources().getColor(R.color.talnorioLightHighlight));
            } else {
                holder.nameView.setTextColor(talnorio.getInstance().getResources().getColor(R.color.talnorioDarkText));
                if (option.getDefaultQuantity().intValue() > 0) {
                    holder.itemView.setBackground(talnorio.getInstance().getResources().getDrawable(R.drawable.red_border));
                } else {
                    holder.itemView.setBackgroundColor(ThemeResources.getTalnorioDarkHighlight());
                }
            }
        }

        // These listeners are set on every bind, replacing those of the previous item this
        // recycled holder showed, so the captured option and position are current.
        holder.itemView.setOnLongClickListener(view -> onOptionLongPress(option, position, view));

        holder.quantityField.setOnClickListener(view -> onQuantityClick(view));

        holder.quantityField.setOnFocusChangeListener((view, focused) -> onQuantityFocusChange(holder, view, focused));

        holder.quantityField.setOnEditorActionListener((textView, i, keyEvent) -> onQuantityEditorAction(textView, i, keyEvent));
    }

    /**
     * Clears and refunds only a positive quantity; intValue truncates, so 0.5 counts as 0.
     * Returning false for an empty row leaves the long click unconsumed.
     */
    private boolean onOptionLongPress(ModifierOption option, int position, View v) {
        Logger.debug("long press " + option.getLabel());
        if (option.getQuantity().intValue() > 0) {
            removeWithRefund(option, position);
            return true;
        }
        return false;
    }

    /**
     * A field that already has focus is left alone so the tap does not move the cursor. Otherwise
     * the field becomes focusable again, and focus is requested in a posted runnable after this
     * click finishes, with the cursor placed at the end.
     */
    private static void onQuantityClick(View view) {
        Logger.debug("on click quantity view");
        EditText quantityView = (EditText) view;
        if (quantityView.hasFocus()) {
            //do nothing
        } else {
            quantityView.setFocusable(true);
            quantityView.setFocusableInTouchMode(true);
            quantityView.post(() -> focusAndSelect(quantityView));
        }
    }

    private static void focusAndSelect(EditText quantityView) {
        quantityView.requestFocus();
        quantityView.setSelection(quantityView.getText().length());
    }

    private void onQuantityFocusChange(AddonHolder holder, View view, boolean focused) {
        if (focused) {
            focusedQuantityField = holder.quantityField;
        } else {
            // The keypad is hidden before the reference is cleared, because hideKeyboard does
            // nothing once it is null.
            hideKeyboard();
            focusedQuantityField = null;
        }
    }

    private boolean onQuantityEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        EditText quantityView = (EditText) textView;

        // Only Done applies the edit. The field is made unfocusable first so the next tap goes
        // through onQuantityClick again; returning false leaves the action to the default handling
        // as well.
        if (i == EditorInfo.IME_ACTION_DONE) {
            quantityView.setFocusable(false);
            quantityView.setFocusableInTouchMode(false);
            quantityView.clearFocus();

            applyQuantityEdit(quantityView);
        }
        return false;
    }

    public ArrayList<ModifierOption> getSelectedOptions() {
        return selectedOptions;
    }

    /**
     * Applies a typed quantity. Empty text means 0, which removes the option with a refund. A
     * number past int range is ignored and the row is redrawn. Other active options count
     * against the limit, and a max of 0 or less means no limit. Example: max 5, others hold 3,
     * this option holds 1 and the user types 4. Only 2 fit, so the delta is 5 - 3 - 1 = 1 and the
     * option ends at 2.
     */
    private void applyQuantityEdit(EditText quantityView) {
        int position = (int) quantityView.getTag();
        ModifierOption option = visibleOptions.get(position);
        int max = maxSelections();
        int quantity = 0;
        if (quantityView.getText().toString() != null && !quantityView.getText().toString().equals("")) {
            try {
                quantity = Integer.parseInt(quantityView.getText().toString());
            } catch (NumberFormatException e) {
                // Text that does not parse as an int redraws the row, putting the stored quantity
                // back.
                notifyItemChanged(position);
                return;
            }
        }

        int selections = 0;

        for (ModifierOption anOption : activeOptions) {
            // Ids are compared, so the edited option is left out of the count even when another
            // object with the same id is in the list.
            if (anOption.getId().compareTo(option.getId()) != 0) {
                selections += anOption.getQuantity().intValue();
            }
        }

        if (quantity == 0) {
            removeWithRefund(option, position);
        } else {
            if (max <= 0 || quantity <= (max - selections)) {
                changeQuantity(option, new BigDecimal(quantity - option.getQuantity().intValue()), position);
            } else {
                // The delta may be negative: max 5, others 5, this option holds 2 and the user
                // types 3 gives 5 - 5 - 2 = -2.
                changeQuantity(option, new BigDecimal(max - selections - option.getQuantity().intValue()), position);
            }
        }
    }

    /**
     * For a variation, keeps the modifier's options whose id is among the product's variant option
     * ids, then only those for which countAvailableVariants finds a SKU, storing that count for
     * display.
     */
    private void loadVisibleOptions() {
        if (modifier.isVariation()) {
            visibleOptions = new ArrayList<>();
            variantPrices = new HashMap<>();

            ArrayList<Long> variantOptions = product.getVariantsOptionsIds();
            ArrayList<ModifierOption> allOptions = new ArrayList<>(CollectionUtils.select(modifier.getModifierOptions(), option -> containsOption(variantOptions, option)));

            for (ModifierOption option : allOptions) {
                BigDecimal price = countAvailableVariants(allOptions, option);

                if (price != null) {
                    visibleOptions.add(option);
                    variantPrices.put(option.getId(), price);
                }
            }
        } else {
            visibleOptions = modifier.getModifierOptions();
            variantPrices = null;
        }
    }

    private static boolean idMatches(ModifierOption option, Long element) {
        return element.compareTo(option.getId()) == 0;
    }

    /**
     * A linear scan per option, so filtering costs options times ids comparisons.
     */
    private static boolean containsOption(ArrayList<Long> variantOptions, ModifierOption option) {

        return IterableUtils.find(variantOptions, element -> idMatches(option, element)) != null;
    }

    /**
     * Takes the non-variable variants that carry this option and every selected option, and
     * reports the lowest and highest price among them. Prices 3.00 and 4.50 are both formatted and
     * joined by " - ", while equal prices give one. With no match the label stays the
     * VariablePrice text for a variable product, else empty.
     */
    private String priceRange(ModifierOption option) {
        String label = product.isVariable() ? talnorio.getInstance().getString(R.string.VariablePrice) : "";
        BigDecimal first = null;
        BigDecimal last = null;

        for (Product productVariant : product.getProductVariants()) {
            boolean matchesOption = this.hasOption(productVariant, option);
            boolean matchesSelected = this.matchesAllSelected(productVariant);

            if (matchesOption && matchesSelected && !productVariant.isVariable()) {
                if (first == null || productVariant.getPrice().compareTo(first) < 0) {
                    first = productVariant.getPrice();
                }
                if (last == null || productVariant.getPrice().compareTo(last) > 0) {
                    last = productVariant.getPrice();
                }
            }
        }

        if (first != null && last != null) {
            if (first.compareTo(last) == 0) {
                label = CurrencyFormatter.formatCurrency(first);
            } else {
                label = CurrencyFormatter.formatCurrency(first) + " - " + CurrencyFormatter.formatCurrency(last);
            }
        }

        return label;
    }


    /**
     * Builds a trial selection from clones of the selected options, minus those whose id is in
     * activeVariantOptions, plus the candidate. From loadVisibleOptions that list is this
     * modifier's variant options, so the candidate replaces a sibling choice rather than joining
     * it. Null means no variant matches, which hides the option.
     */
    public BigDecimal countAvailableVariants(List<ModifierOption> activeVariantOptions, ModifierOption option) {
        ArrayList<ModifierOption> newOptions = new ArrayList<>();

        for (ModifierOption it : this.getSelectedOptions()) {
            newOptions.add(it.clone());
        }

        CollectionUtils.filter(newOptions, x -> notInList(activeVariantOptions, x));

        newOptions.add(option);

        ArrayList<Long> optionIds = new ArrayList<>(CollectionUtils.collect(newOptions, ModifierOption::getId));
        ArrayList<Product> possibleSKUs = this.product.filteredPossibleVariationsWithOptionsIds(optionIds);
        BigDecimal priceCount = null;

        if (possibleSKUs.size() > 0) {
            // With inventory tracked, the result is summed stock minus summed selected amount,
            // e.g. SKUs with 5 and 3 in stock and 1 already selected give 7; otherwise it is the
            // number of matching SKUs.
            if (product.getInventory().intValue() > 0) {

                BigDecimal selectedQuantities = BigDecimal.ZERO;
                BigDecimal quantities = BigDecimal.ZERO;

                for (Product sku : possibleSKUs) {
                    selectedQuantities = selectedQuantities.add(sku.getSelectedAmountNew());
                    quantities = quantities.add(sku.getQuantity());
                }

                priceCount = quantities.subtract(selectedQuantities);
            } else {
                priceCount = new BigDecimal(possibleSKUs.size());
            }
        }

        return priceCount;
    }

    private static boolean sameId(ModifierOption option, ModifierOption option1) {
        return option.getId().compareTo(option1.getId()) == 0;
    }

    private static boolean notInList(List<ModifierOption> activeVariantOptions, ModifierOption x) {
        return IterableUtils.find(activeVariantOptions, activeOption -> sameId(x, activeOption)) == null;
    }


    /**
     * The variant's entries are matched by their modifierOptionId against the option's own id.
     */
    public boolean hasOption(Product productVariant, ModifierOption option) {
        for (ModifierOption variantOption : productVariant.getModifierOptions()) {
            if (variantOption.getModifierOptionId().compareTo(option.getId()) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty selection matches every variant.
     */
    public boolean matchesAllSelected(Product productVariant) {
        for (ModifierOption option : this.getSelectedOptions()) {
            if (!hasOption(productVariant, option)) {
                return false;
            }
        }
        return true;
    }


    /**
     * For a variation, loadVisibleOptions reads modifier, product and selectedOptions, so all
     * three must be set first. activeOptions is then found with contains, i.e. equals, against the
     * selected list, and every row is redrawn.
     */
    private void refreshSelection() {
        loadVisibleOptions();

        activeOptions = new ArrayList<>();

        for (ModifierOption visibleOption : visibleOptions) {
            if (getSelectedOptions().contains(visibleOption)) {
                activeOptions.add(visibleOption);
            }
        }

        updateView();
    }


    private void updateView() {
        notifyDataSetChanged();
    }

    /**
     * The dialog is posted as DialogParams on the default EventBus for a subscriber to show.
     * Confirm adds the option anyway; Cancel only sends onClear.
     */
    private void warnLowInventory(ModifierOption option) {
        Logger.debug("warn low inventory");

        EventBus.getDefault().post(new DialogParams(
                talnorio.getInstance().getString(R.string.LowInventory),
                talnorio.getInstance().getString(R.string.Alert_InventoryLow),

                new DialogButton(talnorio.getInstance().getString(R.string.AddToOrder), (dialog, which) -> onAddConfirmed(option, dialog, which)),
                new DialogButton(talnorio.getInstance().getString(R.string.Cancel), (dialog, which) -> onCancelClicked(dialog, which))
        ));
    }

    private void onAddConfirmed(ModifierOption option, DialogInterface dialog, int which) {
        addSelection(option);
    }

    private void onCancelClicked(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onClear();
        }
    }

    /**
     * canSelect has already dropped the previous choice, so the ids are the other selected options
     * plus this one. Stock is checked only when exactly one SKU matches, the merchant setting to
     * warn on zero quantity is on and that SKU's inventory flag is 1; otherwise the option is
     * added straight away.
     */
    private void addVariation(ModifierOption option) {
        ArrayList<ModifierOption> newOptions = new ArrayList<>();

        for (ModifierOption selectedOption : this.getSelectedOptions()) {
            newOptions.add(selectedOption.clone());
        }

        newOptions.add(option);

        ArrayList<Long> optionIds = new ArrayList<>(CollectionUtils.collect(newOptions, ModifierOption::getId));
        ArrayList<Product> possibleSKUs = product.filteredPossibleVariationsWithOptionsIds(optionIds);

        if (possibleSKUs.size() == 1) {
            Product sku = possibleSKUs.get(0);
            boolean preference = talnorio.getInstance().getAppComponent().getMerchantData().isWarnOnZeroQuantity();

            if (preference && sku.getInventory().intValue() == 1) {
                if (sku.getNeedsLowInventoryAlert()) {
                    // With a low-inventory alert, stock must be above the threshold: threshold 2
                    // adds at quantity 3 and warns at 2.
                    if (sku.getAlertThreshold().compareTo(sku.getQuantity()) < 0) {
                        addSelection(option);
                    } else {
                        warnLowInventory(option);
                    }
                } else {
                    // Without an alert, stock minus the amount already selected must be positive:
                    // 3 in stock with 3 selected gives 0 and warns.
                    BigDecimal availableCount = sku.getQuantity().subtract(sku.getSelectedAmountNew());

                    if (BigDecimalKt.isPositive(availableCount)) {
                        addSelection(option);
                    } else {
                        warnLowInventory(option);
                    }
                }
            } else {
                addSelection(option);
            }
        } else {
            addSelection(option);
        }
    }

    /**
     * Marks the option and adds it with quantity 1; in OrderItem mode addOption also records it as
     * an add-on.
     */
    private void selectExclusion(ModifierOption option) {
        option.setSelected(true);

        addOption(option, BigDecimal.ONE);
        updateView();
    }

    /**
     * quantity is a delta. For a selected option it is added to the stored quantity. The new value
     * is then copied to every order-item add-on with the same product id, when there is an order
     * item, and to every selected option with that product id. Otherwise addOption starts the
     * option at the delta.
     */
    private void changeQuantity(ModifierOption option, BigDecimal quantity, int position) {
        if (getSelectedOptions().contains(option)) {
            option.setQuantity(option.getQuantity().add(quantity));

            if (orderItem != null) {
                for (OrderItem it : orderItem.getAddOns()) {
                    if (it.getProductId().compareTo(option.getProductId()) == 0) {
                        // An add-on's total is its per-unit quantity times the parent item's
                        // quantity, e.g. 2 per unit on a parent of 3 gives 6; without a parent the
                        // multiplier is 1.
                        BigDecimal multiplier = (it.getParentOrderItem() != null) ? it.getParentOrderItem().getQuantity() : BigDecimal.ONE;
                        it.setQuantityPerUnit(option.getQuantity());
                        it.setQuantity(option.getQuantity().multiply(multiplier));
                    }
                }
            }

            for (ModifierOption selectedOption : this.selectedOptions) {
                if (option.getProductId().compareTo(selectedOption.getProductId()) == 0) {
                    selectedOption.setQuantity(option.getQuantity());
                }
            }

            syncOrderItemDiscounts();
        } else {
            addOption(option, quantity);
        }

        notifyItemChanged(position);
        if (mode != ModifierMenu.ModifierMode.SetDefaults) {
            if (listener != null) {
                // Outside SetDefaults the listener gets delta times product price, e.g. -2 at 1.50
                // reports -3.00.
                listener.onQuantityChanged(quantity.multiply(option.getProduct().getPrice()));
            }
        }
    }

    /**
     * In OrderItem mode a new line is built from the option's product and looked up with indexOf,
     * so OrderItem.equals decides the match. A match takes the new per-unit quantity and a total
     * scaled by its parent's quantity; otherwise the new line is appended with a total equal to
     * its per-unit quantity. Either way it is linked to the order item and taken off the deleted
     * add-ons.
     */
    private void addOption(ModifierOption option, BigDecimal quantity) {
        if (mode == ModifierMenu.ModifierMode.OrderItem) {

            OrderItem addon = OrderItem.orderItemWithMenuItem(option.getProduct());
            addon.setQuantityPerUnit(option.getQuantity());

            int addonIndex = orderItem.getAddOns().indexOf(addon);

            if (addonIndex >= 0) {
                addon = orderItem.getAddOns().get(addonIndex);

                BigDecimal multiplier = (addon.getParentOrderItem() != null) ? addon.getParentOrderItem().getQuantity() : BigDecimal.ONE;
                addon.setQuantityPerUnit(quantity);
                addon.setQuantity(quantity.multiply(multiplier));
            } else {
                addon.setQuantityPerUnit(quantity);
                addon.setQuantity(quantity);
                orderItem.getAddOns().add(addon);
            }

            addon.setParentOrderItem(orderItem);
            syncOrderItemDiscounts();

            orderItem.getDeletedAddons().remove(addon);
        }

        // The option is appended to both lists without a check for an existing entry, so callers
        // pass only options not yet selected.
        option.setQuantity(quantity);
        selectedOptions.add(option);
        activeOptions.add(option);

    }

    /**
     * Passes each discount field's current value back through its setter after add-on changes; the
     * values themselves stay the same.
     */
    private void syncOrderItemDiscounts() {
        if (orderItem != null) {
            orderItem.setDiscountCustomAmt(orderItem.getDiscountCustomAmt());
            orderItem.setDiscountValue(orderItem.getDiscountValue());
            orderItem.setDiscountType(orderItem.getDiscountType());
        }
    }

    /**
     * Used for variations: quantity resets to 1 and the selected flag flips. On the tap path that
     * turns it on, because taps on selected options go to removeOption. The option joins
     * selectedOptions, and onClear lets the listener react.
     */
    private void addSelection(ModifierOption option) {
        option.setQuantity(BigDecimal.ONE);
        option.setSelected(!option.isSelected());

        getSelectedOptions().add(option);

        if (listener != null) {
            listener.onClear();
        }
    }

    /**
     * Variation allows 1, exclusion as many as it has options, addon its max selection;
     * applyQuantityEdit treats 0 or less as no limit, canSelect only 0.
     */
    private int maxSelections() {
        if (modifier.isVariation()) {
            return 1;
        } else if (modifier.isExclusion()) {
            return modifier.getModifierOptions().size();
        } else {
            return modifier.getMaxSelection().intValue();
        }
    }

    /**
     * Not a pure check. selections sums quantities, not entries, so with max 3 one addon at
     * quantity 3 blocks further picks. For a variation it drops the held choice (quantity back to
     * 1, unselected, out of both lists) and always allows.
     */
    private boolean canSelect(ModifierOption option) {
        if (this.mode == ModifierMenu.ModifierMode.Tag) {
            return true;
        }

        int max = maxSelections();
        int selections = 0;

        for (ModifierOption activeOption : activeOptions) {
            selections += activeOption.getQuantity().intValue();
        }

        if (this.modifier.isVariation()) {
            if (selections == 1) {
                ModifierOption previous = activeOptions.get(0);
                previous.setQuantity(BigDecimal.ONE);
                previous.setSelected(false);
                selectedOptions.remove(previous);
                activeOptions.remove(previous);
            }

            return true;
        } else if (max == 1 && selections == 1) {

            // A single-choice modifier holding another option refunds and clears that option
            // before allowing the new one; tapping the held option again returns false.
            ModifierOption activeOption = activeOptions.get(0);
            if (activeOption.getId().compareTo(option.getId()) == 0) {
                return false;
            } else {
                if (listener != null) {
                    listener.onQuantityChanged(activeOption.getQuantity().multiply(activeOption.getProduct().getPrice()).negate());
                }

                ModifierOption selected = activeOptions.get(0);
                selectedOptions.remove(selected);
                activeOptions.remove(selected);
                // indexOf finds the cleared option's row so clearOption redraws it.
                clearOption(selected, visibleOptions.indexOf(selected));
                selections = 0;
            }
        }

        if (max == 0 || selections < max) {
            return true;
        }

        return false;
    }

    /**
     * Tag mode ignores removal. A variation is unselected and onClear is sent; an exclusion is
     * also zeroed through clearOption, which updates its order-item add-on.
     */
    private void removeOption(ModifierOption option, int position) {
        if (mode == ModifierMenu.ModifierMode.Tag) {
            return;
        }

        if (modifier.isVariation()) {
            selectedOptions.remove(option);
            activeOptions.remove(option);
            option.setSelected(false);

            if (listener != null) {
                listener.onClear();
            }
        } else if (modifier.isExclusion()) {

            selectedOptions.remove(option);
            activeOptions.remove(option);

            option.setSelected(false);
            clearOption(option, position);
        } else if (modifier.isAddon()) {
            //usual addon
        }
    }

    /**
     * Zeroes the option. In OrderItem mode it then finds the add-on with the same product id and
     * the old per-unit quantity, compared as int, so 2.0 matches 2.
     */
    private void clearOption(ModifierOption option, int position) {
        BigDecimal quantity = option.getQuantity();
        option.setQuantity(BigDecimal.ZERO);

        activeOptions.remove(option);

        if (mode == ModifierMenu.ModifierMode.OrderItem) {
            OrderItem addon = OrderItem.orderItemWithMenuItem(option.getProduct());
            addon.setQuantityPerUnit(quantity);
            int addonIndex = -1;

            for (int i = 0; i < orderItem.getAddOns().size(); i++) {
                OrderItem check = orderItem.getAddOns().get(i);
                if (check.getProductId().equals(option.getProductId()) && check.getQuantityPerUnit().intValue() == quantity.intValue()) {
                    addonIndex = i;
                    break;
                }
            }

            if (addonIndex >= 0) {
                addon = orderItem.getAddOns().get(addonIndex);

                // An add-on without a default quantity is removed, and listed as deleted if it
                // already has an id; one with a default stays with zero quantities.
                if (BigDecimalKt.isZero(addon.getMeta().getDefaultQuantity())) {
                    Logger.debug("remove addon " + addon.getName());
                    orderItem.getAddOns().remove(addon);

                    if (addon.getId() != null) {
                        orderItem.getDeletedAddons().add(addon);
                    }
                } else {
                    addon.setQuantity(BigDecimal.ZERO);
                    addon.setQuantityPerUnit(BigDecimal.ZERO);
                }

                orderItem.setDiscountCustomAmt(orderItem.getDiscountCustomAmt());
            }
        }

        notifyItemChanged(position);
    }

    /**
     * The refund is option quantity times price, e.g. 3 at 2.00 sends -6.00. It must be sent
     * before clearOption zeroes the quantity, or it would be zero.
     */
    private void removeWithRefund(ModifierOption option, int position) {
        if (listener != null) {
            listener.onQuantityChanged(option.getQuantity().multiply(option.getProduct().getPrice()).negate());
        }

        selectedOptions.remove(option);
        clearOption(option, position);
        notifyDataSetChanged();
    }

    private void hideKeyboard() {
        // Needs the focused field's window token; with none, the keypad is left as it is.
        if (focusedQuantityField != null) {
            Context context = focusedQuantityField.getContext();
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusedQuantityField.getWindowToken(), 0);
        }
    }


    /**
     * Views of an addon row, looked up once when the holder is created.
     */
    public class AddonHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView priceView;
        public final EditText quantityField;

        public AddonHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_select_modifiers_option_addon_modifier_name);
            priceView = itemView.findViewById(R.id.item_select_modifiers_option_addon_modifier_price);
            quantityField = itemView.findViewById(R.id.item_select_modifiers_option_addon_check_count);
        }

    }

    /**
     * Views of a plain option or product row, looked up once when the holder is created.
     */
    public class OptionHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView priceView;

        public OptionHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_select_modifiers_option_name);
            priceView = itemView.findViewById(R.id.item_select_modifiers_option_price);
        }
    }
}
