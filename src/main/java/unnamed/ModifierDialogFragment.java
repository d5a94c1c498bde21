/*
 * A dialog fragment that lets the user choose modifier options for a product. It can pick a
 * variation, edit add-ons and exclusions on an order item, set a product's default add-ons, or
 * pick a product from a tag. A setup method must run before the view is created, because
 * onCreateView reads viewKind, mode, title and tag, which only the setup methods assign.
 * updateView hands modifiers and activeOptions to a ModifierPagerAdapter, whose callbacks update
 * the balance line or confirm automatically. Save runs validateSelection and then finishSelection,
 * which prices and orders add-ons or writes defaults, then calls listener.onDone.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.DefaultModifierOption;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.ModifierAssociation;
import com.talnorio.androidclient.model.menu.ModifierOption;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

import unnamed.UiEnums.ThemeMode;
import unnamed.ModifierMenu.ModifierMode;
import unnamed.ModifierMenu.ModifierSelectionListener;
import unnamed.ModifierAdapter.ViewKind;

public class ModifierDialogFragment extends BaseDialogFragment3
{
    /**
     * Callbacks to the host. onProductSelected fires only from the Tag-mode pager, onDone fires
     * after a selection passes validation, and onCancel fires from the header's cancel button.
     */
    public interface ModifierDialogListener
    {
        void onProductSelected(Product product);
        void onDone();
        void onCancel();
    }

    private ViewPager viewPager;

    /**
     * Shows or hides the show-all button in updateView. Each setup method assigns it, and
     * showAllModifiers clears it so the list can only be expanded once per showing.
     */
    boolean showAllEnabled;
    /**
     * onCreateView replaces this with a resource integer, so a value given to setMaxColumns before
     * the view exists does not survive.
     */
    private int maxColumns = 3;
    /**
     * Sum of price times per-unit quantity for the default add-ons that applyDefaults(true)
     * appended to the order item. It is only used to decide whether the balance line is shown.
     */
    private BigDecimal defaultsCost = BigDecimal.ZERO;
    /**
     * Running total of the amounts the adapter reports through onQuantityChanged. A negative total
     * is shown as a credit and a positive one as a cost.
     */
    private BigDecimal additionalTotal = BigDecimal.ZERO;

    private NavHeader navHeader;
    private TextView balanceView;
    private TextViewButton showAllButton;
    private RelativeLayout bottomLayout;

    private ArrayList<RegisterItem> tagItems;
    private ArrayList<Modifier> modifiers;
    /**
     * Holds the pre-expansion modifier list once showAllModifiers has replaced modifiers, so that
     * validation checks only the product's own modifiers.
     */
    private ArrayList<Modifier> savedModifiers;
    /**
     * Options currently chosen. applyDefaults and setupAddons fill it, it is passed to the pager
     * adapter, and validation counts and matches against it.
     */
    private ArrayList<ModifierOption> activeOptions = new ArrayList<>();

    private Tag tag;
    private OrderItem orderItem;
    private Product product;
    private ModifierPagerAdapter pagerAdapter;
    private String title;
    private ModifierMode mode;
    private ViewKind viewKind;
    private ModifierDialogListener listener;

    @Override
    protected DialogStyle getDefaultStyle()
    {
        return DialogStyle.LANDSCAPE_DEFAULT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Back presses and outside touches cannot dismiss the dialog, so only the header's cancel
        // and save buttons end it.
        setCancelable(false);
        View view = inflater.inflate(R.layout.select_modifiers_dialog_fragment, container, false);

        navHeader = view.findViewById(R.id.select_modifiers_dialog_header);
        navHeader.setCenterTitleText(title);
        navHeader.addLeftCancelButton(this::onCancelClicked);
        navHeader.addRightSaveButton(this::onSaveClicked);

        TextView subtitleView = view.findViewById(R.id.select_modifiers_dialog_subtitle);
        balanceView = view.findViewById(R.id.select_modifiers_dialog_balance);
        showAllButton = view.findViewById(R.id.select_modifiers_dialog_show_all_button);
        viewPager = view.findViewById(R.id.select_modifiers_dialog_viewpager);
        bottomLayout = view.findViewById(R.id.select_modifiers_dialog_bottom_layout);

        // viewKind is null until a setup method runs, and a switch on a null enum throws
        // NullPointerException. The Tag branch also needs tag to have been set by setupTag.
        switch(viewKind)
        {
            case Variation: {
                subtitleView.setText(this.getString(R.string.Variations));
                navHeader.setRightActionsVisibility(View.VISIBLE);
                break;
            }
            case Addon: {
                subtitleView.setText(this.getString(R.string.Modifiers));
                navHeader.setRightActionsVisibility(View.VISIBLE);
                break;
            }
            case Tag: {
                subtitleView.setText(tag.getNameWithOrderSequence());
                // Tag mode hides the save action, so that dialog ends through a product pick or
                // cancel.
                navHeader.setRightActionsVisibility(View.INVISIBLE);
                break;
            }
        }

        maxColumns = getResources().getInteger(R.integer.select_modifiers_max_columns);

        if ( mode == ModifierMode.SetDefaults ) {
            navHeader.setColorScheme(ThemeMode.LightAccent);
            view.setBackgroundColor(getResources().getColor(R.color.talnorioLightBG));
        } else {
            navHeader.setColorScheme(ThemeMode.Dark);
            view.setBackgroundColor(getResources().getColor(R.color.talnorioDarkBG));
        }

        // updateView is called last because it uses every view found above and the maxColumns just
        // read.
        updateView();

        return view;
    }

    private void onCancelClicked(View view) {
        // listener must be set before the user can tap cancel.
        listener.onCancel();
    }

    private void onSaveClicked(View view) {
        confirmSelection();
    }

    /**
     * Builds a new pager adapter and listeners on each call. It runs from onCreateView and again
     * from showAllModifiers after the modifier list grows.
     */
    private void updateView()
    {
        showAllButton.setVisibility(showAllEnabled ? View.VISIBLE : View.GONE);

        if ( mode == ModifierMode.Tag )
        {
            pagerAdapter = new ModifierPagerAdapter(mode, tagItems);
            viewPager.setAdapter( pagerAdapter );

            pagerAdapter.setListener( new ModifierSelectionListener()
            {
                @Override
                public void onQuantityChanged(BigDecimal quantity) {
                }

                @Override
                public void onProductSelected(Product product) {
                    listener.onProductSelected(product);
                }

                @Override
                public void onClear() {
                }
            });
        }
        else
        {
            // orderItem is null only after setupDefaults, so that path builds the adapter from the
            // product alone.
            if (orderItem == null) {
                pagerAdapter = new ModifierPagerAdapter(mode, product, modifiers, activeOptions, maxColumns);
            } else {
                pagerAdapter = new ModifierPagerAdapter(mode, orderItem, modifiers, activeOptions, maxColumns);
            }
            viewPager.setAdapter(pagerAdapter);

            pagerAdapter.setListener(new ModifierSelectionListener() {
                @Override
                public void onQuantityChanged(BigDecimal quantity) {
                    // The reported value is added to the total and formatted as currency, so it
                    // acts as an amount change. For example, 2.00 plus -3.50 gives -1.50, which is
                    // shown in red as an additional credit of 1.50.
                    additionalTotal = additionalTotal.add( quantity );
                    if ( BigDecimalKt.isNegative( additionalTotal ) ) {
                        balanceView.setText( String.format( getString(R.string.AdditionalCredit), CurrencyFormatter.formatCurrency( additionalTotal.negate() ) ) );
                        balanceView.setTextColor( ThemeResources.getTalnorioRed() );
                    } else {
                        balanceView.setText( String.format( getString(R.string.AdditionalCost), CurrencyFormatter.formatCurrency( additionalTotal ) ) );
                        balanceView.setTextColor( getResources().getColor( R.color.talnorioDarkPlaceholder ) );
                    }
                }

                @Override
                public void onProductSelected(Product product) {
                }

                @Override
                public void onClear() {
                    pagerAdapter.notifyDataSetChanged();
                    // Confirms as soon as every variation modifier has an option. For example,
                    // with size and colour modifiers, the second pick brings activeOptions to 2
                    // and saves without a tap. The first modifier is read, so the list must be
                    // non-empty here.
                    if (modifiers.get(0).isVariation() && activeOptions.size() == modifiers.size()) {
                        confirmSelection();
                    }
                }
            });

            // Page dots are built only when the modifiers do not fit in one row of columns.
            if (modifiers.size() > maxColumns) {
                buildPagination(bottomLayout, pagerAdapter);
            }
        }

        showAllButton.setOnClickListener(this::onShowAllClicked);

        // Marks the dot at the selected page index as filled and the rest as open. When no dots
        // were built, the loop has nothing to update.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener () {
            @Override
            public void onPageSelected(int position) {

                LinearLayout pagination = bottomLayout.findViewById(R.id.select_modifiers_dialog_pagination_layout);
                for ( int i = 0; i < pagination.getChildCount() ; i++ ) {
                    ImageView imageView = (ImageView)pagination.getChildAt(i);
                    if ( position == i ) {
                        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),  R.drawable.circle_selected));
                    } else {
                        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),  R.drawable.circle_open));
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        });

        // The balance line stays hidden unless this is an add-on view whose defaults cost
        // something. When shown, it starts from the current additionalTotal.
        balanceView.setVisibility( View.GONE );
        if ( viewKind == ViewKind.Addon && BigDecimalKt.isPositive( defaultsCost ) ) {
            balanceView.setVisibility( View.VISIBLE );
            balanceView.setText( String.format( getString(R.string.AdditionalCost), CurrencyFormatter.formatCurrency( additionalTotal ) ) );
            balanceView.setTextColor( getResources().getColor( R.color.talnorioDarkPlaceholder ) );
        }

    }

    private void onShowAllClicked(View v) {
        showAllModifiers();
    }

    public void setListener(ModifierDialogListener listener)
    {
        this.listener = listener;
    }

    public void setMaxColumns( int maxColumns )
    {
        this.maxColumns = maxColumns;
    }

    /**
     * Starts with no active options. It only clears selected flags, so option quantities keep
     * whatever values they held before.
     */
    public void setupVariation(OrderItem orderItem)
    {
        mode = ModifierMode.OrderItem;
        viewKind = ViewKind.Variation;
        this.orderItem = orderItem;
        product = orderItem.getProduct();
        modifiers = orderItem.getProduct().getAssociatedModifiersVariant();
        savedModifiers = null;
        activeOptions = new ArrayList<>();
        title = product.getName();
        showAllEnabled = false;
        clearSelectedFlags();
    }

    /**
     * Per product, the product's add-on and exclusion modifiers are reset and its defaults are
     * applied with cost, which appends default add-ons to the order item. Otherwise, the list is
     * rebuilt from the add-ons the order item already has.
     */
    public void setupAddons(OrderItem orderItem, boolean isPerProduct)
    {
        mode = ModifierMode.OrderItem;
        viewKind = ViewKind.Addon;
        this.orderItem = orderItem;
        product = orderItem.getProduct();
        activeOptions = new ArrayList<>();
        defaultsCost = BigDecimal.ZERO;

        if ( isPerProduct )
        {
            title = product.getName();
            modifiers = orderItem.getProduct().getAssociatedModifiersAddonsAndExclusions();
            resetSelections();
            applyDefaults(true);
        }
        else
        {
            title = "Addons & Exclusions";
            // This local list shadows the field until it is assigned back after the loop below.
            ArrayList<Modifier> modifiers = new ArrayList<>(product.getAssociatedModifiersAddonsAndExclusions());
            // With modifyCost false, defaults set option quantities and activeOptions only. The
            // order item's add-ons and defaultsCost stay untouched.
            applyDefaults(false);
            List<Modifier> all = talnorio.getInstance()
                    .getMenuRegistry().getMenu().getModifiers();
            // Each add-on or exclusion option in the menu is reset first. Then, for each existing
            // add-on with the same product id, the option takes that add-on's per-unit quantity,
            // joins activeOptions, and its modifier is appended to the list once. Exclusions are
            // also flagged as selected.
            for (Modifier modifier : all) {
                if ( modifier.isAddon() || modifier.isExclusion() ) {
                    List<ModifierOption> options = modifier.getModifierOptions();
                    for (ModifierOption modifierOption : options) {
                        modifierOption.setQuantity(BigDecimal.ZERO);
                        modifierOption.setSelected(false);
                        List<OrderItem> addOns = orderItem.getAddOns();
                        for (OrderItem item : addOns) {
                            if ( Objects.equals(item.getProductId(), modifierOption.getProductId()) ) {
                                modifierOption.setQuantity(item.getQuantityPerUnit());
                                if ( modifier.isExclusion() ) {
                                    modifierOption.setSelected(true);
                                }
                                activeOptions.add(modifierOption);
                                if ( !modifiers.contains(modifier) ) {
                                    modifiers.add(modifier);
                                }
                            }
                        }
                    }
                }
            }
            this.modifiers = modifiers;
        }

        // Show-all is offered only to a non-guest employee when the merchant setting allows it.
        showAllEnabled = !talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest() &&
                talnorio.getInstance().getAppComponent().getMerchantData().isDisplayShowAllModifiers();
    }

    /**
     * Edits a product's stored defaults rather than an order. It has no order item, shows add-on
     * modifiers only, and preloads the existing defaults without computing a cost.
     */
    public void setupDefaults(Product product)
    {
        mode = ModifierMode.SetDefaults;
        viewKind = ViewKind.Addon;
        this.orderItem = null;
        this.product = product;
        modifiers = product.getAssociatedModifiersAddons();
        savedModifiers = null;
        activeOptions = new ArrayList<>();
        resetSelections();
        applyDefaults(false);
        title = this.product.getName();
        showAllEnabled = false;
    }

    public void setupTag(Tag tag)
    {
        this.tag = tag;
        title = tag.getName();
        mode = ModifierMode.Tag;
        viewKind = ViewKind.Tag;
        // Tag items are looked up by tag name, and the cast requires the stored list to be an
        // ArrayList.
        tagItems = (ArrayList<RegisterItem>) talnorio.getInstance().getMenuRegistry().getTagItems().get( tag.getName() );
        modifiers = new ArrayList<>();
        savedModifiers = null;
        showAllEnabled = false;
    }

    /**
     * Zeroes the quantity and default quantity and clears the selected flag for every option of
     * the current modifiers.
     */
    private void resetSelections()
    {
        for (Modifier modifier : getModifiers()) {
            for (ModifierOption modifierOption : modifier.getModifierOptions()) {
                modifierOption.setQuantity( BigDecimal.ZERO );
                modifierOption.setDefaultQuantity( BigDecimal.ZERO );
                modifierOption.setSelected( false );
            }
        }
    }

    /**
     * Defaults live on the base product, so a variant reads its base product's associations. Each
     * option whose id matches a default takes that quantity and joins activeOptions. When
     * modifyCost is true, it also becomes an add-on of this.orderItem, which must then be
     * non-null, and its cost is added. For example, a default of 2 at 0.50 adds 1.00 to
     * defaultsCost.
     */
    private void applyDefaults(boolean modifyCost)
    {
        ArrayList<DefaultModifierOption> defaultOptions;

        defaultOptions = new ArrayList<>();
        ArrayList<ModifierAssociation> modifierAssociations;
        if (product.isBaseProduct()) {
            modifierAssociations = product.getModifierAssociations();
        } else {
            modifierAssociations = product.getBaseProduct().getModifierAssociations();
        }
        for (ModifierAssociation modifierAssociation : modifierAssociations) {
            defaultOptions.addAll(modifierAssociation.getDefaultOptions());
        }

        if ( modifyCost )
            defaultsCost = BigDecimal.ZERO;

        for (Modifier modifier : getModifiers()) {
            for (ModifierOption modifierOption : modifier.getModifierOptions()) {
                DefaultModifierOption defaultOption = IterableUtils.find( defaultOptions,
                        x -> matchesDefault(modifierOption, x) );
                if (defaultOption != null) {
                    modifierOption.setQuantity(defaultOption.getQuantity());
                    modifierOption.setDefaultQuantity(defaultOption.getQuantity());
                    activeOptions.add(modifierOption);
                    if (modifyCost) {
                        OrderItem orderItem = OrderItem.orderItemWithMenuItem(modifierOption.getProduct());
                        orderItem.setQuantity(modifierOption.getQuantity());
                        orderItem.setQuantityPerUnit(modifierOption.getQuantity());
                        orderItem.getMeta().setDefaultQuantity(modifierOption.getQuantity());
                        this.orderItem.getAddOns().add(orderItem);
                        BigDecimal price = orderItem.getPrice().multiply(orderItem.getQuantityPerUnit());
                        defaultsCost = defaultsCost.add(price);
                    }
                }
            }
        }
    }

    private static boolean matchesDefault(ModifierOption modifierOption, DefaultModifierOption defaultModifierOption) {
        // Uses compareTo so that equal Long ids match even when they are different boxed objects.
        return defaultModifierOption.getModifierOptionId().compareTo( modifierOption.getId() ) == 0;
    }

    /**
     * Clears only the selected flag. Quantities and default quantities are kept.
     */
    private void clearSelectedFlags()
    {
        for ( Modifier modifier : getModifiers() )
            for ( ModifierOption modifierOption : modifier.getModifierOptions() )
                modifierOption.setSelected( false );
    }

    /**
     * Tag mode uses a single column. Otherwise the count is the number of modifiers capped at
     * maxColumns, so 5 modifiers with a cap of 3 give 3, and 2 modifiers give 2.
     */
    private int getColumnCount()
    {
        return mode == ModifierMode.Tag ?
                1 :
                modifiers.size() > maxColumns ?
                        maxColumns :
                        modifiers.size();
    }

    /**
     * Portrait mode keeps the base layout. Landscape pins the dialog to the top and sizes it to
     * the columns; for example, a column width of 300 px with 3 columns gives 3 × 300 + 20 = 920
     * px.
     */
    @Override
    protected void applyWindowLayout(Window window)
    {
        if ( DeviceInfo.isPortrait(getContext()) ) {
            super.applyWindowLayout(window);
        } else {
            window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = (int)getResources().getDimension(R.dimen.select_modifiers_column_width) * getColumnCount() + 20;
            window.setAttributes(attributes);
        }
    }

    /**
     * Replaces any previous dots with one dot per adapter page, with the first dot filled. Each
     * dot is 10 px wider than its bitmap so that dots are spaced apart.
     */
    private void buildPagination(RelativeLayout view, ModifierPagerAdapter pagerAdapter)
    {
        LinearLayout pagination = view.findViewById(R.id.select_modifiers_dialog_pagination_layout);
        pagination.removeAllViews();
        int count = pagerAdapter.getCount();
        for ( int i = 0; i < count ; i++ ) {
            ImageView imageView = new ImageView(getActivity());
            Bitmap bitmap;
            if ( i == 0 ) {
                bitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.circle_selected);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(),  R.drawable.circle_open);
            }
            imageView.setImageBitmap(bitmap);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bitmap.getWidth()+10, bitmap.getHeight());
            imageView.setLayoutParams(layoutParams);
            pagination.addView(imageView);
        }
    }

    private void confirmSelection()
    {
        if (validateSelection()) {
            finishSelection();
        }
    }

    /**
     * Creates an empty list on first use, so the loops over modifiers never see null.
     */
    public ArrayList<Modifier> getModifiers()
    {
        if (modifiers == null) {
            modifiers = new ArrayList<Modifier>();
        }
        return modifiers;
    }

    /**
     * Adds up the integer part of each active option's quantity for the given modifier. intValue
     * truncates, so quantities of 1.5 and 0.5 count as 1 + 0 = 1.
     */
    private int quantityFor( Long modifierID )
    {
        int total = 0;
        for ( ModifierOption modifierOption : activeOptions ) {
            if ( modifierOption.getModifierId().compareTo(modifierID) == 0 )
                total += modifierOption.getQuantity().intValue();
        }
        return total;
    }

    /**
     * Default editing is never blocked. After show-all, only the original modifiers are checked.
     * An add-on fails when it is below its minimum selection. The first variation modifier decides
     * the result on its own: the count of all active options must equal the number of variant
     * modifiers, and the chosen option ids must match an existing variation.
     */
    private boolean validateSelection()
    {
        if ( mode == ModifierMode.SetDefaults )
            return true;
        ArrayList<Modifier> actualModifiers = this.savedModifiers == null ? modifiers : savedModifiers;
        for ( Modifier modifier : actualModifiers ) {
            if ( modifier.isAddon() ) {
                if (modifier.getMinSelection().intValue() > 0 && modifier.getMinSelection().intValue() > quantityFor(modifier.getId())) {
                    showMessageWithTitle(this.getString(R.string.Error), this.getString(R.string.Alert_NumModifiersSelected, modifier.getMinSelection(), modifier.getModifierName()));
                    return false;
                }
            } else if ( modifier.isVariation() ) {
                int totalSelected = activeOptions.size();
                if (product.getAssociatedModifiersVariant().size() == totalSelected) {
                    // With no variant modifiers and nothing selected, the check passes and the
                    // loop continues to the next modifier.
                    if ( totalSelected > 0 ) {
                        ArrayList<Long> orderItemIds = new ArrayList<>( CollectionUtils.collect(activeOptions, o -> o.getId()) );
                        ArrayList<Product> possibleVariations = product.filteredPossibleVariationsWithOptionsIds(orderItemIds);
                        if (possibleVariations.size() > 0) {
                            Product variation = possibleVariations.get(0);
                            variation.setBaseProductId(variation.getBaseProductId());
                            // Builds an item for the matched variation that carries over the
                            // current item's quantities, comments, parent, course and position. It
                            // is then passed to pasteTo with the dialog's order item as the
                            // target, so the variation is applied here, during validation.
                            OrderItem orderItemVariations = OrderItem.orderItemWithMenuItem(variation);
                            orderItemVariations.setQuantityPerUnit(orderItem.getQuantityPerUnit());
                            orderItemVariations.setQuantity(orderItem.getQuantity());
                            orderItemVariations.setComments(orderItem.getComments());
                            orderItemVariations.setParentOrderItem(orderItem.getParentOrderItem());
                            orderItemVariations.setCourseNo(orderItem.getCourseNo());
                            orderItemVariations.setPositionNo(orderItem.getPositionNo());
                            orderItemVariations.pasteTo(orderItem);
                            return true;
                        } else {
                            showMessage(getString(R.string.NoSuchVariation));
                            return false;
                        }
                    }
                } else {
                    showMessage(getString(R.string.RequiredSelectedVariantOptions));
                    return false;
                }
            }
        }
        return true;
    }

    private void finishSelection()
    {
        // A variation has already been applied during validation, and Tag mode matches no case, so
        // both go straight to onDone. Add-ons are ordered before pricing because pricing spends
        // credit in list order.
        if (viewKind != ViewKind.Variation) {
            switch (mode) {
                case OrderItem:
                    orderItem.setAddOns(reorderAddOns(orderItem.getAddOns()));
                    applyPrices(orderItem.getAddOns());
                    break;
                case SetDefaults:
                    saveDefaults();
                    break;
            }
        }
        listener.onDone();
    }

    /**
     * Add-ons reduced below their default build up a credit of (quantity minus default) times
     * product price, and every price is reset to zero. Each add-on above its default then uses up
     * that credit in order, and any remainder becomes its per-unit price. For example, a credit of
     * -1.00 against 2 extra at 0.75 (1.50) leaves 0.50, so the per-unit price is 0.50 / 2 = 0.25.
     */
    private void applyPrices(ArrayList<OrderItem> modifiers)
    {
        BigDecimal freeModifiers = BigDecimal.ZERO;
        for ( OrderItem item : modifiers ) {
            if ( BigDecimalKt.isNegative( item.getQuantityPerUnitMinusDefault() ) )  {
                freeModifiers = freeModifiers.add(item.getQuantityPerUnitMinusDefault().multiply(item.getProduct().getPrice()));
            }
            item.setPrice(BigDecimal.ZERO);
        }
        for ( OrderItem item : modifiers ) {
            BigDecimal quantityMinusDefault = item.getQuantityPerUnitMinusDefault();
            if ( BigDecimalKt.isPositive( quantityMinusDefault ) ) {
                BigDecimal price = quantityMinusDefault.multiply(item.getProduct().getPrice());
                // When the extra cost is smaller than the remaining credit, it is fully absorbed
                // and the item stays free. An exact match goes to the other branch, which leaves a
                // price of zero.
                if (price.compareTo(freeModifiers.negate()) < 0) {
                    freeModifiers = freeModifiers.add(price);
                } else {
                    price = price.subtract(freeModifiers.negate());
                    freeModifiers = BigDecimal.ZERO;
                    item.setPrice(price.divide(item.getQuantityPerUnit(), 10, RoundingMode.HALF_UP));
                    item.setIsInclusiveTaxesReduced(false);
                }
            }
        }
    }

    /**
     * Rewrites the defaults on the base product. Each association is cleared and then refilled
     * from the active options that belong to its modifier.
     */
    private void saveDefaults()
    {
        Product product = this.product.isBaseProduct() ? this.product  : this.product.getBaseProduct();

        for (ModifierAssociation modifierAssociation : product.getModifierAssociations()) {
            modifierAssociation.setDefaultOptions( new ArrayList<>() );
            ArrayList<ModifierOption> modifierOptions = new ArrayList<>( CollectionUtils.select(activeOptions, o ->
                    matchesAssociation(modifierAssociation, o)
                ));
            for ( ModifierOption modifierOption : modifierOptions) {
                DefaultModifierOption defaultOption = new DefaultModifierOption();
                defaultOption.setModifierOptionId( modifierOption.getId() );
                // An option is not added twice, as judged by indexOf. Its quantity is set after
                // adding, and the list holds the same object, so the listed entry still gets the
                // quantity.
                if (modifierAssociation.getDefaultOptions().indexOf(defaultOption) < 0) {
                    modifierAssociation.getDefaultOptions().add(defaultOption);
                }
                defaultOption.setQuantity(modifierOption.getQuantity());
            }
        }
    }

    private static boolean matchesAssociation(ModifierAssociation modifierAssociation, ModifierOption modifierOption) {
        return modifierOption.getModifierId().compareTo( modifierAssociation.getModifierId() ) == 0;
    }

    /**
     * Walks the modifiers in display order. For each option, the first add-on with the same
     * product id gets the next sequence number (0, 1, 2, …) and is moved from the input list to
     * the result. The input list is changed in place, and add-ons that match no option are not in
     * the returned list.
     */
    private ArrayList<OrderItem> reorderAddOns(ArrayList<OrderItem> addOns)
    {
        ArrayList<OrderItem> reorderedAddons = new ArrayList<>();
        int count = 0;
        for ( Modifier modifier : getModifiers() ) {
            for ( ModifierOption modifierOption : modifier.getModifierOptions() ) {
                OrderItem addOn = IterableUtils.find( addOns,
                        x -> matchesOrderItem( modifierOption, x ) );
                if ( addOn != null ) {
                    addOn.setSequence( (long) count++ );
                    addOns.remove( addOn );
                    reorderedAddons.add( addOn );
                    // Stops early once every add-on has been placed.
                    if ( addOns.size() == 0 )
                        return reorderedAddons;
                }
            }
        }
        return reorderedAddons;
    }

    private static boolean matchesOrderItem(ModifierOption modifierOption, OrderItem addOn) {
        return Objects.equals(addOn.getProductId(), modifierOption.getProductId());
    }

    /**
     * Adds every menu modifier of type ADDON that is not already present, matched by id, to a
     * cloned list. The added menu objects are not cloned, so zeroing their quantities changes the
     * menu's own options. The original list is kept in savedModifiers for validation, and the view
     * is rebuilt.
     */
    private void showAllModifiers()
    {
        Logger.debug("show all modifiers");

        // make a copy of the current modifiers array
        ArrayList<Modifier> modifiers = new ArrayList<>();
        for ( Modifier modifier : this.modifiers ) {
            modifiers.add(modifier.clone());
        }

        List<Modifier> availableAddonModifiers =
                talnorio.getInstance().getMenuRegistry().getMenu().getModifiers();
        for ( Modifier modifier : availableAddonModifiers ) {
            if ( modifier.getModifierType().equals("ADDON") ) {
                Modifier existingModifier = IterableUtils.find(modifiers,
                        x -> matchesModifier( modifier, x));
                if ( existingModifier == null ) {
                    modifiers.add(modifier);
                    for ( ModifierOption modifierOption : modifier.getModifierOptions() ) {
                        modifierOption.setQuantity( BigDecimal.ZERO );
                        modifierOption.setDefaultQuantity( BigDecimal.ZERO );
                    }
                }
            }
        }
        savedModifiers = this.modifiers;
        this.modifiers = modifiers;
        showAllEnabled = false;
        updateView();
    }

    private static boolean matchesModifier(Modifier modifier, Modifier m) {
        // Matches modifiers by numeric id rather than by object identity, because the list holds
        // clones.
        return m.getId().compareTo(modifier.getId()) == 0;
    }
}
