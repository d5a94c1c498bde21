/*
 * Binds EditCourseGroupFragment's five view fields from its root view and routes clicks on the
 * delete, split and send buttons to the matching tap methods. unbind reverses both and may run
 * only once per instance.
 */
package com.talnorio.androidclient.ui.order;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditCourseGroupFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private EditCourseGroupFragment target;

  /**
   * The three button views are kept so unbind can remove their listeners after the fragment fields
   * are cleared.
   */
  private View deleteCourseButtonView;

  private View splitToNewOrderButtonView;

  private View sendResendButtonView;

  public EditCourseGroupFragment_ViewBinding(final EditCourseGroupFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is missing or
    // the view has the wrong type.
    target.navHeader = Utils.findRequiredViewAsType(source, R.id.edit_course_group_nav_header, "field 'navHeader'", NavHeader.class);
    target.courseEdit = Utils.findRequiredViewAsType(source, R.id.edit_course_group_course_edit, "field 'courseEdit'", EditText.class);
    // The clickable buttons are found as plain views first, since the same view is stored, cast
    // into the field and given a listener.
    view = Utils.findRequiredView(source, R.id.edit_course_group_delete_course_button, "field 'deleteCourseButton' and method 'deleteCourseTapped'");
    target.deleteCourseButton = Utils.castView(view, R.id.edit_course_group_delete_course_button, "field 'deleteCourseButton'", TextViewButton.class);
    deleteCourseButtonView = view;
    // The debouncing listener drops a click that follows too closely on another, so a double tap
    // calls deleteCourseTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteCourseTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_course_group_split_to_new_order_button, "field 'splitToNewOrderButton' and method 'splitCourseTapped'");
    target.splitToNewOrderButton = Utils.castView(view, R.id.edit_course_group_split_to_new_order_button, "field 'splitToNewOrderButton'", TextViewButton.class);
    splitToNewOrderButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.splitCourseTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_course_group_send_resend_button, "field 'sendResendButton' and method 'sendToKitchenTapped'");
    target.sendResendButton = Utils.castView(view, R.id.edit_course_group_send_resend_button, "field 'sendResendButton'", TextViewButton.class);
    sendResendButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendToKitchenTapped();
      }
    });
  }

  @Override
  public void unbind() {
    EditCourseGroupFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.courseEdit = null;
    target.deleteCourseButton = null;
    target.splitToNewOrderButton = null;
    target.sendResendButton = null;

    // Removing the listeners drops the anonymous classes that capture the fragment.
    deleteCourseButtonView.setOnClickListener(null);
    deleteCourseButtonView = null;
    splitToNewOrderButtonView.setOnClickListener(null);
    splitToNewOrderButtonView = null;
    sendResendButtonView.setOnClickListener(null);
    sendResendButtonView = null;
  }
}
