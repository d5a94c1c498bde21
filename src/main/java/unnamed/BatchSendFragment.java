/*
 * Batch-edit screen that sends or resends the selected items to the kitchen; the done button is
 * enabled only while something is selected. On confirm it resends at once, or first shows an admin
 * PIN prompt when canResendItems says the employee needs one. The repeat, delete and split screens
 * extend it and reuse its selection handling.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.order.batchedit.BatchEditBaseFragment;

public class BatchSendFragment extends BatchEditBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.batch_send_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navHeader.setCenterTitleText(getString(R.string.SendOrResend));
        onSelectionChanged();
    }

    @Override
    public void onSelectionChanged() {
        boolean enabled = getBatchEditViewModel().getOrderDetails().getSelectedOrderItems().size()>0;
        doneButton.setEnabled(enabled);
    }

    @Override
    public void confirmEdit() {
        // When a PIN is needed, the resend and finish happen only in onResendConfirmed; cancelling
        // closes the screen without sending anything.
        if(getBatchEditViewModel().canResendItems()) {
            AdminPinVoidDialog dlg = new AdminPinVoidDialog();
            dlg.showAdminPinPrompt(v->onResendConfirmed(v));
            dlg.setCancelListener(v->onResendCancelled(v));
            getHostFragment().showFragment(dlg);

        } else {
            getBatchEditViewModel().resendToKitchen(requireContext());
            super.confirmEdit();
        }
    }

    private void onResendConfirmed(View view) {
        getBatchEditViewModel().resendToKitchen(requireContext());
        super.confirmEdit();
    }

    private void onResendCancelled(View view) {
       super.close();
    }
}
