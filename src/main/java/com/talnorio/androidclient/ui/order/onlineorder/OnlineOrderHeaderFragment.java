/*
 * Shows the current order's details as labelled fields: customer, contact number, order type, paid
 * flag, time placed, ETA and, for rejected orders only, the rejection reason and extra text.
 * onViewCreated sets labels and turns the customer field into a tap target that opens a customer
 * edit dialog. Each order update from the base class refills the fields through updateView. All
 * values come from the inherited orderDetails, and nothing is drawn while it is null.
 */
package com.talnorio.androidclient.ui.order.onlineorder;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.common.EditTextWithLabel;
import com.talnorio.androidclient.ui.customer.EditCustomerDialog;

import java.util.Date;
import java.util.Locale;

import unnamed.BaseOrderFragment;
import unnamed.CustomerEditDialog;
import unnamed.DateFormats;
import unnamed.DeviceInfo;
import unnamed.MenuColor;
import unnamed.ThemeResources;

public class OnlineOrderHeaderFragment extends BaseOrderFragment implements CustomerEditDialog.ResultListener {
    @BindView(R.id.online_order_header_customer)
    EditTextWithLabel customerEdit;

    @BindView(R.id.online_order_header_contact_number)
    EditTextWithLabel contactNumberEdit;

    @BindView(R.id.online_order_header_order_type)
    EditTextWithLabel orderTypeEdit;

    @BindView(R.id.online_order_header_paid)
    EditTextWithLabel paidEdit;

    @BindView(R.id.online_order_header_time_placed)
    EditTextWithLabel timePlacedEdit;

    @BindView(R.id.online_order_header_eta)
    EditTextWithLabel etaEdit;

    @BindView(R.id.online_order_header_rejected_reason)
    EditTextWithLabel rejectedReasonEdit;

    @BindView(R.id.online_order_header_additional_info)
    EditTextWithLabel additionalInfoEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.online_order_header_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        customerEdit.setLabel(getString(R.string.Customer));
        // The customer field is styled in the link color and made non-focusable but clickable, so
        // a tap opens the dialog instead of starting text entry.
        customerEdit.getEditText().setTextColor(ThemeResources.getTalnorioBlue());
        customerEdit.getEditText().setFocusable(false);
        customerEdit.getEditText().setClickable(true);
        customerEdit.getEditText().setOnClickListener(this::onCustomerClicked);

        contactNumberEdit.setLabel(getString(R.string.ContactNumber));
        orderTypeEdit.setLabel(getString(R.string.OrderType));
        paidEdit.setLabel(getString(R.string.Paid));
    }

    private void onCustomerClicked(View v) {
        showEditCustomerDialog();
    }

    @Override
    public void onOrderUpdated(OrderDetails orderDetails) {
        updateView();
    }

    private void updateView() {

        if (orderDetails == null) {
            return;
        }

        customerEdit.setText(orderDetails.getCustomerFullName());
        updateContactNumber();
        orderTypeEdit.setText(orderDetails.getOrderTypeDisplay());

        // The order type's color name is mapped to a color int through MenuColor so the text takes
        // the order type's color.
        int orderTypeColor = MenuColor.Companion.getColorIntByName(orderDetails.getOrderTypeObject().getColor());
        orderTypeEdit.getEditText().setTextColor(orderTypeColor);

        // The time placed is only set when a creation time string is present; otherwise the field
        // keeps whatever text it had.
        if (orderDetails.getOrderCreationTime() != null && orderDetails.getOrderCreationTime().length() > 0) {
            Date createdAt = DateFormats.parseDateTimeQuietly(orderDetails.getOrderCreationTime());
            timePlacedEdit.setText(DateFormats.formatDayTime(createdAt));
        }

        // The order counts as paid only for the exact strings PAID or ONLINE_PAID; any other
        // value, including other letter case, shows No.
        if (orderDetails.getOrderStatus().equals("PAID") || orderDetails.getOrderStatus().equals("ONLINE_PAID")) {
            paidEdit.setText(getString(R.string.Yes));
        } else {
            paidEdit.setText(getString(R.string.No));
        }

        // Before the estimated ready time the ETA shows the time remaining in white; after it, the
        // time since it passed inside the overdue text, in red. For example, ready at 12:30 with
        // now 12:10 shows the 20 minutes left, while now 12:40 shows 10 minutes overdue. An empty
        // string shows a dash.
        if (orderDetails.getEstimatedReadyTime().length() > 0) {
            Date estimatedTime = DateFormats.parseDateTimeQuietly(orderDetails.getEstimatedReadyTime());
            Date now = new Date();
            // compareTo below zero means now is strictly earlier; a ready time equal to now falls
            // into the overdue branch.
            if (now.compareTo(estimatedTime) < 0) {
                etaEdit.setText(DateFormats.describeElapsed(now, estimatedTime, true));
                etaEdit.getEditText().setTextColor(ThemeResources.getWhite());
            } else {
                etaEdit.setText(String.format(getString(R.string.XOverdue), DateFormats.describeElapsed(estimatedTime, now, true)));
                etaEdit.getEditText().setTextColor(ThemeResources.getTalnorioRed());
            }
        } else {
            etaEdit.setText("-");
        }

        // Same ordinal comparison as OnlineOrderFragment; the reason fields are shown for rejected
        // orders and hidden for every other status.
        if (orderDetails.getCompletionStatus() == OrderDetails.OnlineOrderStatus.Rejected.ordinal()) {
            rejectedReasonEdit.setVisibility(View.VISIBLE);
            rejectedReasonEdit.setText(orderDetails.getRejectReasonDisplay());
            additionalInfoEdit.setVisibility(View.VISIBLE);
            additionalInfoEdit.setText(orderDetails.getAdditionalRejectInfo());
        }
        else {
            rejectedReasonEdit.setVisibility(View.GONE);
            additionalInfoEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the field unchanged when there is no customer. When isLollipopOrLater is true the
     * number is formatted for the default locale's country code, otherwise through the
     * single-argument formatNumber.
     */
    private void updateContactNumber() {
        if (orderDetails != null && orderDetails.getCustomer() != null) {
            if (DeviceInfo.isLollipopOrLater())
                contactNumberEdit.setText(PhoneNumberUtils.formatNumber(orderDetails.getCustomer().getPhoneNumber(), Locale.getDefault().getCountry()));
            else
                contactNumberEdit.setText(PhoneNumberUtils.formatNumber(orderDetails.getCustomer().getPhoneNumber()));
        }
    }

    /**
     * Does nothing without a customer. The dialog goes on the activity's fragment manager, not a
     * child manager, with this fragment as its result listener.
     */
    private void showEditCustomerDialog() {
        if (orderDetails != null && orderDetails.getCustomer() != null) {
            EditCustomerDialog editCustomerDialog = new EditCustomerDialog();
            editCustomerDialog.setCustomer(orderDetails.getCustomer());
            editCustomerDialog.setListener(this);
            editCustomerDialog.show(getActivity().getSupportFragmentManager(), EditCustomerDialog.class.getSimpleName());
        }
    }

    @Override
    public void onResult(Customer customer, CustomerEditDialog.SaveResult saveResult) {

    }
}
