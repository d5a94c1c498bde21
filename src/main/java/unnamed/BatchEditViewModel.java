/*
 * Holds the active order while the user edits a selection of its items in bulk, and applies bulk
 * actions to that selection: setting position or course, repeating, resending to the kitchen, and
 * checking whether it can be deleted or split. The constructor takes the order manager's active
 * order and, except in OpenOrdersViewModel, switches it into batch-edit mode with an empty
 * selection. Actions work on the order's selected-items list, which selectAllItems fills or
 * clears. commitChanges ends the session: it clears the selection, can recalculate the order off
 * the main thread, and then saves the order and returns it to entry mode.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BatchEditViewModel extends AndroidViewModel {

    /**
     * Shared with the order manager and null when no order is active; apart from the constructor
     * and commitChanges, the methods use it without a check and so expect an active order.
     */
    private final OrderDetails orderDetails;

    public BatchEditViewModel(@NonNull Application application) {
        super(application);

        orderDetails = talnorio.getInstance().getOrderManager().getActiveOrder();

        // The OpenOrdersViewModel subclass keeps the order's current mode and selection. Any other
        // instance starts a fresh batch-edit session with no item selected.
        if(!(this instanceof OpenOrdersViewModel) && orderDetails != null) {
            orderDetails.setOrderMode(OrderDetails.OrderMode.BatchEdit);
            orderDetails.resetSelected();
            orderDetails.getSelectedOrderItems().clear();
        }
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    /**
     * Sets each item's selected flag and makes the selection list match it: all items when true,
     * empty when false. The order is then handed back to the order manager as the active order.
     */
    public void selectAllItems(boolean isSelected) {

        for(OrderItem oi : orderDetails.getOrderItems()) {
            oi.setSelected(isSelected);
        }

        if(isSelected) {
            // Clearing before addAll keeps the list free of duplicates when some items were
            // already selected.
            orderDetails.getSelectedOrderItems().clear();
            orderDetails.getSelectedOrderItems().addAll(orderDetails.getOrderItems());
        } else {
            orderDetails.getSelectedOrderItems().clear();
        }

        talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
    }

    /**
     * Clears the selection state, resets the group selection to index 0 and empties the order
     * manager's removed-order ids. With recalculate, the order is recalculated on the computation
     * scheduler and saved on the main thread afterwards; without it, the save happens at once. If
     * there is no order and recalculate is set, the active order is cleared instead.
     */
    public void commitChanges(final Context context, boolean recalculate) {

        if(orderDetails != null) {
            orderDetails.resetSelected();
            orderDetails.getSelectedOrderItems().clear();
            orderDetails.getOrderItemGroups().setSelectedGroupIndex(0);

            talnorio.getInstance().getOrderManager().getRemovedOrderIds().clear();
        }

        if(recalculate) {

            if(orderDetails != null) {
                // Single.just(true) only carries a value through the chain; calculateAndReturn
                // passes it back unchanged, so onSuccess runs only after calculateOrder has
                // finished.
                Single.just(true)
                        .observeOn(Schedulers.computation())
                        .map(b -> calculateAndReturn(b))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {}

                            @Override
                            public void onSuccess(Object o) {
                                afterCalculation((Boolean)o);
                            }

                            public void afterCalculation(Boolean b) {
                                saveAndClose(context);
                            }

                            // A failed calculation is only logged, so the order is not saved and
                            // stays in batch-edit mode.
                            @Override
                            public void onError(Throwable error) {
                                Logger.debug("error in order calculation");
                            }
                        });
            } else {
                talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails)null);
            }
        } else if(orderDetails != null) {
            saveAndClose(context);
        }
    }

    private Boolean calculateAndReturn(Boolean b) throws Exception {
        orderDetails.calculateOrder();
        return b;
    }

    /**
     * Marks the order dirty before saving, then switches it back to entry mode, re-sorts its item
     * groups and publishes it again as the active order.
     */
    private void saveAndClose(final Context context) {
        orderDetails.setDirtyFlag(true);
        talnorio.getInstance().getOrderManager().saveOrder(context, orderDetails, false, null);
        orderDetails.setOrderMode(OrderDetails.OrderMode.Entry);
        orderDetails.getOrderItemGroups().sortItems();
        talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
    }

    public void setPositionNoForSelected(int position) {
        for(OrderItem item : orderDetails.getSelectedOrderItems()) {
            item.setPositionNo(position);
        }
    }

    /**
     * Moves the selected items to a course. When coursing, hold-and-fire and sorting by course are
     * all enabled, each moved item also takes the hold/fire status of the target course's group,
     * with Fired turned into ToBeFired; otherwise the items keep their status.
     */
    public void setCourseNoForSelected(int course) {

        MerchantData md = talnorio.getInstance().getAppComponent().getMerchantData();
        boolean resetHold = md.isEnableCoursing() && md.isAllowHoldAndFire()
                && md.getSortOrderItemsBy()== OrderDetails.SortOrderItemsBy.Course;

        // ToBeHeld is only a default: it is applied only when resetHold is true, and in that case
        // the course group's status replaces it first.
        OrderItem.UserSetHoldFireStatus holdFireStatus = OrderItem.UserSetHoldFireStatus.ToBeHeld;
        if(resetHold) {
            holdFireStatus = orderDetails.getOrderItemGroups().getCourseGroupUserSetHoldFireStatusForCourseNo(course);
            if(holdFireStatus == OrderItem.UserSetHoldFireStatus.Fired) {
                holdFireStatus = OrderItem.UserSetHoldFireStatus.ToBeFired;
            }
        }

        for(OrderItem item : orderDetails.getSelectedOrderItems()) {
            item.setCourseNo(course);
            if(resetHold) {
                item.setUserSetHoldFireStatus(holdFireStatus);
            }
        }
    }

    /**
     * True only when at least one selected item is fully sent to the kitchen and the current
     * employee lacks the ResendOrders permission; BatchSendFragment then asks for an admin PIN
     * first. Two sent items and no permission give true; no sent items give false whatever the
     * permission.
     */
    public boolean canResendItems() {
        Collection<OrderItem> sentItems = CollectionUtils.select(orderDetails.getSelectedOrderItems(), OrderItem::isSentAllToKitchen);
        return !(sentItems.size()==0 ||
                talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.ResendOrders));

    }

    public void resendToKitchen(final Context context) {

        Logger.debug("resend items to kitchen");

        OrderManager orderManager = talnorio.getInstance().getOrderManager();
        orderManager.sendItemsToKitchen(context, orderDetails, null, orderDetails.getSelectedOrderItems(),true, false);
    }

    public void repeatSelectedItems() {

        Logger.debug("repeat items");

        // Adds the selected items to this order again; the list of new items it returns is not
        // needed here.
        orderDetails.addOrderItemsWithSentToKitchen(orderDetails.getSelectedOrderItems(),false);
    }

    public void repeatAndSendSelectedItems(final Context context) {

        Logger.debug("repeat and send items");

        // Only the items just added are sent, not the selected originals.
        ArrayList<OrderItem> newItems = orderDetails.addOrderItemsWithSentToKitchen(orderDetails.getSelectedOrderItems(),false);
        talnorio.getInstance().getOrderManager().sendItemsToKitchen(context, orderDetails, null, newItems,false, false);
    }

    /**
     * True when any selected item reports useVoidOnDelete; DeleteItemsDialogFragment then routes
     * the delete through the void dialog.
     */
    public boolean hasVoidableItems() {
        Collection<OrderItem> sentItems = CollectionUtils.select(orderDetails.getSelectedOrderItems(), OrderItem::useVoidOnDelete);
        return sentItems.size()>0;
    }

    /**
     * False when removing the selection would bring the order total below what has already been
     * paid. For example, paid 30 and total 50 with a selection worth 25 leaves 25, which is
     * smaller than 30, so the result is false. The second calculateOrder, run after restoring the
     * flags, puts the order's amounts back as they were.
     */
    public boolean canDeleteOrSplitSelection() {

        // mark the selection as deleted for a moment to compare the remaining total with the paid amount
        for(OrderItem oi : orderDetails.getSelectedOrderItems()) {
            oi.setIsDeleted(true);
        }

        orderDetails.calculateOrder();

        // Equal amounts still allow the delete, since only a strictly smaller total is rejected.
        boolean canDelete = !BigDecimalKt.smallerThan(orderDetails.getOrderAmount(), orderDetails.getPaidAmount());

        for(OrderItem oi : orderDetails.getSelectedOrderItems()) {
            oi.setIsDeleted(false);
        }

        orderDetails.calculateOrder();

        return canDelete;
    }
}
