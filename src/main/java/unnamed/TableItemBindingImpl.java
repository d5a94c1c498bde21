/*
 * Binds a table list item by copying the TableData name into a text view. Both views are found by
 * their layout tags, since no id table is used, and are kept in private fields. setTableData sets
 * bit 0x1 and invalidateAll sets bit 0x2 in a lock-guarded dirty mask, and each requests a rebind.
 * executeBindings takes and clears the mask and writes the name when either bit was set.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class TableItemBindingImpl extends TableItemBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // With a null id table, mapBindings finds the two views only through their tags.
        sViewsWithIds = null;
    }
    private final android.widget.FrameLayout rootLayout;
    private final androidx.appcompat.widget.AppCompatTextView nameText;

    public TableItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Uses two slots: 0 is the FrameLayout root and 1 is the name text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private TableItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText = (androidx.appcompat.widget.AppCompatTextView) bindings[1];
        this.nameText.setTag(null);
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
        // Only variable id 8 is applied; any other id returns false.
        if (8 == variableId) {
            setTableData((com.talnorio.androidclient.model.table.TableData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTableData(@Nullable com.talnorio.androidclient.model.table.TableData TableData) {
        this.mTableData = TableData;
        synchronized(this) {
            // The OR keeps a pending 0x2, so after construction plus this call the mask is 0x3.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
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
            // Clearing inside the lock lets a concurrent setter mark the mask again for a later
            // pass.
            mDirtyFlags = 0;
        }
        java.lang.String tableDataName = null;
        com.talnorio.androidclient.model.table.TableData tableData = mTableData;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null tableData gives a null name, which is still written, so earlier text is
                // replaced.
                if (tableData != null) {
                    // read tableData.name
                    tableDataName = tableData.getName();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, tableDataName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): tableData
        flag 1 (0x2L): null
    flag mapping end*/
}
