/*
 * Dialog fragment for editing the selected course group of the active order: it can renumber the
 * course, send it to the kitchen, delete it, or split it into a new order. onAttach takes the host
 * from the grandparent fragment, and onViewCreated fetches the active order from the order
 * manager. updateView then reads the selected group to fill the course field and to enable or dim
 * each button. Saving parses the field and, when the number changes, may reset the group's
 * hold/fire status, moves the course and posts a dirty flag on EventBus. Delete and split pass the
 * order, course and host to child fragments shown through the host fragment.
 */
package com.talnorio.androidclient.ui.order;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import unnamed.DeleteCourseFragment;
import unnamed.DialogButton;
import unnamed.DirtyFlagHolder;
import unnamed.EmailValidator;
import org.greenrobot.eventbus.EventBus;
import unnamed.SizedDialogFragment;
import unnamed.SplitCourseFragment;

public class EditCourseGroupFragment extends SizedDialogFragment {

    @BindView(R.id.edit_course_group_nav_header) NavHeader navHeader;
    @BindView(R.id.edit_course_group_send_resend_button) TextViewButton sendResendButton;
    @BindView(R.id.edit_course_group_delete_course_button) TextViewButton deleteCourseButton;
    @BindView(R.id.edit_course_group_split_to_new_order_button) TextViewButton splitToNewOrderButton;
    @BindView(R.id.edit_course_group_course_edit) EditText courseEdit;

    /**
     * Fetched in onViewCreated; save mutates its groups, and the delete and split children receive
     * this same object.
     */
    private OrderDetails orderDetails;

    /**
     * Null until updateView runs; zero or less marks the unassigned group, shown as "U" with the
     * Unassigned title.
     */
    private Integer selectedCourse = null;

    public interface CourseGroupHost {

        void setOrderAction(OrderFragment.PendingAction action);
        void onOrderChanged();
        void onCourseSplit();
        void onCourseDeleted(boolean deleteSentItems);

    }
    private CourseGroupHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host is two fragment levels up; a wrong type is rethrown with a readable
            // message, while a null grandparent casts without error and leaves host null.
            host = (CourseGroupHost) getParentFragment().getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement " + CourseGroupHost.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_course_group_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        orderDetails =  talnorio.getInstance().getOrderManager().observeActiveOrder(this, this);

        updateView();
    }

    @OnClick(R.id.edit_course_group_send_resend_button)
    void sendToKitchenTapped() {

        Context ctx = requireContext();

        // Sends only when canSaveOrder returns true, yet the host fragment is dismissed either
        // way.
        if (talnorio.getInstance().getOrderManager().canSaveOrder(ctx, orderDetails, false, null)==true) {
            talnorio.getInstance().getOrderManager().sendCourseToKitchen(ctx, orderDetails, selectedCourse);
        }

        getHostFragment().dismiss();
    }
    @OnClick(R.id.edit_course_group_delete_course_button)
    void deleteCourseTapped() {
        DeleteCourseFragment fragment = new DeleteCourseFragment();
        // initialize runs before showFragment so the child has the order, course and host when
        // shown.
        fragment.initialize(orderDetails, selectedCourse, host);
        getHostFragment().showFragment(fragment);
    }

    @OnClick(R.id.edit_course_group_split_to_new_order_button)
    void splitCourseTapped() {
        SplitCourseFragment fragment = new SplitCourseFragment();
        fragment.initialize(orderDetails, selectedCourse, host);
        getHostFragment().showFragment(fragment);
    }

    private void updateView() {
        // selectedIndex indexes getItemsGroups below; selectedCourse is re-read here on each call.
        int selectedIndex = orderDetails.getOrderItemGroups().getSelectedGroupIndex();
        selectedCourse = orderDetails.getOrderItemGroups().getSelectedCourse();

        courseEdit.setText(courseText());
        String title;

        // Course 3 gets a title formatted from CourseNumberFormat with 3 and stays editable; zero
        // or less disables and dims the field and delete button.
        if (selectedCourse > 0) {
            title = String.format(getString(R.string.CourseNumberFormat), selectedCourse);
            courseEdit.setEnabled(true);
            deleteCourseButton.setEnabled(true);
        } else {
            title= getString(R.string.Unassigned);
            courseEdit.setEnabled(false);
            courseEdit.setAlpha(0.6f);
            deleteCourseButton.setEnabled(false);
            deleteCourseButton.setAlpha(0.6f);
        }

        // Hidden while courses are held and fired individually
        if ( ( talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing() && talnorio.getInstance().getAppComponent().getMerchantData().isAllowHoldAndFire() && talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course ) ) {
            // The same three merchant settings decide in save whether moved items take over the
            // target course's hold/fire status.
            sendResendButton.setVisibility(View.GONE);
        }else{
            sendResendButton.setVisibility(View.VISIBLE);
        }

        // An empty group disables split and, only while visible, send; a hidden send button keeps
        // its previous enabled state.
        if (orderDetails.getOrderItemGroups().getItemsGroups().get(selectedIndex).size()>0) {
            splitToNewOrderButton.setEnabled(true);
            if (sendResendButton.getVisibility() == View.VISIBLE) {
                sendResendButton.setEnabled(true);
            }
        } else {
            splitToNewOrderButton.setEnabled(false);
            splitToNewOrderButton.setAlpha(0.6f);
            if (sendResendButton.getVisibility() == View.VISIBLE) {
                sendResendButton.setEnabled(false);
                sendResendButton.setAlpha(0.6f);
            }
        }

        navHeader.setCenterTitleText(title);
        navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Close, this::onNavBackClicked);
        navHeader.addRightSaveButton(this::onNavSaveClicked);
    }

    private void onNavBackClicked(View v) {
        confirmDiscardOrClose();
    }

    private void onNavSaveClicked(View v) {
        saveAndClose();
    }

    private String courseText() {
        // Course 3 gives "3"; zero or less gives "U", which is also the baseline
        // confirmDiscardOrClose compares the field with.
        return selectedCourse > 0 ? selectedCourse.toString() : "U";
    }

    private void confirmDiscardOrClose() {
        // With course 3, a field still reading "3" closes at once; "4" opens the
        // Save/Discard/Cancel prompt.
        if (courseText().equals(courseEdit.getText().toString())) {
            close();
        } else {
            // Cancel has no handler, so neither save nor close runs.
            showDialogWithThreeButtons(getString(R.string.Alert_Unsaved_Title), getString(R.string.Alert_Unsaved_Msg),
                    new DialogButton(getString(R.string.Save), this::onSaveChosen),
                    new DialogButton(getString(R.string.Discard), this::onDiscardChosen),
                    new DialogButton(getString(R.string.Cancel)));
        }
    }

    private void onSaveChosen(DialogInterface dialog, int which) {
        saveAndClose();
    }

    private void onDiscardChosen(DialogInterface dialog, int which) {
        close();
    }

    private void saveAndClose() {
        save();
        close();
    }

    private void close() {
        hideKeyboard();
        getHostFragment().dismiss();
    }

    private void save() {
        hideKeyboard();

        Integer newCourse = null;

        // Empty or non-digit text leaves newCourse null and nothing changes; digits past the int
        // range, such as "99999999999", throw NumberFormatException and are treated the same way.
        if (courseEdit.getText().length()>0 && EmailValidator.isDigits(courseEdit.getText().toString()))
        {
            try {
                newCourse = Integer.valueOf( courseEdit.getText().toString() );
            } catch (NumberFormatException e) {
                newCourse = null;
            }
        }

        // Only a different number moves the course: "03" for course 3 parses to 3 and is ignored.
        if (newCourse!=null && newCourse.intValue()!=selectedCourse.intValue()) {

            MerchantData mData = talnorio.getInstance().getAppComponent().getMerchantData();
            if (mData.isEnableCoursing() == true && mData.isAllowHoldAndFire() == true && mData.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course) {

                // Moved items take the target course's user-set status, except that Fired becomes
                // ToBeFired.
                OrderItem.UserSetHoldFireStatus userSetHoldFireStatus = orderDetails.getOrderItemGroups().getCourseGroupUserSetHoldFireStatusForCourseNo(newCourse);
                if (userSetHoldFireStatus == OrderItem.UserSetHoldFireStatus.Fired)
                    userSetHoldFireStatus = OrderItem.UserSetHoldFireStatus.ToBeFired;

                // The course's position in getItemsCourseGroups is reused to index getItemsGroups;
                // a course not in that list gives -1 and no item changes.
                int groupIndex = orderDetails.getOrderItemGroups().getItemsCourseGroups().indexOf(selectedCourse);
                if (groupIndex>=0) {
                    for (OrderItem oi : orderDetails.getOrderItemGroups().getItemsGroups().get(groupIndex)) {
                        oi.setUserSetHoldFireStatus(userSetHoldFireStatus);
                    }
                }
            }

            orderDetails.getOrderItemGroups().assignCourseToCourse(selectedCourse, newCourse);

            // Posted only when the course actually changed, carrying DirtyFlag.Yes to EventBus
            // subscribers.
            EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
        }
    }

    @Override
    public void onOrderUpdated(OrderDetails orderDetails) {
        // do nothing
    }
}
