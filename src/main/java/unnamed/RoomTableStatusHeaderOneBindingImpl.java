/*
 * Binds the room table status header layout. mapBindings fills two slots: the text view goes to
 * the base class and the root LinearLayout is kept here. Dirty flags are set by invalidateAll and
 * cleared by executeBindings, which writes no view, so setting the header changes nothing on
 * screen.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.table.RoomTableStatusHeaderOne;

public class RoomTableStatusHeaderOneBindingImpl extends RoomTableStatusHeaderOneBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The text view is found by id into slot 1, and slot 0, the root layout, is not in this
        // table.
        sViewsWithIds.put(R.id.room_fragment_header_one_textview, 1);
    }
    // views
    private final android.widget.LinearLayout outerLayout;

    public RoomTableStatusHeaderOneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // A count of 2 covers slots 0 and 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private RoomTableStatusHeaderOneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        this.outerLayout = (android.widget.LinearLayout) bindings[0];
        this.outerLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so a first rebind is scheduled.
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 4 is accepted, and other ids return false. A value of the wrong type throws
        // ClassCastException.
        if (4 == variableId) {
            setHeaderOne((RoomTableStatusHeaderOne) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Only assigns the inherited field.
     */
    public void setHeaderOne(RoomTableStatusHeaderOne HeaderOne) {
        this.headerOne = HeaderOne;
    }

    @Override
    public void executeBindings() {
        // Clearing the flags is the whole rebind, after which hasPendingBindings returns false.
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
