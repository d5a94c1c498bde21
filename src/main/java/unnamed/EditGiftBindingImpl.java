/*
 * Binds the edit-gift layout. mapBindings fills nine slots from the inflated tree, seven of which
 * are passed to the base class while the two outer LinearLayouts are kept here. One dirty-flag
 * word tracks pending work: invalidateAll sets it and requests a rebind, while executeBindings
 * only clears it and sets no view from the gift.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.GiftCard;

public class EditGiftBindingImpl extends EditGiftBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Id-to-slot table for mapBindings. Slots 0 and 1 are not listed, and the highest slot, 8,
        // fits the count of 9 passed below.
        sViewsWithIds.put(R.id.edit_gift_category, 2);
        sViewsWithIds.put(R.id.edit_gift_color, 3);
        sViewsWithIds.put(R.id.edit_gift_nav_header, 4);
        sViewsWithIds.put(R.id.edit_gift_name, 5);
        sViewsWithIds.put(R.id.edit_gift_value_layout, 6);
        sViewsWithIds.put(R.id.edit_gift_value, 7);
        sViewsWithIds.put(R.id.edit_gift_button_delete, 8);
    }
    // views
    private final android.widget.LinearLayout outerLayout;
    private final android.widget.LinearLayout innerLayout;

    public EditGiftBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private EditGiftBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. The delete button at slot
        // 8 comes first, and the name input at slot 5 comes fourth.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.view.View) bindings[2]
            , (android.view.View) bindings[3]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (com.talnorio.androidclient.ui.common.NavHeader) bindings[4]
            , (com.talnorio.androidclient.ui.keyboard.VariableCurrencyEditText) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            );
        this.outerLayout = (android.widget.LinearLayout) bindings[0];
        this.outerLayout.setTag(null);
        this.innerLayout = (android.widget.LinearLayout) bindings[1];
        this.innerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the word with the invalidate-all bit, then schedules a rebind.
                mDirtyFlags = 0x2L;
        }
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
        // Variable id 3 is the only one accepted, and other ids return false. A non-GiftCard value
        // throws ClassCastException.
        if (3 == variableId) {
            setGift((GiftCard) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setGift(GiftCard Gift) {
        this.gift = Gift;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clears pending work without touching any view, so hasPendingBindings returns false
            // afterwards.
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
