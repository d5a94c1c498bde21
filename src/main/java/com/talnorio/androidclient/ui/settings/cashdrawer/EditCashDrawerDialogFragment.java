/*
 * Edits one cash drawer's name in a dialog and sends the change to the server through
 * CashDrawerApi. A null cash drawer at onCreate means a new drawer, which is sent as an add and
 * hides the delete button; otherwise Save sends an edit. Delete and cancel-with-changes open
 * AlertDialogs, and their answers come back through the ConfirmationListener methods.
 * hasNameChanged, set by the text watcher, decides whether cancel needs confirmation.
 */
package com.talnorio.androidclient.ui.settings.cashdrawer;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.CashDrawerInfo;
import com.talnorio.androidclient.ui.common.NavHeader;

import unnamed.AlertDialogs;
import unnamed.BaseDialogFragment3;
import unnamed.BaseResponse;
import unnamed.CashDrawerApi;
import unnamed.AddCategoryResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates, renames or deletes one cash drawer. The callbacks call the save listener without a null
 * check, so setSaveListener must be called before any save or delete.
 */
public class EditCashDrawerDialogFragment
        extends BaseDialogFragment3
        implements AlertDialogs.ConfirmationListener
{
    @BindView(R.id.edit_cash_drawer_dialog_header)  NavHeader navHeader;

    @BindView(R.id.edit_cash_drawer_name_edit_text) EditText editTextName;
    @BindView(R.id.edit_cash_drawer_delete_button)  Button btnDelete;

    /**
     * Must be set before onCreate to edit an existing drawer; from onCreate on it is never null.
     */
    private CashDrawerInfo cashDrawerInfo;

    /**
     * Decided once in onCreate and chooses add or edit, the title and whether delete is shown.
     */
    private boolean isNewDrawer;
    private boolean hasNameChanged;

    // Lifecycle Methods. . .
    public void setCashDrawerInfo(final CashDrawerInfo cashDrawerInfo) {
        this.cashDrawerInfo = cashDrawerInfo;
    }

    /**
     * Stores the listener that is notified after the server answers a save or delete. It is kept as
     * the target fragment, so this retained dialog reaches the listener's new instance after a
     * rotation.
     */
    public void setSaveListener(final CashDrawerSaveListener saveListener) {
        setTargetFragment((Fragment) saveListener, 0);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (cashDrawerInfo==null) {
            // The new drawer has no id until createCallback stores the one the server returns.
            this.cashDrawerInfo = new CashDrawerInfo();
            this.isNewDrawer = true;
        } else
            this.isNewDrawer = false;
    }

    @Override public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.edit_cash_drawer_dialog, viewGroup, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cancel and Save live in the header rather than in the layout's own buttons.
        navHeader.addLeftCancelButton(this::onNavLeftClicked);
        navHeader.addRightSaveButton(this::onNavRightClicked);

        updateView();
        // updateView's setText fires the text watcher, so the flag is reset afterwards; otherwise
        // cancel would always ask about unsaved changes.
        hasNameChanged = false;
    }
    /**
     * After any HTTP response the dialog is dismissed, even after showing an alert for a rejected
     * add; on a network failure it stays open so the user can retry.
     */
    private final Callback<AddCategoryResponse> createCallback = new Callback<AddCategoryResponse>() {
        @Override public void onResponse(Call<AddCategoryResponse> call, Response<AddCategoryResponse> response)
        {
            if (response.isSuccessful()) {
                final AddCategoryResponse cdr = response.body();
                if (cdr.isResponseOK()) {
                    // The server-assigned id is stored before notifying, so the listener sees the
                    // saved drawer with its id.
                    cashDrawerInfo.setId(cdr.getId());
                    ((CashDrawerSaveListener) getTargetFragment()).onCashDrawerSaved();
                }
                else
                    cdr.showAlert();
            }
            dismiss();
        }
        @Override public void onFailure(Call<AddCategoryResponse> call, Throwable t) {
            showMessage(t.getLocalizedMessage());
        }
    };
    /**
     * Unlike createCallback, the dialog is dismissed only when the server accepts the edit, so a
     * rejected edit or failed HTTP status leaves it open.
     */
    private final Callback<BaseResponse> updateCallback = new Callback<BaseResponse>() {
        @Override public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response)
        {
            if (response.isSuccessful()) {
                BaseResponse cdr = response.body();
                if (cdr.isResponseOK()) {
                    ((CashDrawerSaveListener) getTargetFragment()).onCashDrawerSaved();
                    dismiss();
                } else
                    cdr.showAlert();
            }
        }
        @Override public void onFailure(Call<BaseResponse> call, Throwable t) {
            showMessage(t.getLocalizedMessage());
        }
    };
    /**
     * Any response, whatever its status or body, notifies the listener and dismisses the dialog;
     * only a network failure keeps it open.
     */
    private final Callback<BaseResponse> deleteCallback = new Callback<BaseResponse>() {
        @Override public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            ((CashDrawerSaveListener) getTargetFragment()).onCashDrawerSaved();
            dismiss();
        }
        @Override public void onFailure(Call<BaseResponse> call, Throwable t) {
            showMessage(t.getLocalizedMessage());
        }
    };

    // Event Handlers. . .
    private void onNavLeftClicked(View navHeader) {
        tappedCancel();
    }

    private void onNavRightClicked(View navHeader) {
        onSaveClicked();
    }

    private void updateView() {
        if (isNewDrawer) {
            navHeader.setCenterTitleText(getString(R.string.NewCashDrawer));
            // A new drawer always starts with an empty name field.
            editTextName.setText("");
            btnDelete.setVisibility(View.INVISIBLE);
        } else {
            // The current name is used both as the title and as the editable value.
            navHeader.setCenterTitleText(cashDrawerInfo.getName());
            editTextName.setText(cashDrawerInfo.getName());
            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    private void saveCashDrawer() {
        // Update drawer name
        final String userName = editTextName.getText().toString();
        // An empty name sends nothing and leaves the dialog open with no message; a name of only
        // spaces is still sent.
        if (userName.length()>0) {
            // The name is written into the held object before the request, so it keeps the new
            // name even if the server rejects it.
            cashDrawerInfo.setName(userName);

            if (isNewDrawer) {
                CashDrawerApi.addCashDrawer(cashDrawerInfo, createCallback);
            } else {
                CashDrawerApi.editCashDrawer(cashDrawerInfo, updateCallback);
            }
        }
    }

    @OnClick(R.id.edit_cash_drawer_delete_button) void tappedDelete() {
        // Only asks for confirmation; the actual delete starts in onDeleteRequested.
        AlertDialogs.showDefaultDeleteDialog(this);
    }

    private void deleteCashDrawer() {
        CashDrawerApi.deleteCashDrawer(cashDrawerInfo, deleteCallback);
    }

    private void tappedCancel() {
        // With an edited name the user must choose between saving and discarding; otherwise the
        // dialog simply closes.
        if (hasNameChanged) {
            AlertDialogs.showUnsavedChangesDialog(this);
        } else
            dismiss();
    }

    private void onSaveClicked() {
        saveCashDrawer();
    }

    @SuppressWarnings("unused")
    @OnTextChanged(value = R.id.edit_cash_drawer_name_edit_text)
    void afterEditTextInput(Editable editable) {
        // Set by any change to the field's text, including clearing it or typing the same name
        // back.
        hasNameChanged = true;
    }

    // AlertDialog ConfirmationListener Delegate Methods. . .
    @Override
    public void onSaveRequested() {
        // Save chosen in the unsaved-changes dialog follows the same path as the header's Save
        // button.
        saveCashDrawer();
    }

    @Override
    public void onDeleteRequested() {
        deleteCashDrawer();
    }

    @Override
    public void onCancelRequested() {
    }

    @Override
    public void onDiscardRequested() {
        // Discarding closes the dialog without sending anything.
        dismiss();
    }

    @Override
    public void onDeleteCancelRequested() {
    }

    /**
     * Implemented by the fragment that lists cash drawers, so it can refresh after an add, edit or
     * delete.
     */
    public interface CashDrawerSaveListener {
        void onCashDrawerSaved();
    }
}
