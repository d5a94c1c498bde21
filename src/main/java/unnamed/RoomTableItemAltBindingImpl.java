/*
 * Binds one room row: it finds the row's views by slot, keeps a RoomViewData and copies its name
 * into nameText. Setting the data through setVariable or setRoomViewData sets bit 0x1 and requests
 * a rebind, and invalidateAll sets bit 0x2. Later, executeBindings takes and clears the flags
 * under the object lock. If either bit was set, it writes the name. The dirty flags are the only
 * state shared between the setters and the binding pass.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnorio.androidclient.R;

public class RoomTableItemAltBindingImpl extends RoomTableItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 2 to 4 come from these view ids. Slots 0 and 1 are the root and the name view,
        // which mapBindings finds through their layout tags, so there are 5 slots in all.
        sViewsWithIds.put(R.id.table_room_item_separator, 2);
        sViewsWithIds.put(R.id.table_room_item_available, 3);
        sViewsWithIds.put(R.id.table_room_item_seated, 4);
    }
    public RoomTableItemAltBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private RoomTableItemAltBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, not slot order: availableTable
        // is slot 3, rootLayout 0, nameText 1, seatedTable 4 and separator 2. The 0 means no
        // observable fields are tracked.
        super(bindingComponent, root, 0
            , (com.talnorio.androidclient.ui.table.TableInRoomStatusView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (com.talnorio.androidclient.ui.table.TableInRoomStatusView) bindings[4]
            , (android.view.View) bindings[2]
            );
        this.rootLayout.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of OR-ing, so a pending 0x1 bit is replaced by 0x2, which
                // executeBindings treats the same way.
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
        // Only variable id 7 is accepted. Any other id returns false, which tells the caller the
        // value was not applied.
        if (7 == variableId) {
            setRoomViewData((com.talnorio.androidclient.model.table.RoomViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRoomViewData(@Nullable com.talnorio.androidclient.model.table.RoomViewData RoomViewData) {
        this.roomViewData = RoomViewData;
        synchronized(this) {
            // The OR keeps a pending 0x2 from invalidateAll, so the mask is 0x3 until the next
            // pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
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
            // The snapshot and clear happen in one locked step, so a setter that runs during this
            // pass sets the flags again for a later pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String roomViewDataName = null;
        com.talnorio.androidclient.model.table.RoomViewData roomViewData = this.roomViewData;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null roomViewData leaves the name null, and null is still written to the view.
                if (roomViewData != null) {
                    // read roomViewData.name
                    roomViewDataName = roomViewData.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, roomViewDataName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): roomViewData
        flag 1 (0x2L): null
    flag mapping end*/
}
