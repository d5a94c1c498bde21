/*
 * Fills the table edit dialog from a TableData: the name goes into nameEdit, and the title depends
 * on whether the table has an id. All thirteen view slots are resolved once at construction, three
 * by layout tag and ten by the id table. setTableData and invalidateAll set bits in a lock-guarded
 * dirty mask and request a rebind. executeBindings takes and clears that mask, then writes both
 * views if bit 0x1 or 0x2 was set.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.table.TableData;

public class TableEditDialogBindingImpl extends TableEditDialogBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Ids fill slots 3 to 12. Slot 0 is the root, slot 1 is titleText and slot 2 is nameEdit,
        // and these are found by their layout tags.
        sViewsWithIds.put(R.id.fragment_edit_table_size, 3);
        sViewsWithIds.put(R.id.fragment_edit_table_stepper_layout, 4);
        sViewsWithIds.put(R.id.fragment_edit_table_toolbar, 5);
        sViewsWithIds.put(R.id.fragment_edit_table_cancel, 6);
        sViewsWithIds.put(R.id.fragment_edit_table_save, 7);
        sViewsWithIds.put(R.id.fragment_edit_table_name_layout, 8);
        sViewsWithIds.put(R.id.fragment_edit_table_type_text, 9);
        sViewsWithIds.put(R.id.fragment_edit_table_type, 10);
        sViewsWithIds.put(R.id.fragment_edit_table_status_switch, 11);
        sViewsWithIds.put(R.id.fragment_edit_table_delete, 12);
    }

    /**
     * The root is kept in a private field because the base class exposes no field for it.
     */
    private final ConstraintLayout rootLayout;
    private long mDirtyFlags = -1L;

    public TableEditDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private TableEditDialogBindingImpl(@Nullable DataBindingComponent bindingComponent
        , @NonNull View root
        , @NonNull Object[] values) {
        // Each cast follows the base constructor's parameter order, not the slot order:
        // cancelButton is slot 6, deleteButton 12, nameEdit 2, and so on down the list.
        super(bindingComponent, root, 0
            , (AppCompatButton) values[6]
            , (AppCompatButton) values[12]
            , (TextInputEditText) values[2]
            , (TextInputLayout) values[8]
            , (AppCompatButton) values[7]
            , (View) values[3]
            , (SwitchCompat) values[11]
            , (View) values[4]
            , (AppCompatTextView) values[1]
            , (Toolbar) values[5]
            , (AppCompatCheckBox) values[10]
            , (AppCompatTextView) values[9]
        );
        this.nameEdit.setTag(null);
        this.titleText.setTag(null);
        this.rootLayout = (ConstraintLayout) values[0];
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Accepts only variable id 8, the same property id that setTableData notifies.
        if (8 == variableId) {
            setTableData((TableData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTableData(@Nullable TableData TableData) {
        this.mTableData = TableData;
        synchronized(this) {
            // The OR keeps a pending 0x2, so one pass handles both causes.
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
            mDirtyFlags = 0;
        }
        boolean newTableVar = false;
        String tableDataname = null;
        java.lang.String titleTextMTitle = null;
        com.talnorio.androidclient.model.table.TableData tableData = mTableData;

        if ((dirtyFlags & 0x3L) != 0) {

                // This stays null when tableData is null, so a missing table counts as new.
                Object tableDataid = null;
                if (tableData != null) {
                    // read TableData.name
                    tableDataname = tableData.getName();
                    // read TableData.id
                    tableDataid = tableData.getId();
                }
                // read TableData.id == null
                newTableVar = (tableDataid) == (null);
            if((dirtyFlags & 0x3L) != 0) {
                if(newTableVar) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }


                // read if(TableData.id == null) { R.string.edit_tables_dialog_title_new }      else { R.string.edit_tables_dialog_title_edit }
                titleTextMTitle = ((newTableVar) ? (titleText.getResources().getString(R.string.edit_tables_dialog_title_new)) : (titleText.getResources().getString(R.string.edit_tables_dialog_title_edit)));
        }
        // Example: a TableData with a non-null id writes its name and the edit title. A TableData
        // with a null id writes its name and the new title. A null tableData writes a null name
        // and the new title.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameEdit, tableDataname);
            // Both title strings come from titleText's own resources, so they follow that view's
            // context.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTextMTitle);
        }
    }
    /* flag mapping
        flag 0 (0x1L): TableData
        flag 1 (0x2L): null
        flag 2 (0x4L): TableData.id != null
        flag 3 (0x8L): TableData.id == null
    flag mapping end*/
}
