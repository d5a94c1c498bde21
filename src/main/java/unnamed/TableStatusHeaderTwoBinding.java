/*
 * Finds the four header text views and the LinearLayout root of a room status header, and hands
 * the text views to the RoomTableStatusHeaderTwoBinding base. It keeps a lock-guarded dirty mask
 * that invalidateAll sets to 0x2 and executeBindings clears. executeBindings writes nothing to the
 * views, and setHeader only stores the value.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnorio.androidclient.R;

public class TableStatusHeaderTwoBinding extends RoomTableStatusHeaderTwoBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids fill slots 1 to 4; slot 0 is the root, found by its layout tag.
        sViewsWithIds.put(R.id.room_fragment_header_two_name, 1);
        sViewsWithIds.put(R.id.room_fragment_header_two_time_seated, 2);
        sViewsWithIds.put(R.id.room_fragment_header_two_host, 3);
        sViewsWithIds.put(R.id.room_fragment_header_two_num_guests, 4);
    }
    private final android.widget.LinearLayout rootLayout;

    public TableStatusHeaderTwoBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TableStatusHeaderTwoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes slots 3, 1, 4 and 2, which by their ids are the host, name, number of guests and
        // time seated views, in the base constructor's parameter order.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Variable id 4 is the only one handled; any other id returns false.
        if (4 == variableId) {
            setHeader((com.talnorio.androidclient.model.table.RoomTableStatusHeaderTwo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHeader(@Nullable com.talnorio.androidclient.model.table.RoomTableStatusHeaderTwo Header) {
        // No dirty bit is set and no rebind is requested, so storing a header does not change what
        // the views show.
        this.headerTwo = Header;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Only resets the mask, which makes hasPendingBindings return false after a pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
