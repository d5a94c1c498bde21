/*
 * Binds the edit-discount layout. The static table maps view ids to slots of the array that
 * mapBindings fills from the inflated tree. The private constructor casts those slots to their
 * view types and hands them to the abstract binding's constructor, keeping slots 0 and 1, the two
 * LinearLayouts, for itself. Pending work is tracked in one dirty-flag word: invalidateAll sets it
 * and asks for a rebind, executeBindings clears it, and hasPendingBindings reports whether it is
 * non-zero. No view is written from the discount variable during a rebind.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Discount;

public class EditDiscountBindingImpl extends EditDiscountFragmentBinding  {

    /**
     * Null because this layout includes no other binding layouts, so mapBindings has none to
     * resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slot indexes into the bindings array. Every index must
        // stay below the count of 29 passed to mapBindings. Slots 0 and 1 are absent, so those two
        // views are not located through this table.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_discount_type, 2);
        sViewsWithIds.put(R.id.edit_discount_purchase_categories, 3);
        sViewsWithIds.put(R.id.edit_discount_purchase_tags, 4);
        sViewsWithIds.put(R.id.edit_discount_categories, 5);
        sViewsWithIds.put(R.id.edit_discount_tags, 6);
        sViewsWithIds.put(R.id.edit_discount_color, 7);
        sViewsWithIds.put(R.id.edit_discount_item_limit_per_order, 8);
        sViewsWithIds.put(R.id.edit_discount_discount_code, 9);
        sViewsWithIds.put(R.id.edit_discount_apply_to_channel, 10);
        sViewsWithIds.put(R.id.edit_discount_apply_to_bundle_constituents_only, 11);
        sViewsWithIds.put(R.id.edit_discount_admin_approval, 12);
        sViewsWithIds.put(R.id.edit_discount_auto, 13);
        sViewsWithIds.put(R.id.edit_discount_days, 14);
        sViewsWithIds.put(R.id.edit_discount_hours, 15);
        sViewsWithIds.put(R.id.edit_add_discount_header, 16);
        sViewsWithIds.put(R.id.edit_discount_scroll_view, 17);
        sViewsWithIds.put(R.id.edit_discount_name, 18);
        sViewsWithIds.put(R.id.edit_discount_value_layout, 19);
        sViewsWithIds.put(R.id.edit_discount_value_edit_text_wrapper, 20);
        sViewsWithIds.put(R.id.edit_discount_bogo_buy_layout, 21);
        sViewsWithIds.put(R.id.edit_discount_bogo_buy_amount, 22);
        sViewsWithIds.put(R.id.edit_discount_bogo_get_layout, 23);
        sViewsWithIds.put(R.id.edit_discount_bogo_get_type, 24);
        sViewsWithIds.put(R.id.edit_discount_bogo_edit_text_wrapper, 25);
        sViewsWithIds.put(R.id.edit_discount_bogo_allowed_layout, 26);
        sViewsWithIds.put(R.id.edit_discount_bogo_allowed_amount, 27);
        sViewsWithIds.put(R.id.edit_discount_button_delete, 28);
    }
    // views
    private final android.widget.LinearLayout outerLayout;
    private final android.widget.LinearLayout innerLayout;

    public EditDiscountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // A slot count of 29 covers indexes 0 through 28, and 28 is the highest slot in the id
        // table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private EditDiscountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is the slot whose view the base constructor expects in that position. For
        // example, R.id.edit_add_discount_header maps to slot 16, which is cast to NavHeader and
        // passed first. If a slot and its type disagree, this throws ClassCastException. The 0 is
        // the count of observed local fields.
        super(bindingComponent, root, 0
            , (com.talnorio.androidclient.ui.common.NavHeader) bindings[16]
            , (android.view.View) bindings[12]
            , (android.view.View) bindings[11]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[13]
            , (com.talnorio.androidclient.ui.keyboard.NumericEditText) bindings[27]
            , (android.widget.LinearLayout) bindings[26]
            , (com.talnorio.androidclient.ui.keyboard.NumericEditText) bindings[22]
            , (android.widget.LinearLayout) bindings[21]
            , (com.talnorio.androidclient.ui.keyboard.CurrencyPercentWrapper) bindings[25]
            , (android.widget.LinearLayout) bindings[23]
            , (com.talnorio.androidclient.ui.common.DropDownText) bindings[24]
            , (androidx.appcompat.widget.AppCompatButton) bindings[28]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[15]
            , (android.view.View) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[18]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (android.widget.ScrollView) bindings[17]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[2]
            , (com.talnorio.androidclient.ui.keyboard.VariableCurrencyPercentWrapper) bindings[20]
            , (com.google.android.material.textfield.TextInputLayout) bindings[19]
            );
        // Slots 0 and 1 are kept here rather than in the base class, and each tag is reset to null
        // once its view is held in a field.
        this.outerLayout = (android.widget.LinearLayout) bindings[0];
        this.outerLayout.setTag(null);
        this.innerLayout = (android.widget.LinearLayout) bindings[1];
        this.innerLayout.setTag(null);
        // Stores this binding as the root view's tag so the binding can be looked up from the root
        // later.
        setRootTag(root);
        // Marks the binding dirty so the first scheduled rebind runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit, and it replaces any earlier value rather than
                // being OR-ed in.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings instead of running it on this call.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        // Only variable id 2 is accepted, and any other id returns false to tell the caller this
        // layout has no such variable. A value of another type throws ClassCastException at the
        // cast.
        if (2 == variableId) {
            setDiscount((Discount) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only assigns the inherited field.
     */
    public void setDiscount(Discount Discount) {
        this.discount = Discount;
    }

    @Override
    public void executeBindings() {
        // A rebind writes no views, so it just clears the flags, and hasPendingBindings then
        // returns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
