/*
 * Deletes the selected items of a batch edit after a confirmation dialog. Deletion is refused when
 * the remaining total would fall below the paid amount. When any item needs voiding, a void dialog
 * is shown, and its outcome decides whether the order is committed with or without recalculation.
 * The listener, which is the grandparent fragment, is told the pending action and the void mode
 * before each commit.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.order.OrderFragment;

public class DeleteItemsDialogFragment extends BatchSendFragment {

    /**
     * Must be implemented by the fragment two levels up, the parent's parent; onAttach casts to
     * it.
     */
    public interface DeleteItemsListener {
        void setOrderAction(OrderFragment.PendingAction action);
        void onOrderChanged();
        void setVoidMode(boolean enabled);
    }

    private DeleteItemsListener callback;

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        Fragment f = getParentFragment();
        try {
            // A grandparent that does not implement the interface turns into a ClassCastException
            // naming DeleteItemsListener.
            callback = (DeleteItemsListener) f.getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement " + DeleteItemsListener.class.getSimpleName());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navHeader.setCenterTitleText(getString(R.string.Delete));
        onSelectionChanged();
    }

    @Override
    public void confirmEdit() {

        String title = getString(R.string.ConfirmDeleteTitle);
        String message;
        // The plural message is used for two or more items, the singular one for a single item.
        if(getBatchEditViewModel().getOrderDetails().getSelectedOrderItems().size()>1) {
            message = getString(R.string.ConfirmDeleteOrderItemsMessage);
        } else {
            message = getString(R.string.ConfirmDeleteMessage);
        }

        DialogButton ok = new DialogButton(getString(R.string.Delete), (dialog, which) -> onConfirmDelete(dialog, which));
        DialogButton cancel = new DialogButton(getString(R.string.Cancel));

        // No third button is given, so only Delete and Cancel appear, and Cancel only closes the
        // dialog.
        showDialogWithThreeButtons(title, message, ok, cancel, null);
    }

    private void onConfirmDelete(DialogInterface dialog, int which) {
        deleteSelectedItems();
    }

    private void deleteSelectedItems(){

        if(getBatchEditViewModel().canDeleteOrSplitSelection()) {

            if (getBatchEditViewModel().hasVoidableItems()) {

                // The pending action is recorded before the void dialog opens, so the listener
                // knows a batch delete is in progress.
                if (callback != null) {
                    callback.setOrderAction(OrderFragment.PendingAction.DeleteItemsInBatchEdit);
                }

                AdminPinVoidDialog dlg = new AdminPinVoidDialog();
                dlg.showVoidDialog(null, getBatchEditViewModel().getOrderDetails(), v->onDeleteWithVoid(v));
                dlg.setCancelListener(v->onDeleteWithoutVoid(v));
                getHostFragment().showFragment(dlg);
            } else {
                // No voidable items: void mode is turned on, the order is committed without
                // recalculation and the screen closes.
                if (callback != null) {
                    callback.setVoidMode(true);
                }
                getBatchEditViewModel().commitChanges(requireContext(), false);
                dismiss();
            }
        } else {
            showMessageWithTitle(getString(R.string.Error), getString(R.string.CannotDeleteOrSplitOrderItems));
        }
    }

    /**
     * The void dialog was accepted: the listener hears that the order changed and void mode is on,
     * then the order is committed without recalculation.
     */
    private void onDeleteWithVoid(View view) {

        if (callback != null) {
            callback.onOrderChanged();
            callback.setVoidMode(true);
        }
        getBatchEditViewModel().commitChanges(requireContext(), false);
        dismiss();
    }

    /**
     * Cancelling the void dialog still commits and closes, but with void mode off and with
     * recalculation.
     */
    private void onDeleteWithoutVoid(View view) {

        if (callback != null) {
            callback.setVoidMode(false);
        }
        getBatchEditViewModel().commitChanges(requireContext(), true);
        dismiss();
    }
}
