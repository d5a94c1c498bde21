/*
 * Edits one order item in a sized dialog: its name, price, position, course, quantity or service
 * time, discount, taxes, addons and note, and lets the user split or delete it. The item comes in
 * as a serialized argument or from saved state, and initState keeps a clone and the starting
 * quantity so that the discard, addon-cancel and kitchen-void paths can restore them. Each edit
 * writes straight into the live OrderItem and sets the modified flag, while orderDetails follows
 * the active order through the order manager. Saving passes through canSave, which may open an
 * admin void dialog, and then doSave recalculates and persists the order on an IO thread before
 * onSaveFinished closes the dialog. A split clones the item into children that are added to the
 * order and kept in splitItems, so a discard can fold them back into the parent.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.keyboard.DecimalEditText;
import com.talnorio.androidclient.ui.keyboard.PercentEditText;
import com.talnorio.androidclient.ui.menu.EditServiceTimeFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.IterableUtils;

/**
 * Handles focus changes, the keyboard Done action and split callbacks itself. All of them feed the
 * same mutable orderItem field.
 */
public class OrderItemEditFragment extends SizedDialogFragment
        implements View.OnFocusChangeListener, TextView.OnEditorActionListener, SplitOrderItemFragment.SplitListener {

    /**
     * The same key is used for the creation arguments and for saved instance state, so one lookup
     * in getItemFromBundle serves both.
     */
    private static final String ARGS_ORDER_ITEM = "ARGS_ORDER_ITEM";

    private RelativeLayout quantityLayout;
    private RelativeLayout serviceTimeLayout;
    private NumericStepper quantityStepper;
    private RelativeLayout discountTypeLayout;
    private TextView discountValueText;
    private CurrencyEditText discountCurrencyEdit;
    private PercentEditText discountPercentEdit;
    private Button discountDollarButton;
    private Button discountPercentButton;
    private TextView quantityText;
    private TextView serviceTimeText;
    private TextView subtitleText;

    private EditText noteEdit;
    private CurrencyEditText priceEdit;
    private EditText positionEdit;
    private EditText courseEdit;
    private EditText nameEdit;
    private OrderItem orderItem;

    /**
     * Baseline taken when the item is loaded. Revert, addon cancel, the kitchen-warning cancel,
     * canSave and doSave all compare against it or copy from it.
     */
    private OrderItem originalOrderItem;
    /**
     * Quantity at load time. setQuantity checks new values against it to decide whether a
     * reduction of an unsent item triggers an early save.
     */
    private BigDecimal originalQuantity;
    /**
     * Set by onSplitWays. canSave then skips the kitchen void warning, because a split lowers the
     * sent and printed counts on the parent.
     */
    private boolean splitApplied;
    /**
     * Set by most edits and cleared after a save or revert. confirmClose uses it to decide whether
     * to prompt, and saveAndClose uses it to decide whether to save.
     */
    private boolean modified;
    /**
     * Children created by the last onSplitWays call. revertChanges removes them from the order and
     * adds their quantities back to the parent.
     */
    private ArrayList<OrderItem> splitItems;
    /**
     * Read in onKitchenWarningConfirmed to choose between closing and saving. initState sets it to
     * false.
     */
    private boolean closeOnSave;

    /**
     * The result is meant to be used as the fragment's arguments. getItemFromBundle reads them
     * when there is no saved state.
     */
    public static Bundle createArguments(OrderItem item) {
        final Bundle args = new Bundle();
        args.putSerializable(ARGS_ORDER_ITEM, item);

        return args;
    }


    /**
     * If neither saved state nor arguments hold an item, initState is skipped and every field
     * keeps its default.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final OrderItem item = getItemFromBundle(savedInstanceState);
        if (item != null) {
            this.initState(item);
        }
    }

    /**
     * Saved state takes precedence over the creation arguments, so an item restored after
     * recreation includes the edits made before it. The method returns null when both are absent.
     */
    private OrderItem getItemFromBundle(Bundle bundle) {
        if (bundle != null) {
            // ==================
            // restoring state
            // ==================
            return (OrderItem) bundle.getSerializable(ARGS_ORDER_ITEM);
        } else if (getArguments() != null) {
            // ===============================
            // get argument from the fragment
            // ===============================
            return (OrderItem)getArguments().getSerializable(ARGS_ORDER_ITEM);
        } else {
            return null;
        }
    }

    /**
     * The clone is taken before any edit touches orderItem, so it keeps the values from load time.
     * The flags and the split list start empty for each item loaded.
     */
    private void initState(OrderItem item) {
        this.orderItem = item;
        this.originalOrderItem = item.clone();
        this.originalQuantity = this.orderItem.getQuantity();
        this.splitApplied = false;
        this.modified = false;
        this.closeOnSave = false;
        this.splitItems = new ArrayList<>();
    }

    /**
     * Writes the edited item, not the baseline. After recreation, onCreate passes this edited item
     * to initState, so it becomes the new baseline.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // todo: split items need to be serialized?

        outState.putSerializable(ARGS_ORDER_ITEM, this.orderItem);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.edit_order_item_fragment, container, false);

        return view;
    }

    /**
     * A custom item that still has the placeholder name gets an empty field on focus, so the user
     * types a name from scratch. fillDefaultName puts the placeholder back if the field is left
     * blank.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        super.onFocusChange(view, hasFocus);

        if (hasFocus && view == nameEdit) {
            if (this.orderItem.isCustomItem() && this.orderItem.getName().equals(getString(R.string.CustomItem))) {
                nameEdit.setText("");
            }
        }

    }

    /**
     * Runs when a field loses focus, and also from onEditorAction on Done. Any such view marks the
     * item modified, and then the field's text is copied into the item.
     */
    @Override
    protected void onViewFocusCleared(View view) {
        super.onViewFocusCleared(view);

        this.modified = true;
        if (view == nameEdit) {
            fillDefaultName();
            this.orderItem.setName(nameEdit.getText().toString().trim());
        } else if (view == positionEdit) {
            final String value = positionEdit.getText().toString().trim();
            // Blank text maps to 0, and setupView shows 0 as an empty field.
            this.orderItem.setPositionNo(value.length() > 0 ? Integer.parseInt(value) : 0);
        } else if (view == courseEdit) {
            final String value = courseEdit.getText().toString().trim();
            int newValue = value.length() > 0 ? Integer.parseInt(value) : 0;
            // Called before setCourseNo, so orderDetails still sees the item's previous course
            // while it updates the hold/fire status for the new one.
            orderDetails.updateUserSetHoldFireStatusWithNewCourse(orderItem, newValue);
            this.orderItem.setCourseNo(newValue);
        } else if (view == noteEdit) {
            this.orderItem.setComments(noteEdit.getText().toString().trim());
        }
    }

    /**
     * Wires up the views and sets which rows are visible for this item's type. setupDiscountViews
     * must run before the gift-card branch reads discountTypeLayout, and setupView runs last
     * because it fills every field set here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The return value is the order that is active now. The lambda replaces it whenever the
        // active order changes while the view exists.
        this.orderDetails = talnorio.getInstance().getOrderManager().observeActiveOrder(this, orderDetails -> {
            this.orderDetails = orderDetails;
        });

        NavHeader header = view.findViewById(R.id.edit_order_item_header);
        header.setCenterTitleText(this.orderItem.nameToDisplay());

        header.addRightImageButton(v -> confirmClose(v));
        header.addRightSaveButton(v -> onSaveClicked(v));

        subtitleText = view.findViewById(R.id.edit_order_item_subtitle);

        RelativeLayout nameLayout = view.findViewById(R.id.edit_order_item_name_layout);
        nameLayout.setVisibility(this.orderItem.isCustomItem() ? View.VISIBLE : View.GONE);
        nameEdit = view.findViewById(R.id.edit_order_item_name_edit);
        nameEdit.setOnEditorActionListener(this);
        RelativeLayout priceLayout = view.findViewById(R.id.edit_order_item_price_layout);
        // Price can be edited for custom or variable items, but never for a variable bundle.
        priceLayout.setVisibility(isPriceEditable() && !this.orderItem.isVariableBundle() ? View.VISIBLE : View.GONE);
        setupPriceEdit(view);
        RelativeLayout layoutPosition = view.findViewById(R.id.edit_order_item_position_layout);
        positionEdit = view.findViewById(R.id.edit_order_item_position_edit);
        positionEdit.setOnEditorActionListener(this);
        RelativeLayout layoutCourse = view.findViewById(R.id.edit_order_item_course_layout);
        courseEdit = view.findViewById(R.id.edit_order_item_course_edit);
        courseEdit.setOnEditorActionListener(this);

        // Position and course rows appear only when the merchant has the premium restaurant
        // feature and the item is not a gift card.
        boolean isRestaurantPremium =  talnorio.getInstance().getAppComponent().getMerchantData()
                .isFeatureEnabled("RESTAURANT_PREMIUM") && this.orderItem.getProductType() != RegisterItem.Type.GiftCard;
        if (isRestaurantPremium) {
            layoutPosition.setVisibility(View.VISIBLE);
            layoutCourse.setVisibility(View.VISIBLE);
        } else {
            layoutPosition.setVisibility(View.GONE);
            layoutCourse.setVisibility(View.GONE);
        }

        RelativeLayout splitItemLayout = view.findViewById(R.id.edit_order_item_split_item_layout);
        splitItemLayout.setOnClickListener(v -> openSplitItem(v));
        // Splitting is hidden for gift cards, for bundles, and for items with a positive BOGO
        // redemption quantity.
        if (this.orderItem.getProductType() == RegisterItem.Type.GiftCard
             || this.orderItem.getProductType() == RegisterItem.Type.Bundle
             || BigDecimalKt.isPositive(this.orderItem.getMeta().getBogoRedemptionQuantity())) {
            splitItemLayout.setVisibility(View.GONE);
        } else {
            splitItemLayout.setVisibility(View.VISIBLE);
        }

        setupQuantityStepper(view);
        // May be null. In that case the tax list keeps its layout visibility, and the discount
        // buttons do nothing.
        Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();

        RelativeLayout addonsLayout = view.findViewById(R.id.edit_order_item_addons_layout);
        addonsLayout.setOnClickListener(v -> openAddons(v));
        noteEdit = view.findViewById(R.id.edit_order_item_note_edit);
        noteEdit.setOnEditorActionListener(this);
        RecyclerView taxesRecyclerView = view.findViewById(R.id.edit_order_item_taxes_recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        taxesRecyclerView.setLayoutManager(llm);
        // The adapter reports a position in the menu's tax list. toggleTax reads the same list by
        // that position, so both sides depend on the menu returning taxes in the same order.
        OrderItemTaxAdapter adapter = new OrderItemTaxAdapter(getActivity(), this.orderItem, talnorio.getInstance().getMenuRegistry().getMenu().getTaxes(), (taxIndex, status) -> toggleTax(taxIndex, status));
        taxesRecyclerView.setAdapter(adapter);

        quantityLayout = view.findViewById(R.id.edit_order_item_quantity_layout);
        serviceTimeLayout = view.findViewById(R.id.edit_order_item_service_time_layout);
        serviceTimeText = view.findViewById(R.id.edit_order_item_service_time);
        serviceTimeLayout.setOnClickListener(v -> openServiceTime(v));

        setupDiscountViews(view, employee);

        RelativeLayout discountValueLayout = view.findViewById(R.id.edit_order_item_discount_value_layout);

        // Gift cards and variable bundles lose the discount, addon and tax rows. Other items show
        // addons only when their product has associated modifiers, addons or exclusions.
        if (this.orderItem.getProductType() == RegisterItem.Type.GiftCard || this.orderItem.isVariableBundle()) {
            discountTypeLayout.setVisibility(View.GONE);
            discountValueLayout.setVisibility(View.GONE);
            addonsLayout.setVisibility(View.GONE);
            taxesRecyclerView.setVisibility(View.GONE);
        } else {

            discountTypeLayout.setVisibility(View.VISIBLE);
            discountValueLayout.setVisibility(View.VISIBLE);

            Product product = this.orderItem.getProduct();
            addonsLayout.setVisibility(product != null && product.getAssociatedModifiersAddonsAndExclusions().size() > 0
                    ? View.VISIBLE : View.GONE);
            if (employee != null) {
                final boolean permission = employee.getPermission(EmployeePermissions.Permission.AdjustTaxesOnOrderItems);
                taxesRecyclerView.setVisibility(permission ? View.VISIBLE : View.GONE);
            }
        }
        noteEdit.setVisibility(this.orderItem.getProductType() != RegisterItem.Type.GiftCard ? View.VISIBLE : View.GONE);
        final TextView deleteButton = view.findViewById(R.id.edit_order_item_delete_button);
        // Delete is hidden for a newly added item, and the listener is attached only when the
        // button shows. close clears the newly added flag, so the next opening offers delete.
        deleteButton.setVisibility(this.orderItem != null && this.orderItem.isNewlyAdded() ? View.GONE : View.VISIBLE);
        if (deleteButton.getVisibility() == View.VISIBLE) {
            deleteButton.setOnClickListener(v -> confirmDelete(v));
        }
        setupView();
    }

    /**
     * Unsaved edits lead to a three-way prompt: Save runs saveAndClose, Discard runs
     * revertChanges, and Cancel leaves the editor open. Without edits the dialog closes at once.
     */
    private void confirmClose(View v) {
        hideKeyboard();
        if (this.modified) {
            showDialogWithThreeButtons(
                    getString(R.string.Alert_Unsaved_Title),
                    getString(R.string.Alert_Unsaved_Msg),
                    new DialogButton(getString(R.string.Save), (dialog, which) -> onSaveConfirmed(dialog, which)),
                    new DialogButton(getString(R.string.Discard), (dialog, which) -> onDiscardConfirmed(dialog, which)),
                    new DialogButton(getString(R.string.Cancel))
            );

        } else {
            close();
        }
    }

    private void onSaveConfirmed(DialogInterface dialog, int which) {
        saveAndClose();
    }

    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        revertChanges();
    }

    private void onSaveClicked(View v) {
        saveAndClose();
    }

    /**
     * This fragment is registered as the split listener, so the chosen split comes back through
     * onSplitWays or onSplitByTable.
     */
    private void openSplitItem(View v) {
        Logger.debug("split order item: " + this.orderItem.nameToDisplay());
        SplitOrderItemFragment fragment = new SplitOrderItemFragment();
        fragment.setOrderListener(this);
        getHostFragment().showFragment(fragment);
    }

    private void openAddons(View v) {
        openAddonEditor();
    }

    /**
     * Adds or removes one menu tax on the item and on each of its addons, then runs
     * updateDiscountType so the discount is worked out again. If inclusive taxes had reduced the
     * price, recoverOriginalPrice runs first, before the tax set changes.
     */
    private void toggleTax(int taxIndex, boolean status) {
        final List<Tax> allTaxes = talnorio.getInstance().getMenuRegistry().getMenu().getTaxes();
        final Tax tax = allTaxes.get(taxIndex);
        Logger.debug("tax " + tax.getTaxName() + (status ? " enabled" : " disabled") + " for " + orderItem.getName() + "(id=" + orderItem.getId() + ")");

        if (orderItem.isInclusiveTaxesReduced()) {
            orderItem.recoverOriginalPrice();
        }

        for (OrderItem target : orderItem.itemAndAddons()) {
            if (status) {
                // The tax entry carries only the tax id and a zero per-unit amount. It is added
                // only when the target has no entry with that id yet, so turning a tax on twice
                // adds nothing.
                OrderItem t = new OrderItem(false);
                t.setTaxId(tax.getId());
                t.setTaxPerUnit(BigDecimal.ZERO);

                OrderItem existingTax = IterableUtils.find(target.getOrderItemTaxes(), otaxToFind -> matchesTax(tax, otaxToFind));
                if (existingTax == null) {
                    target.getOrderItemTaxes().add(t);
                }

            } else {
                // remove from order item taxes
                for (int ix = 0; ix < target.getOrderItemTaxes().size(); ix++) {
                    // Only the first entry with a matching id is removed from each target. The
                    // enabling path never adds duplicates.
                    if (target.getOrderItemTaxes().get(ix).getTaxId().compareTo(tax.getId()) == 0) {
                        target.getOrderItemTaxes().remove(ix);
                        break;
                    }
                }
            }
        }

        updateDiscountType(orderItem.getDiscountType());
        modified = true;
    }

    /**
     * Ids are matched with compareTo equal to zero, the same test the removal loop uses.
     */
    private static boolean matchesTax(Tax tax, OrderItem otaxToFind) {
        return otaxToFind.getTaxId().compareTo(tax.getId()) == 0;
    }

    /**
     * The service-time editor works directly on orderItem. Done only marks the item modified,
     * while Cancel restores the quantities from the baseline.
     */
    private void openServiceTime(View v) {
        Logger.debug("edit service time: " + this.orderItem.nameToDisplay());
        EditServiceTimeFragment fragment = new EditServiceTimeFragment();
        fragment.setOrderItem(this.orderItem);
        fragment.setDoneListener(view -> onServiceTimeBack(view));
        fragment.setCancelListener(view -> onServiceTimeReset(view));
        getHostFragment().showFragment(fragment);
    }

    private void onServiceTimeBack(View v) {
        modified = true;
        getHostFragment().back();
    }

    /**
     * quantityOriginal is restored first because setQuantity compares against it when it enables
     * the plus button, before it overwrites that value.
     */
    private void onServiceTimeReset(View v) {
        this.orderItem.setQuantityOriginal(this.originalOrderItem.getQuantityOriginal());
        this.setQuantity(this.originalOrderItem.getQuantity());
        modified = true;
        getHostFragment().back();
    }

    private void confirmDelete(View v) {
        showDialogWithTwoButtons(
                getString(R.string.DeleteItem),
                getString(R.string.DeleteItemWarning),
                new DialogButton(getString(R.string.OK), (dialog, which) -> deleteItem(dialog, which)),
                new DialogButton(getString(R.string.Cancel)));
    }

    /**
     * The dialog is dismissed before the item is posted on the EventBus. Removing the item from
     * the order is left to whatever subscribes to OrderItemHolder.
     */
    private void deleteItem(DialogInterface dialog, int which) {
        getHostFragment().dismiss();
        EventBus.getDefault().post(new OrderItemHolder(orderItem));
    }

    /**
     * Starts the stepper at 0, and setupView later sets the real quantity. When the stepper's
     * keyboard detaches, the typed amount goes through setQuantity without setting modified.
     * Quantities above 100000 are capped by the edit field.
     */
    private void setupQuantityStepper(View view) {
        View stepper = view.findViewById(R.id.edit_order_item_quantity_stepper);
        quantityStepper = NumericStepper.Factory.createStepper(stepper, 0);
        quantityStepper.bind();
        quantityStepper.getEditText().getKeyboard().setListener(new KeyboardHelper.KeyboardVisibilityListener() {
            @Override
            public void onAttached(KeyboardHelper.Keyboard keyboard) {
            }

            @Override
            public void onDetached(KeyboardHelper.Keyboard keyboard) {
                setQuantity(quantityStepper.getEditText().getAmount());
            }
        });
        DecimalEditText edit = stepper.findViewById(R.id.stepper_numeric_text);
        edit.setMaxAmount(new BigDecimal(100000));
        quantityText = (TextView) view.findViewById(R.id.edit_order_item_quantity_text);
    }


    /**
     * The employee is captured in the click lambdas at setup time. Both discount edits push every
     * amount change into the item at once.
     */
    private void setupDiscountViews(View view, Employee employee) {
        discountTypeLayout = view.findViewById(R.id.edit_order_item_discount_type_layout);
        discountDollarButton = view.findViewById(R.id.edit_order_item_discount_dollar_button);
        discountPercentButton = view.findViewById(R.id.edit_order_item_discount_percent_button);
        discountDollarButton.setText(CurrencyFormatter.getCurrencySymbol());
        discountDollarButton.setOnClickListener(v -> onDollarDiscountClicked(employee, v));
        discountPercentButton.setOnClickListener(v -> onPercentDiscountClicked(employee, v));

        discountValueText = view.findViewById(R.id.edit_order_item_discount_value_text);
        discountCurrencyEdit = view.findViewById(R.id.edit_order_item_discount_edit_currency);
        discountPercentEdit = view.findViewById(R.id.edit_order_item_discount_edit_percent);

        discountCurrencyEdit.setOnAmountChangedListener(t -> onDollarAmountChanged(t));
        discountPercentEdit.setOnAmountChangedListener(t -> onPercentAmountChanged(t));

    }

    /**
     * Needs a current employee with the custom discount permission, and without it the permission
     * warning is shown. For measurable products the label reads per unit, because a dollar
     * discount applies to each unit.
     */
    private void onDollarDiscountClicked(Employee employee, View v) {
        if (employee != null && checkDiscountPermission(employee)) {
            if (orderItem.getProduct() != null && orderItem.getProduct().isMeasurable()) {
                final String unitName = UnitTypes.INSTANCE.getAbbreviation(orderItem.getProduct().unitTypeInherited());
                discountValueText.setText(String.format("%s (per %s)", getString(R.string.DiscountValue), unitName));
            }
            orderItem.setDiscountType("C");
            updateDiscountType("C");
            discountCurrencyEdit.requestFocus();
            modified = true;
        }
    }

    private void onPercentDiscountClicked(Employee employee, View v) {
        if (employee != null && checkDiscountPermission(employee)) {
            discountValueText.setText(getString(R.string.DiscountValue));
            orderItem.setDiscountType("P");
            updateDiscountType("P");
            discountPercentEdit.requestFocus();
            modified = true;
        }
    }


    /**
     * Typing into either discount field forces the matching discount type, so the stored value and
     * type always belong together.
     */
    private void onDollarAmountChanged(BigDecimal t) {
        this.orderItem.setDiscountType("C");
        applyDollarDiscount();
    }


    private void onPercentAmountChanged(BigDecimal t) {
        this.orderItem.setDiscountType("P");
        applyPercentDiscount();
    }

    private void setupPriceEdit(View view) {
        priceEdit = view.findViewById(R.id.edit_order_item_price_edit);
        priceEdit.setOnAmountChangedListener(decimal -> onPriceChanged(decimal));
        priceEdit.setHint(CurrencyFormatter.formatCurrency(BigDecimal.ZERO));
    }

    private void onPriceChanged(BigDecimal decimal) {
        applyPriceChange();
    }

    /**
     * The isVisible guard skips writes while the fragment is not visible, for example when
     * setupView fills the price. The amount is rounded half-up to cents, so 3.456 becomes 3.46.
     * The inclusive-taxes-reduced flag is cleared, and the dollar-discount cap is worked out again
     * for the new price.
     */
    private void applyPriceChange() {
        if (isVisible()) {
            this.orderItem.setPrice(priceEdit.getAmount().setScale(2, RoundingMode.HALF_UP));
            this.orderItem.setIsInclusiveTaxesReduced(false);
            refreshDiscount();
        }
    }


    /**
     * Fills the fields from the item. Position and course show blank for 0. The price field shows
     * the tax-inclusive price when the item has one, and the plain price otherwise.
     */
    private void setupView() {

        this.positionEdit.setText(this.orderItem.getPositionNo() > 0 ? orderItem.getPositionNo().toString() : "");
        this.courseEdit.setText(this.orderItem.getCourseNo() > 0 ? orderItem.getCourseNo().toString() : "");
        this.priceEdit.setAmount(this.orderItem.getMeta().getPriceInclusive() != null
                ? this.orderItem.getMeta().getPriceInclusive() : this.orderItem.getPrice()) ; // todo: is this ok if price is per measurement unit

        if (this.orderItem.isCustomItem()) {
            this.nameEdit.setText(this.orderItem.getName());
            // Posted so the custom keyboard attaches after the price field has been laid out. This
            // happens for every custom item.
            priceEdit.post(() -> showPriceKeyboardForCustom());

        } else {
            // A non-custom item with an editable price of zero opens the price keyboard at once.
            if (BigDecimalKt.isZero(priceEdit.getAmount()) && isPriceEditable() && !this.orderItem.isCustomItem()) {
                priceEdit.post(() -> showPriceKeyboardForPrice());
            }
        }

        if (orderItem.getProduct() != null && orderItem.getProduct().isMeasurable()) {
            final String unitName = UnitTypes.INSTANCE.getAbbreviation(orderItem.getProduct().unitTypeInherited());
            // Percent discounts keep the plain label. Any other type is a dollar amount and gets
            // the per-unit suffix.
            if (!orderItem.getDiscountType().equals("P")) {
                discountValueText.setText(String.format("%s (per %s)",  getString(R.string.DiscountValue), unitName));
            }
            quantityText.setText(String.format("%s (%s)", getString(R.string.Quantity), unitName));
        }

        if (orderItem.getProduct() != null && orderItem.getProduct().isTimeBased()) {
            quantityLayout.setVisibility(View.GONE);
            serviceTimeLayout.setVisibility(View.VISIBLE);
            serviceTimeText.setText(UnitTypes.INSTANCE.formatQuantity(orderItem.getQuantity(), orderItem.getProduct().getUnitTypeInherited()));

        } else {
            quantityLayout.setVisibility(View.VISIBLE);
            serviceTimeLayout.setVisibility(View.GONE);
        }

        // The listener is attached after the initial amount is set, so filling the stepper is not
        // reported through onQuantityChanged.
        quantityStepper.setAmount(orderItem.getQuantity());
        quantityStepper.getEditText().setOnAmountChangedListener(decimal -> onQuantityChanged(decimal));


        updateDiscountType(orderItem.getDiscountType());

        this.noteEdit.setText(orderItem.getComments());

        if (this.orderItem.isPaid()) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(getString(R.string.ItemPaid));
        }
    }

    private void showPriceKeyboardForCustom() {
        priceEdit.getKeyboard().attach(priceEdit);
    }

    private void showPriceKeyboardForPrice() {
        priceEdit.getKeyboard().attach(priceEdit);
    }

    private void onQuantityChanged(BigDecimal decimal) {
        modified = true;
        setQuantity(decimal);
    }

    /**
     * Normalizes a new quantity and updates the stepper buttons. A negative value becomes 1, and
     * so does zero for a product that is not weighable. Gift cards round to whole units, so 2.5
     * becomes 3. When the item has not been sent to the kitchen and the value is below the
     * quantity at load time, canSave runs and may save the order, or show its warning dialogs
     * first.
     */
    private void setQuantity(BigDecimal quantity) {
        BigDecimal value = quantity;
        
        if (BigDecimalKt.isNegative(value) || 
        (orderItem.getProduct() != null && !orderItem.getProduct().isWeighable() && BigDecimalKt.isZero(value))) {
            value = BigDecimal.ONE;
        }
        if (orderItem.getProductType() == RegisterItem.Type.GiftCard) {
            value = value.setScale(0, RoundingMode.HALF_UP);
        }
        
        if (!orderItem.isSentToKitchen() && value.compareTo(this.originalQuantity) < 0) {
            if (canSave()) {
                OrderService.saveOrder(this.orderDetails);
            }
        }

        // Only the difference goes to the menu registry. Going from 3 to 5 adds 2, and going from
        // 5 to 3 adds -2.
        if (orderDetails != null && orderDetails.isOpen() && value.compareTo(orderItem.getQuantity()) != 0) {
            final MenuRegistry transactionStore = talnorio.getInstance().getMenuRegistry();
            transactionStore.addSelectedAmount(orderItem, value.subtract(orderItem.getQuantity()));
        }

        boolean hasPaymentInfo = orderItem.getPaymentInfoId() != null && orderItem.getPaymentInfoId() > 0;
        quantityStepper.setMinusEnabled(BigDecimalKt.isPositive(value) && !hasPaymentInfo);
        // enable sending more quantity to kitchen if it's not been sent yet, or if only part was sent
        final boolean plusEnabled = ((orderDetails.isOpen() && !orderItem.isSentToKitchen() && !orderItem.isSubItemsSentToKitchen()) ||
                value.compareTo(orderItem.getQuantityOriginal()) < 0) &&
                !hasPaymentInfo;
        quantityStepper.setPlusEnabled(plusEnabled);

        orderItem.setQuantity(value);
        orderItem.setQuantityOriginal(value);
        quantityStepper.getStepperLayout().setEnabled(!hasPaymentInfo);
    }

    private void refreshDiscount() {
        updateDiscountType(this.orderItem.getDiscountType());
    }

    /**
     * Works out the discount amount again on every call, and then restyles the views only when the
     * edit for this type is not already showing. With no current employee nothing happens. Any
     * type other than P, including null, is treated as a dollar discount.
     */
    private void updateDiscountType(String discountType) {

        Employee currentEmployee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (currentEmployee == null) {
            return;
        }

        final boolean havePermission = currentEmployee.getPermission(EmployeePermissions.Permission.CustomItemDiscount);
        final float opacity = havePermission ? 1.0f : .6f;

        final boolean isPercentDiscount = Objects.equals(discountType, "P");

        boolean alreadyVisible = (isPercentDiscount && ViewExtensionsKt.isVisible(discountPercentEdit))
                || (!isPercentDiscount && ViewExtensionsKt.isVisible(discountCurrencyEdit));

        if (isPercentDiscount) {
            applyPercentDiscount();
        } else {
            // The dollar discount is capped at the lower of the item's inclusive price (or its
            // price) and the amount in the price field. For a price of 10 with 8 typed in, the cap
            // is 8.
            BigDecimal maxAmount = this.orderItem.getMeta().getPriceInclusive() == null ?
                    this.orderItem.getPrice() :
                    this.orderItem.getMeta().getPriceInclusive();
            maxAmount = maxAmount.min(priceEdit.getAmount());
            discountCurrencyEdit.setMaxAmount(maxAmount);
            // The edit is loaded from the item before applyDollarDiscount reads it back, so the
            // stored amount goes through the edit's cap.
            discountCurrencyEdit.setAmount(this.orderItem.discountCustomAmountInclusive());
            applyDollarDiscount();
        }

        if (alreadyVisible) return;

        // Without the discount permission the section is dimmed to 0.6 opacity and the active edit
        // is disabled. The selected type's button gets the highlight colours.
        discountTypeLayout.setAlpha(opacity);
        discountValueText.setAlpha(opacity);

        discountPercentEdit.setVisibility( isPercentDiscount ? View.VISIBLE : View.GONE);
        discountCurrencyEdit.setVisibility( isPercentDiscount ? View.GONE : View.VISIBLE);

        if (isPercentDiscount) {
            discountPercentEdit.setAmount(this.orderItem.getDiscountValue());
            discountPercentEdit.setAlpha(opacity);
            discountPercentEdit.setEnabled(havePermission);
            discountPercentButton.setBackgroundColor(ThemeResources.getTalnorioBlue());
            discountPercentButton.setTextColor(ThemeResources.getWhite());
            discountDollarButton.setBackgroundColor(ThemeResources.getTalnorioDarkHighlight());
            discountDollarButton.setTextColor(ThemeResources.getTalnorioGrayText());
        } else {
            discountCurrencyEdit.setAlpha(opacity);
            discountCurrencyEdit.setEnabled(havePermission);
            discountDollarButton.setBackgroundColor(ThemeResources.getTalnorioBlue());
            discountDollarButton.setTextColor(ThemeResources.getWhite());
            discountPercentButton.setBackgroundColor(ThemeResources.getTalnorioDarkHighlight());
            discountPercentButton.setTextColor(ThemeResources.getTalnorioGrayText());
        }
    }

    /**
     * The percent stays as the discount value, and the money amount goes into the custom amount.
     * For 15, the multiplier is 0.15. Weighable products use the unit price as the base. Others
     * use the price with addons, inclusive, so 0.15 times 20.00 gives 3.0000. No rounding is done
     * here.
     */
    private void applyPercentDiscount() {
        this.orderItem.setDiscountValue(discountPercentEdit.getAmount());

        BigDecimal percentMultpl = this.orderItem.getDiscountValue().scaleByPowerOfTen(-2);
        BigDecimal itemBase;
        if (orderItem.getProduct() != null && orderItem.getProduct().isWeighable()) {
            itemBase = orderItem.getPrice();
            BigDecimal discountAmount = percentMultpl.multiply(itemBase);
            orderItem.setDiscountCustomAmt(discountAmount);
        } else {
            itemBase = this.orderItem.getPriceWithAddonsInclusive();
            BigDecimal discountAmount = percentMultpl.multiply(itemBase);
            this.orderItem.setDiscountCustomAmt(discountAmount);
        }



    }

    /**
     * A dollar discount stores the same amount as both the discount value and the custom amount.
     */
    private void applyDollarDiscount() {
        orderItem.setDiscountValue(discountCurrencyEdit.getAmount());
        orderItem.setDiscountCustomAmt(discountCurrencyEdit.getAmount());
    }

    /**
     * Returns true only for an open order whose custom item has a name and that needs no kitchen
     * void. If the item was fully sent and its sent quantity dropped, or printed items need a void
     * and its printed quantity dropped, the admin void dialog opens and false is returned. Saving
     * then continues from that dialog. A completed split skips this check.
     */
    private boolean canSave() {
        boolean canSave = false;
        if (this.orderDetails.isOpen()) {
            boolean nameValid = true;
            if (this.orderItem.isCustomItem() && this.nameEdit.getText().length() == 0) {
                showMessageWithTitle(getString(R.string.Warning), getString(R.string.NameIsRequired));
                nameValid = false;
            }
            boolean hasSentAlready = this.originalOrderItem.isSentAllToKitchen() && this.orderItem.sentToKitchenQuantityReduced(this.originalOrderItem);

            boolean requirePrintVoid = talnorio.getInstance().getAppComponent().getMerchantData().isVoidOnPrintedItems() &&
                     BigDecimalKt.isPositive(this.orderItem.getAmountPrinted()) && this.orderItem.printedQuantityReduced(this.originalOrderItem);
            if (!splitApplied && (hasSentAlready || requirePrintVoid)) {
                showKitchenWarning();
            } else {
                canSave = nameValid;
            }
            
        }
        return canSave;
    }

    private void showKitchenWarning() {
        final AdminPinVoidDialog dialog = new AdminPinVoidDialog();
        dialog.showVoidDialog(this.orderItem, this.orderDetails, v -> onKitchenWarningConfirmed(v));
        dialog.setCancelListener(v -> onKitchenWarningCancelled(v));
        getHostFragment().showFragment(dialog);
    }

    /**
     * Sent and printed counts are clamped down to the current quantity. A sent count of 5 on a
     * quantity of 3 becomes 3. modified is cleared before saving or closing.
     */
    private void onKitchenWarningConfirmed(View v) {

            if (orderItem.getSentQuantity().compareTo(orderItem.getQuantity()) > 0) {
                orderItem.setSentQuantity(orderItem.getQuantity());
            }
            if (orderItem.getAmountPrinted().compareTo(orderItem.getQuantity()) > 0) {
                orderItem.setAmountPrinted(orderItem.getQuantity());
            }
            modified = false;
            if (closeOnSave) {
                close();
            } else {
                saveOrder();
            }
    }

    /**
     * Restores the baseline quantity the same way the service-time cancel does, in the same order.
     * The item stays marked modified.
     */
    private void onKitchenWarningCancelled(View v) {
        this.orderItem.setQuantityOriginal(this.originalOrderItem.getQuantityOriginal());
        this.setQuantity(this.originalOrderItem.getQuantity());
        modified = true;
        getHostFragment().back();

    }


    /**
     * Custom items, products flagged variable, and items whose isVariable count is positive allow
     * price editing.
     */
    private boolean isPriceEditable() {
        return this.orderItem.isCustomItem() || (this.orderItem.getProduct() != null && this.orderItem.getProduct().isVariable()) || this.orderItem.isVariable() > 0;
    }

    /**
     * Objects.equals uses BigDecimal.equals, which also compares scale. So only an amount equal to
     * BigDecimal.ZERO in both value and scale counts as no price change. If the order is closed or
     * nothing changed, the dialog just closes. If canSave refuses, the dialog stays open.
     */
    private void saveAndClose() {
        hideKeyboard();
        boolean savedOrderItemChanged = this.modified || !Objects.equals(priceEdit.getAmount(), BigDecimal.ZERO);

        if (this.hasOrder() && savedOrderItemChanged) {
            if (this.canSave()) {
                this.saveOrder();
            } else {
                Logger.debug("Can't save");
            }
        } else {
            Logger.debug("Order not changed:" + this.orderDetails);
            this.close();
        }
    }

    private boolean hasOrder() {
        return this.orderDetails != null && this.orderDetails.isOpen();
    }

    /**
     * The save runs off the main thread, and nothing happens when there is no order.
     */
    private void saveOrder() {
        if (this.orderDetails != null) {
            ThreadUtil.runOnIo(() -> doSave());
        } else {
            Logger.debug("attempt to save empty order!");
        }
    }

    /**
     * The client-modified time is stamped only when the quantity differs from the baseline. The
     * order is marked dirty, sorted and recalculated before it is persisted. It is persisted only
     * in Entry and BatchEdit modes, but every mode goes on to onSaveFinished.
     */
    private void doSave() {
        if (!BigDecimalKt.equalTo(this.orderItem.getQuantity(), this.originalOrderItem.getQuantity())) {

            this.orderItem.setModifiedOnClient(DateFormats.nowInSeconds());
        }
        this.orderDetails.setDirtyFlag(true);

        this.orderDetails.getOrderItemGroups().sortItems();
        this.orderDetails.calculateOrder();
        switch (this.orderDetails.getOrderMode()) {
            case Entry:
            case BatchEdit:
                OrderService.saveOrder(this.orderDetails);
                break;
            default:
                break;
        }
        this.modified = false;
        ThreadUtil.runInBackground(() -> onSaveFinished());
    }

    /**
     * Publishes the recalculated order as the active one before closing the dialog.
     */
    private void onSaveFinished() {
        talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
        close();
    }

    /**
     * Clearing the newly added flag means the item is no longer treated as new the next time it is
     * edited.
     */
    private void close() {
        this.orderItem.setIsNewlyAdded(false);
        getHostFragment().dismiss();
    }

    /**
     * Undoes the session's edits. Each split child found in the order is removed, searching from
     * the end, and its quantity is added back to the parent. The registry is then adjusted by the
     * baseline quantity minus the current one: from 6 back to 4 adds -2. Finally the baseline is
     * pasted onto the item. With no order, nothing is reverted or closed.
     */
    private void revertChanges() {

        if (this.orderDetails == null) {
            return;
        }

        for (OrderItem splitI : this.splitItems) {

            for (int i = orderDetails.getOrderItems().size() - 1; i >= 0; i--) {
                OrderItem f = orderDetails.getOrderItems().get(i);
                if (splitI.getId().compareTo(f.getId()) == 0) {
                    orderItem.setQuantity(orderItem.getQuantity().add(splitI.getQuantity())); // todo: account for sentToKitchenQuantity etc?
                    orderDetails.getOrderItems().remove(i);
                    break;
                }
            }
        }
        if (this.orderDetails.isOpen() && this.originalOrderItem.getQuantity().compareTo(this.orderItem.getQuantity()) != 0) {
            talnorio.getInstance().getMenuRegistry().addSelectedAmount(this.orderItem, this.originalOrderItem.getQuantity().subtract(this.orderItem.getQuantity()));
        }
        this.orderItem.setQuantityOriginal(this.originalOrderItem.getQuantityOriginal());
        this.originalOrderItem.pasteTo(this.orderItem);
        modified = false;
        close();
    }

    /**
     * The addon editor changes orderItem in place. Cancel rebuilds the addon list from the
     * baseline clone, and Done marks the item modified and updates its tax details.
     */
    private void openAddonEditor() {
        ModifierDialogFragment dialog = new ModifierDialogFragment();
        dialog.setMaxColumns(2);

        dialog.setupAddons(orderItem, false);
        dialog.setListener(new ModifierDialogFragment.ModifierDialogListener() {
            @Override
            public void onCancel() {
                // undoing changes to the item we're displaying in the slip

                 if (orderItem.getDeletedAddons().size() > 0) {
                     orderItem.getAddOns().addAll(orderItem.getDeletedAddons());
                 }
                 orderItem.getDeletedAddons().clear();
                 // Addons missing from the baseline are collected during the loop and removed
                 // afterwards, which avoids changing the list while iterating over it.
                 ArrayList<OrderItem> addonsToRemove = new ArrayList<>();

                 for (OrderItem addonItem : orderItem.getAddOns()) {
                     OrderItem savedAddon = IterableUtils.find(originalOrderItem.getAddOns(), a -> sameItemId(addonItem, a));
                     if (savedAddon != null) {
                         addonItem.setQuantityPerUnit(savedAddon.getQuantityPerUnit());
                         addonItem.setQuantity(savedAddon.getQuantity());
                     } else {
                         addonsToRemove.add(addonItem);
                     }
                 }

                 if (addonsToRemove.size() > 0) {
                     orderItem.getAddOns().removeAll(addonsToRemove);
                 }
                 getHostFragment().back();
            }

            private boolean sameItemId(OrderItem addonItem, OrderItem a) {
                return a.getId().compareTo(addonItem.getId()) == 0;
            }

            @Override
            public void onProductSelected(Product product) {

            }

            @Override
            public void onDone() {
                modified = true;
                orderItem.updateTaxesDetails();
                getHostFragment().back();
            }

        });

        getHostFragment().showFragment(dialog);
    }


    /**
     * Done commits the field just as losing focus would. Returning false lets the default action
     * handling still run.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onViewFocusCleared(v);
        }

        return false;
    }


    /**
     * A blank custom-item name falls back to the placeholder, which onFocusChange clears again on
     * the next focus.
     */
    private void fillDefaultName() {
        if (this.orderItem.isCustomItem() && nameEdit.getText().toString().trim().length() == 0) {
            nameEdit.setText(R.string.CustomItem);
        }
    }

    /**
     * Shows the permission warning whenever the permission is missing, so callers only need the
     * returned value.
     */
    private boolean checkDiscountPermission(Employee employee) {
        boolean havePermission = employee.getPermission(EmployeePermissions.Permission.CustomItemDiscount);
        if (!havePermission) {
            showMessageWithTitle(getString(R.string.Warning), getString(R.string.Alert_ApplyDiscountPermission));
        }
        return havePermission;
    }



    /**
     * Splits the item into as many parts as the order has positions, then spreads positions over
     * the parts. With positions [1,2,3] and the parent at 0, the parent gets 1 and the children
     * get 2 and 3. With the parent at 2, the children get 1 and 3. A dirty flag is posted whenever
     * an order exists.
     */
    @Override
    public void onSplitByTable() {

        if (this.orderDetails == null) return;
        ArrayList<Integer> availablePositions = this.orderDetails.allPositions();

        if (availablePositions.size() > 0) {
            onSplitWays(availablePositions.size());

            if (orderItem.getPositionNo() == 0) { //assign the first item in split set to 1st position, next split item to 2nd position, etc
                ArrayList<OrderItem> itemsWithParent = new ArrayList<>(getSplitItems());
                itemsWithParent.add(0, orderItem);
                if (availablePositions.size() == itemsWithParent.size() ) {
                    for (int ix = 0; ix < itemsWithParent.size(); ix++) {
                        // The parent and its split children take the available positions in
                        // order, with the parent getting the first one.
                        // Positions are assigned only when there are exactly as many positions as
                        // items; otherwise none change.
                        itemsWithParent.get(ix).setPositionNo(availablePositions.get(ix));
                    }
                }
            } else { // parent keeps its position and all splits assigned. 1st split item gets the 2nd position,
                // the second split item gets the 3rd, etc.
                ArrayList<Integer> positionsWithoutParent = new ArrayList<>(availablePositions);
                // getPositionNo returns a boxed Integer, so this removes the parent's position by
                // value, not by index. Positions are assigned only when the count then equals the
                // number of children.
                positionsWithoutParent.remove(orderItem.getPositionNo());
                if (positionsWithoutParent.size() == getSplitItems().size()) {
                    for (int ix = 0; ix < splitItems.size(); ix++) {
                        splitItems.get(ix).setPositionNo(positionsWithoutParent.get(ix));
                    }
                }
            }
        }
        EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
    }

    /**
     * Creates the list lazily, so callers get a list even when initState never ran.
     */
    public ArrayList<OrderItem> getSplitItems() {
        if (splitItems == null) {
            splitItems = new ArrayList<>();
        }
        return splitItems;
    }

    /**
     * Each quantity field is divided to 2 decimals, rounding half-up. The parent and every child
     * but the last get that share, and the last child also gets the remainder. For 10 in 3 ways
     * the share is 3.33 with remainder 0.01, so the last child holds 3.34. For 2 in 3 ways the
     * share is 0.67 with remainder -0.01, so the last holds 0.66. Gift cards and splits into fewer
     * than 2 ways change nothing.
     */
    @Override
    public void onSplitWays(final int splitWays) {
        if (this.orderDetails == null) return;

        if (this.orderItem.getProductType() != RegisterItem.Type.GiftCard && splitWays >= 2) {
            final BigDecimal DIVISOR = new BigDecimal(splitWays);

            BigDecimal eachQty = orderItem.getQuantity().divide(DIVISOR, 2, RoundingMode.HALF_UP);
            BigDecimal remainder = orderItem.getQuantity().subtract(eachQty.multiply(DIVISOR));
            BigDecimal eachQtyOriginal = orderItem.getQuantityOriginal().divide(DIVISOR, 2, RoundingMode.HALF_UP);
            BigDecimal remainderOriginal = orderItem.getQuantityOriginal().subtract(eachQtyOriginal.multiply(DIVISOR));
            BigDecimal eachQuantitySent = orderItem.getSentQuantity().divide(DIVISOR, 2, RoundingMode.HALF_UP);
            BigDecimal remainderSent = orderItem.getSentQuantity().subtract(eachQuantitySent.multiply(DIVISOR));
            BigDecimal eachQuantitySentOriginal = orderItem.getSentQuantityOriginal().divide(DIVISOR, 2, RoundingMode.HALF_UP);
            BigDecimal remainderSentOriginal = orderItem.getSentQuantityOriginal().subtract(eachQuantitySentOriginal.multiply(DIVISOR));
            BigDecimal eachQuantityPrinted = orderItem.getAmountPrinted().divide(DIVISOR, 2, RoundingMode.HALF_UP);
            BigDecimal remainderPrinted = orderItem.getAmountPrinted().subtract(eachQuantityPrinted.multiply(DIVISOR));
            BigDecimal eachQuantityPrintedOriginal = orderItem.getAmountPrintedOriginal().divide(DIVISOR, 2, RoundingMode.HALF_UP);
            BigDecimal remainderPrintedOriginal = orderItem.getAmountPrintedOriginal().subtract(eachQuantityPrintedOriginal.multiply(DIVISOR));


            orderItem.setQuantity(eachQty);
            orderItem.setQuantityOriginal(eachQtyOriginal);
            orderItem.setSentQuantity(eachQuantitySent);
            orderItem.setSentQuantityOriginal(eachQuantitySentOriginal);
            orderItem.setAmountPrinted(eachQuantityPrinted);
            orderItem.setAmountPrintedOriginal(eachQuantityPrintedOriginal);


             // The stepper shows the share without trailing zeros, so 3.30 appears as 3.3.
             this.quantityStepper.getEditText().setAmount(eachQty.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros());
            getSplitItems().clear();
            for (int i = 1; i < splitWays; i++) {
                // Children are cloned after the parent already holds its share, so each clone
                // starts with the share values.
                final OrderItem child = orderItem.clonedOrderItem();
                getSplitItems().add(child);
                if (i == splitWays -1) { // add remainder to last item
                    if (BigDecimalKt.isNotZero(remainder)) {
                        child.setQuantity(eachQty.add(remainder));
                        child.setQuantityOriginal(eachQtyOriginal.add(remainderOriginal));
                    }
                    // Remainders for sent and printed counts are applied only when the baseline
                    // had a nonzero sent or printed amount.
                    if (BigDecimalKt.isNotZero(this.originalOrderItem.getSentQuantity()) && BigDecimalKt.isNotZero(remainderSent)) {
                        child.setSentQuantity(eachQuantitySent.add(remainderSent));
                        child.setSentQuantityOriginal(eachQuantitySentOriginal.add(remainderSentOriginal));
                    }
                    if (BigDecimalKt.isNotZero(this.originalOrderItem.getAmountPrinted()) && (BigDecimalKt.isNotZero(remainderPrinted) || BigDecimalKt.isNotZero(remainderPrintedOriginal))) {
                        child.setAmountPrinted(eachQuantityPrinted.add(remainderPrinted));
                        child.setAmountPrintedOriginal(eachQuantityPrintedOriginal.add(remainderPrintedOriginal));
                    }
                }
                child.setCategoryId(orderItem.getCategoryId());
                // A trailing loyalty item stays last, because children are inserted just before
                // it.
                if (orderDetails.getOrderItems().size() > 0 && (orderDetails.getOrderItems().get(orderDetails.getOrderItems().size() - 1)).isLoyaltyItem()) {
                    orderDetails.getOrderItems().add(orderDetails.getOrderItems().size() - 1, child);
                } else {
                    orderDetails.getOrderItems().add(child);
                }
            }
            this.splitApplied = true;
            this.modified = true;

        }
    }

    /**
     * Releases the custom keyboards attached to the price and discount edits.
     */
    public void releaseKeyboards(AppCompatActivity activity) {

    KeyboardHelper.Keyboard.companion.releaseAll(priceEdit, discountPercentEdit, discountCurrencyEdit);

    }

    /**
     * Keyboards are released on pause only when the fragment still has a context, which is cast to
     * AppCompatActivity.
     */
    @Override
    public void onPause() {
        super.onPause();
        Context c = getContext();
        if (c != null) {
            releaseKeyboards((AppCompatActivity) c);
        }

    }
}
