/*
 * Binds the product edit dialog. mapBindings fills 38 slots from the inflated view tree, and the
 * constructor passes slots 2 to 37 to the base class while keeping the outer LinearLayout and the
 * content ConstraintLayout. Setting a product sets dirty bit 0x1 and requests a rebind, and
 * invalidateAll sets bit 0x2. executeBindings takes and clears the flags under the lock. If either
 * bit was set, it reads the product's name, alias, part number, SKU, description and inventory,
 * and writes them into five text inputs and the inventory switch. All dirty state lives in one
 * long guarded by this object's monitor.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Product;

public class EditProductDialogContainerBindingImpl extends EditProductDialogContainerBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings resolves none.
        sIncludes = null;
        // Only slots 8 to 37 are found by view id. Slots 0 to 7, the two layouts and the six views
        // written in executeBindings, are absent from this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_product_quantity_stepper, 8);
        sViewsWithIds.put(R.id.edit_product_dialog_header, 9);
        sViewsWithIds.put(R.id.edit_product_edit_color_bg, 10);
        sViewsWithIds.put(R.id.edit_product_edit_color_text, 11);
        sViewsWithIds.put(R.id.edit_product_type, 12);
        sViewsWithIds.put(R.id.edit_product_category, 13);
        sViewsWithIds.put(R.id.edit_product_name_container, 14);
        sViewsWithIds.put(R.id.edit_product_short_name_container, 15);
        sViewsWithIds.put(R.id.edit_product_description_container, 16);
        sViewsWithIds.put(R.id.edit_product_cost_container, 17);
        sViewsWithIds.put(R.id.edit_product_cost, 18);
        sViewsWithIds.put(R.id.edit_product_price_container, 19);
        sViewsWithIds.put(R.id.edit_product_price, 20);
        sViewsWithIds.put(R.id.edit_product_item_number_container, 21);
        sViewsWithIds.put(R.id.edit_product_barcode_container, 22);
        sViewsWithIds.put(R.id.edit_product_barcode_button, 23);
        sViewsWithIds.put(R.id.edit_product_service_layout, 24);
        sViewsWithIds.put(R.id.edit_product_text_service_type, 25);
        sViewsWithIds.put(R.id.edit_product_dropdown_service_type, 26);
        sViewsWithIds.put(R.id.edit_product_text_service_times, 27);
        sViewsWithIds.put(R.id.edit_product_text_service_times_info, 28);
        sViewsWithIds.put(R.id.edit_product_dropdown_service_times_hour, 29);
        sViewsWithIds.put(R.id.edit_product_dropdown_service_times_minutes, 30);
        sViewsWithIds.put(R.id.edit_product_text_padding_times, 31);
        sViewsWithIds.put(R.id.edit_product_text_padding_times_info, 32);
        sViewsWithIds.put(R.id.edit_product_dropdown_padding_time_before, 33);
        sViewsWithIds.put(R.id.edit_product_dropdown_padding_time_after, 34);
        sViewsWithIds.put(R.id.edit_product_sub_options, 35);
        sViewsWithIds.put(R.id.edit_product_button_delete, 36);
        sViewsWithIds.put(R.id.guideline_edit_product_units_vertical, 37);
    }
    // views
    private final android.widget.LinearLayout outerLayout;
    private final androidx.constraintlayout.widget.ConstraintLayout contentLayout;

    public EditProductDialogContainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // A count of 38 gives slots 0 through 37, and 37 is the highest slot in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 38, sIncludes, sViewsWithIds));
    }
    private EditProductDialogContainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are cast in the base constructor's order. For example, the first argument,
        // barcodeButton, is slot 23 from R.id.edit_product_barcode_button, while partNoInput is
        // slot 6, which is not in the id table.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[23]
            , (com.google.android.material.textfield.TextInputLayout) bindings[22]
            , (com.google.android.material.textfield.TextInputEditText) bindings[6]
            , (android.widget.Button) bindings[36]
            , (com.talnorio.androidclient.ui.common.DropDownText) bindings[13]
            , (com.talnorio.androidclient.ui.keyboard.VariableCurrencyEditText) bindings[18]
            , (com.google.android.material.textfield.TextInputLayout) bindings[17]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[16]
            , (com.talnorio.androidclient.ui.common.NavHeader) bindings[9]
            , (com.talnorio.androidclient.ui.common.DropDownText) bindings[34]
            , (com.talnorio.androidclient.ui.common.DropDownText) bindings[33]
            , (com.talnorio.androidclient.ui.common.DropDownText) bindings[29]
            , (com.talnorio.androidclient.ui.common.DropDownText) bindings[30]
            , (com.talnorio.androidclient.ui.common.DropDownText) bindings[26]
            , (android.view.View) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[21]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[14]
            , (com.talnorio.androidclient.ui.keyboard.VariableCurrencyEditText) bindings[20]
            , (com.google.android.material.textfield.TextInputLayout) bindings[19]
            , (android.view.View) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (com.google.android.material.textfield.TextInputEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[35]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[25]
            , (android.widget.Switch) bindings[7]
            , (com.talnorio.androidclient.ui.common.DropDownText) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[37]
            );
        // Slots 2 to 7 are the views written in executeBindings, and their tags are reset to null
        // once each view is held in a field.
        this.partNoInput.setTag(null);
        this.descriptionInput.setTag(null);
        this.skuInput.setTag(null);
        this.nameInput.setTag(null);
        this.aliasInput.setTag(null);
        this.trackInventorySwitch.setTag(null);
        this.outerLayout = (android.widget.LinearLayout) bindings[0];
        this.outerLayout.setTag(null);
        this.contentLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[1];
        this.contentLayout.setTag(null);
        // Registers this binding as the root view's tag.
        setRootTag(root);
        // Marks everything dirty so the first rebind copies the current product, if any, into the
        // views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x2 instead of OR-ing it in. A pending 0x1 is dropped,
                // but 0x2 alone still passes the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any dirty bit is set, that is from invalidateAll or setProduct until
        // executeBindings runs.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 6 is the only variable this layout takes, and other ids return false. setProduct
        // passes the same id to notifyPropertyChanged.
        if (6 == variableId) {
            setProduct((Product) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProduct(Product Product) {
        this.product = Product;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        // Flags are copied and zeroed in one synchronized step. A setProduct that arrives during
        // the rebind sets a fresh bit and requests another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Integer productInventory = null;
        java.lang.String productDescription = null;
        // The product reference is read once, so every getter below runs against the same object.
        com.talnorio.androidclient.model.menu.Product product = this.product;
        java.lang.String productName = null;
        java.lang.String productAliasName = null;
        boolean productInventoryGreaterThan0= false;
        java.lang.String productPartNo = null;
        java.lang.String productSkuNumber = null;

        // The 0x3 mask covers both the product bit 0x1 and the invalidate-all bit 0x2. For
        // example, after setProduct the flags are 0x1, and 0x1 & 0x3 = 1, so the values are read.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null product every string and the inventory stay null. safeUnbox turns a
                // null inventory into 0, so the switch is checked only for inventory above 0. An
                // inventory of 5 gives true, while 0, a negative value or null give false.
                if (product != null) {
                    // read product.name
                    productName = product.getName();
                    // read product.inventory
                    productInventory = product.getInventory();
                    // read product.aliasName
                    productAliasName = product.getAliasName();
                    // read product.partNo
                    productPartNo = product.getPartNo();
                    // read product.skuNumber
                    productSkuNumber = product.getSkuNumber();
                    // read product.productDescription
                    productDescription = product.getProductDescription();
                }


                // read product.inventory > 0
                productInventoryGreaterThan0 = (androidx.databinding.ViewDataBinding.safeUnbox(productInventory)) > (0);
        }
        // The same mask gates the writes, so views are set only right after the values were read
        // above.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.partNoInput, productPartNo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.descriptionInput, productDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.skuInput, productSkuNumber);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameInput, productName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.aliasInput, productAliasName);
            // The switch shows only whether inventory is positive, not the count itself.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.trackInventorySwitch, productInventoryGreaterThan0);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields were registered with the base class, so there is no observed field to
        // handle and no change is reported.
        return false;
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
