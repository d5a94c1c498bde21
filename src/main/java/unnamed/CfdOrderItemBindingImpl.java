/*
 * Concrete binding for cfd_order_item that shows an OrderItem's formatted price, formatted
 * quantity and name. setOrderItem or invalidateAll marks dirty bits under the object lock and
 * requests a rebind. executeBindings then takes and clears the bits, reads the item, runs the two
 * formatters and writes the three texts. The name view has no public field and is reached only
 * through mboundView2.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.model.order.OrderItem;

public class CfdOrderItemBindingImpl extends CfdOrderItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView2;

    public CfdOrderItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 4 views: the root plus the three text views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * Index 1 is the quantity view, 2 the name view and 3 the price view. The casts throw
     * ClassCastException if the layout changes those view types.
     */
    private CfdOrderItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        this.priceText.setTag(null);
        this.quantityText.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 alone marks a full rebind. It replaces any pending bits, which the 0x3
                // mask in executeBindings covers anyway.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5: orderItem
        if (5 == variableId) {
            setOrderItem((OrderItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * This setter is not declared on the base class, so callers holding a CfdOrderItemBinding
     * reach it through setVariable(5, item) or a cast.
     */
    public void setOrderItem(@Nullable OrderItem OrderItem) {
        this.orderItem = OrderItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the flags in one locked step means a concurrent setter queues a
            // fresh pass rather than being lost.
            mDirtyFlags = 0;
        }
        java.lang.String orderItemName = null;
        java.math.BigDecimal orderItemQuantity = null;
        java.math.BigDecimal orderItemPriceCalculated = null;
        java.lang.String priceTextLabel = null;
        OrderItem orderItem = this.orderItem;
        java.lang.String quantityTextQuantityFormatted2 = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // When the item is null, the three fields stay null and both formatters are still
                // called with null. Their null handling then decides what the price and quantity
                // views show.
                if (orderItem != null) {
                    // read orderItem.name
                    orderItemName = orderItem.getName();
                    // read orderItem.priceCalculated
                    orderItemPriceCalculated = orderItem.getPriceCalculated();
                    // read orderItem.quantity
                    orderItemQuantity = orderItem.getQuantity();
                }


                // read CurrencyFormatter.formatCurrency(orderItem.priceCalculated)
                priceTextLabel = CurrencyFormatter.formatCurrency(orderItemPriceCalculated);
                // read EmailValidator.formatQuantity(orderItem.quantity, 2)
                quantityTextQuantityFormatted2 = EmailValidator.formatQuantity(orderItemQuantity, 2);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.priceText, priceTextLabel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.quantityText, quantityTextQuantityFormatted2);
            // TextViewBindingAdapter.setText leaves the view untouched when the new text equals
            // the current one, so repeated rebinds with the same values do not relayout.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, orderItemName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): orderItem
        flag 1 (0x2L): null
    flag mapping end*/
}
