/*
 * Declares the table edit dialog binding: twelve view references for its toolbar, title, name
 * field, type, status, size and stepper views and its three buttons, plus the bindable mTableData.
 * Subclasses fill these references from the inflated table_fragment_edit_dialog layout and
 * implement setTableData. The static inflate methods create the binding detached from any parent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.table.TableData;

public abstract class TableEditDialogBinding extends ViewDataBinding {
    @NonNull
    public final AppCompatButton cancelButton;
    @NonNull
    public final AppCompatButton deleteButton;
    @NonNull
    public final TextInputEditText nameEdit;
    @NonNull
    public final TextInputLayout nameLayout;
    @NonNull
    public final AppCompatButton saveButton;
    /**
     * Holds the table being edited. The concrete binding reads its name and id to fill nameEdit
     * and choose the title.
     */
    @Bindable
    protected TableData mTableData;

    @NonNull
    public final View sizeView;
    @NonNull
    public final SwitchCompat statusSwitch;
    @NonNull
    public final View stepperLayout;
    @NonNull
    public final AppCompatTextView titleText;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final AppCompatCheckBox typeCheckBox;
    @NonNull
    public final AppCompatTextView typeText;

    protected TableEditDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatButton cancelButton
        , AppCompatButton deleteButton
        , TextInputEditText nameEdit
        , TextInputLayout nameLayout
        , AppCompatButton saveButton
        , View sizeView
        , SwitchCompat statusSwitch
        , View stepperLayout
        , AppCompatTextView titleText
        , Toolbar toolbar
        , AppCompatCheckBox typeCheckBox
        , AppCompatTextView typeText) {
        // The local field count passed up sets the size of the library's observable-field
        // tracking; the concrete binding passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.deleteButton = deleteButton;
        this.nameEdit = nameEdit;
        this.nameLayout = nameLayout;
        this.saveButton = saveButton;
        this.sizeView = sizeView;
        this.statusSwitch = statusSwitch;
        this.stepperLayout = stepperLayout;
        this.titleText = titleText;
        this.toolbar = toolbar;
        this.typeCheckBox = typeCheckBox;
        this.typeText = typeText;

    }

    /**
     * The implementation shown stores the value, marks it dirty and requests a rebind.
     */
    public abstract void setTableData( TableData tableData);

    @NonNull
    public static TableEditDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static TableEditDialogBinding inflate(@NonNull LayoutInflater inflater,  Object component) {
        // Inflates with a null parent and attach set to false, so the caller decides where the
        // dialog's root goes.
        return androidx.databinding.ViewDataBinding.<TableEditDialogBinding>inflateInternal(inflater, R.layout.table_fragment_edit_dialog, null, false, component);
    }
}
