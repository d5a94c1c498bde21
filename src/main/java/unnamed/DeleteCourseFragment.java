/*
 * Confirmation screen for deleting a course group from an order. initialize must be called first,
 * because updateView formats the course number into the subtitle and actionTapped reads the order.
 * If none of the selected items needs a void, the host is told the course was deleted and the
 * dialog is dismissed. Otherwise an admin PIN void dialog is pushed: confirming removes the
 * selected group and notifies the host, and cancelling reports false and goes back.
 */
package unnamed;

import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.ui.order.DeleteGroupFragment;
import com.talnorio.androidclient.ui.order.EditCourseGroupFragment;
import com.talnorio.androidclient.ui.order.OrderFragment;

import org.apache.commons.collections4.IterableUtils;

public class DeleteCourseFragment extends DeleteGroupFragment {
    protected Integer courseNumber;
    protected EditCourseGroupFragment.CourseGroupHost courseListener;

    /**
     * orderDetails is a field of the base class, and all three values must be set before the view
     * updates or a tap is handled.
     */
    public void initialize(OrderDetails orderDetails, Integer courseNumber, EditCourseGroupFragment.CourseGroupHost courseListener) {
        this.orderDetails = orderDetails;
        this.courseNumber = courseNumber;
        this.courseListener = courseListener;
    }

    @Override
    public void updateView() {
        super.updateView();

        navHeader.setCenterTitleText(getString(R.string.DeleteCourse));
        subTitleText.setText(String.format(getString(R.string.YouAreAboutToDeleteCourse), courseNumber));
        actionButton.setText(getString(R.string.DeleteCourse));
    }

    @Override
    public void actionTapped() {
        Logger.debug("delete course " + courseNumber + " with " + orderDetails.getSelectedOrderItems().size() + " items");
        // Without a listener the tap does nothing, not even dismissing.
        if (courseListener != null) {
            // Finds the first selected item whose useVoidOnDelete is true; null means no selected
            // item needs one.
            OrderItem delItem = IterableUtils.find(orderDetails.getSelectedOrderItems(), OrderItem::useVoidOnDelete);
            if (delItem == null) {
                // This branch removes nothing itself and only notifies the host with true.
                courseListener.onCourseDeleted(true);
                getNavDialogFragment().dismiss();
            } else {
                // The host's pending action is set to DeleteCourse before the PIN dialog is
                // pushed.
                courseListener.setOrderAction(OrderFragment.PendingAction.DeleteCourse);
                showConfirmDialog();
            }
        }
    }

    private void showConfirmDialog() {
        AdminPinVoidDialog adminPinVoidDialog = new AdminPinVoidDialog();
        adminPinVoidDialog.showVoidDialog(null, orderDetails, DeleteCourseFragment.this::onConfirmDelete);
        adminPinVoidDialog.setCancelListener(DeleteCourseFragment.this::onCancelDelete);
        getNavDialogFragment().showFragment(adminPinVoidDialog);
    }

    private void onConfirmDelete(View view) {
        // Removes the group currently selected in orderDetails, not one looked up by courseNumber.
        OrderManager.removeGroup(orderDetails, orderDetails.getOrderItemGroups().getSelectedGroup());
        if (courseListener != null) {
            // The host hears that the order changed before it hears that the course was deleted.
            courseListener.onOrderChanged();
            courseListener.onCourseDeleted(true);
        }
        // Confirming closes the navigation dialog, while cancelling only steps back to this
        // screen.
        getNavDialogFragment().close();
    }

    private void onCancelDelete(View view) {
        if (courseListener != null) {
            courseListener.onCourseDeleted(false);
        }
        getNavDialogFragment().back();
    }
}
