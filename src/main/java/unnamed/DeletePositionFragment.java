/*
 * Confirmation screen for deleting a position group from an order. initialize must be called
 * first, because updateView formats the position number into the subtitle and actionTapped reads
 * the order. If no selected item needs a void, the host is told the position was deleted and the
 * dialog is dismissed. Otherwise an admin PIN void dialog is pushed: confirming removes the
 * selected group and notifies the host, and cancelling reports false and goes back.
 */
package unnamed;

import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.ui.order.DeleteGroupFragment;
import com.talnorio.androidclient.ui.order.EditPositionGroupFragment;
import com.talnorio.androidclient.ui.order.OrderFragment;

import org.apache.commons.collections4.IterableUtils;

public class DeletePositionFragment extends DeleteGroupFragment {
    protected Integer positionNumber;
    protected EditPositionGroupFragment.PositionGroupHost positionListener;

    /**
     * The third argument, though named courseListener, becomes positionListener. orderDetails is a
     * base-class field.
     */
    public void initialize(OrderDetails orderDetails, Integer positionNumber, EditPositionGroupFragment.PositionGroupHost courseListener) {
        this.orderDetails = orderDetails;
        this.positionNumber = positionNumber;
        this.positionListener = courseListener;
    }

    @Override
    public void updateView() {
        super.updateView();

        navHeader.setCenterTitleText(getString(R.string.DeletePosition));
        // The action button is left with whatever text the base class gives it.
        subTitleText.setText(String.format(getString(R.string.YouAreAboutToDeletePosition), positionNumber));
    }

    @Override
    public void actionTapped() {
        Logger.debug("delete position " + positionNumber + " with " + orderDetails.getSelectedOrderItems().size() + " items");
        // Without a listener the tap does nothing, not even dismissing.
        if (positionListener != null) {
            // Finds the first selected item whose useVoidOnDelete is true; null means no selected
            // item needs one.
            OrderItem delItem = IterableUtils.find(orderDetails.getSelectedOrderItems(), OrderItem::useVoidOnDelete);
            if (delItem == null) {
                // This branch removes nothing itself and only notifies the host with true.
                positionListener.onPositionDeleted(true);
                getNavDialogFragment().dismiss();
            } else {
                // The host's pending action is set to DeletePosition before the PIN dialog is
                // pushed.
                positionListener.setOrderAction(OrderFragment.PendingAction.DeletePosition);
                showConfirmDialog();
            }
        }
    }

    private void showConfirmDialog() {
        AdminPinVoidDialog adminPinVoidDialog = new AdminPinVoidDialog();
        adminPinVoidDialog.showVoidDialog(null, orderDetails, DeletePositionFragment.this::onConfirmDelete);
        adminPinVoidDialog.setCancelListener(DeletePositionFragment.this::onCancelDelete);
        getNavDialogFragment().showFragment(adminPinVoidDialog);
    }

    private void onConfirmDelete(View view) {
        // Removes the group currently selected in orderDetails, not one looked up by
        // positionNumber.
        OrderManager.removeGroup(orderDetails, orderDetails.getOrderItemGroups().getSelectedGroup());
        if (positionListener != null) {
            // The host hears that the order changed before it hears that the position was deleted.
            positionListener.onOrderChanged();
            positionListener.onPositionDeleted(true);
        }
        getNavDialogFragment().close();
    }

    private void onCancelDelete(View view) {
        if (positionListener != null) {
            positionListener.onPositionDeleted(false);
        }
        // Cancelling steps back to this screen, while confirming closes the whole navigation
        // dialog.
        getNavDialogFragment().back();
    }
}
