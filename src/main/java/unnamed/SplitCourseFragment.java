/*
 * Reuses the delete-course screen for splitting: updateView relabels the header, subtitle and
 * action button. actionTapped copies the order's selected items into a new order built from this
 * one, notifies the course listener and closes the host.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;

public class SplitCourseFragment extends DeleteCourseFragment {
    @Override
    public void updateView() {
        super.updateView();
        this.navHeader.setCenterTitleText(getString(R.string.SplitCourse));
        this.subTitleText.setText(String.format(getString(R.string.YouAreAboutToSplitCourseToNewOrder), this.courseNumber));
        this.actionButton.setBackgroundColor(ThemeResources.getTalnorioBlue());
        this.actionButton.setText(getString(R.string.SplitToNewOrder));
    }

    @Override
    public void actionTapped() {
        OrderDetails newOrder = OrderDetails.initWithOrderDetails(this.orderDetails);
        Logger.debug("split course " + this.courseNumber + " with " + this.orderDetails.getSelectedOrderItems().size() +
                " items to new order " + newOrder.getTransactionCode());
        // The selected items are added with the sent-to-kitchen flag set to true.
        newOrder.addOrderItemsWithSentToKitchen(this.orderDetails.getSelectedOrderItems(), true);
        // The save takes the order as it is when called, so it follows the calculation.
        ThreadUtil.runOnIo(() -> { newOrder.calculateOrder(); OrderService.saveOrder(newOrder); });
        // The listener is optional; the host is closed either way.
        if (this.courseListener != null) {
            this.courseListener.onCourseSplit();
        }
        getHostFragment().close();
    }
}
