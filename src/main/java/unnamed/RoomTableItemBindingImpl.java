/*
 * Binds a room row to a RoomViewData by copying its name into nameText; the other row views are
 * only found and exposed. A 64-bit dirty mask, guarded by the object lock, links the writers to
 * the binding pass. setRoomViewData sets bit 0x1 and invalidateAll sets bit 0x2. executeBindings
 * takes and clears the mask before acting on either bit.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.table.RoomViewData;
import com.talnorio.androidclient.ui.table.TableInRoomStatusView;

public class RoomTableItemBindingImpl extends RoomTableItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.table_room_item_separator, 2);
        sViewsWithIds.put(R.id.table_room_item_available, 3);
        sViewsWithIds.put(R.id.table_room_item_seated, 4);
    }

    /**
     * Starts with every bit set, so the binding reads as pending until the constructor's
     * invalidateAll narrows the mask to 0x2.
     */
    private long mDirtyFlags = -1L;

    public RoomTableItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses five slots: the root and nameText are found by tag, and the three ids above fill
        // slots 2 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private RoomTableItemBindingImpl(@Nullable DataBindingComponent bindingComponent
        , @NonNull View root
        , @NonNull Object[] values) {
        super(bindingComponent, root, 0
            , (TableInRoomStatusView) values[3]
            , (ConstraintLayout) values[0]
            , (AppCompatTextView) values[1]
            , (TableInRoomStatusView) values[4]
            , (View) values[2]
        );
        this.rootLayout.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        // Queues the first bind, so nameText is written even if no data is ever set.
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (7 == variableId) {
            setRoomViewData((RoomViewData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setRoomViewData(@Nullable RoomViewData RoomViewData) {
        this.roomViewData = RoomViewData;
        synchronized(this) {
            // The OR keeps a pending 0x2, so the mask is 0x3 until the next pass.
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
            // Swapping under the lock means a setter that races with this pass marks the flags
            // again for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String roomViewDataName = null;
        RoomViewData roomViewData = this.roomViewData;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null roomViewData leaves the name null, and that null is still passed to the
                // text view.
                if (roomViewData != null) {
                    // read roomViewData.name
                    roomViewDataName = roomViewData.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: on a fresh binding, after setRoomViewData the snapshot is 0x3. Since 0x3 &
            // 0x3 is nonzero, the name is written. A snapshot of 0 writes nothing.
            TextViewBindingAdapter.setText(this.nameText, roomViewDataName);
        }
    }
    /* flag mapping
        flag 0 (0x1L): roomViewData
        flag 1 (0x2L): null
    flag mapping end*/
}
