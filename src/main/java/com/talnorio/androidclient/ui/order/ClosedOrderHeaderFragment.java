/*
 * Shows the header of a closed order: creation and close times, elapsed time, server, table,
 * guests, order type and customer. It also lets permitted employees transfer the order to another
 * server or change its customer. onCreateView looks up the views and shapes them by merchant kind,
 * tier and feature flag. Afterwards, onOrderUpdated stores the order in the inherited orderDetails
 * field and refreshOrder fills the views from it. Transfers and customer changes go through
 * OrderService with callbacks kept as fields, and the customer field reports back through the
 * CustomerSelectionListener methods at the end.
 */
package com.talnorio.androidclient.ui.order;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.RefundedOrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.EditTextWithLabel;
import com.talnorio.androidclient.ui.customer.lookup.CustomerEditText;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.collections4.CollectionUtils;

import unnamed.BaseOrderCustomerFragment;
import unnamed.BaseResponse;
import unnamed.DateFormats;
import unnamed.Logger;
import unnamed.MenuColor;
import unnamed.OrderService;
import unnamed.ThreadUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClosedOrderHeaderFragment extends BaseOrderCustomerFragment implements CustomerEditText.CustomerSelectionListener  {

    private TextView createdTimeText;
    private TextView updatedTimeText;
    private TextView orderTypeText;
    private EditTextWithLabel serverEditText;
    private EditTextWithLabel tableEditText;
    private EditTextWithLabel guestsEditText;
    private TextView timeText;
    private Button serverButton;
    private CustomerEditText customerEditText;

    public ClosedOrderHeaderFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.closed_order_header_fragment, container, false);

        createdTimeText = view.findViewById(R.id.closed_order_header_created_time_text);
        updatedTimeText = view.findViewById(R.id.closed_order_header_updated_time_text);
        timeText = view.findViewById(R.id.closed_order_header_time_text);

        serverEditText = view.findViewById(R.id.closed_order_header_server_edit_text);
        serverButton = view.findViewById(R.id.closed_order_header_server_button);
        // Clicking the server button opens the transfer list anchored to that button.
        serverButton.setOnClickListener(this::showServerList);

        customerEditText = view.findViewById(R.id.closed_order_header_customer_edit_text);
        // The header is the customer field's listener and receives the selection, clear and
        // add-new events handled below.
        customerEditText.setDelegate(this);

        tableEditText = view.findViewById(R.id.closed_order_header_table_edit_text);
        tableEditText.getEditText().setBackground(null);
        guestsEditText = view.findViewById(R.id.closed_order_header_guests_edit_text);
        guestsEditText.getEditText().setBackground(null);

        orderTypeText = view.findViewById(R.id.closed_order_header_order_type_text);

        // For retail and service merchants, the server field is relabelled Employee and table,
        // guests and order type are hidden with GONE. The customer field gets width 0 with weight
        // 4 in its table row, so it widens into the freed space.
        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail() || talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isService()){
            serverEditText.getLabel().setText(getString(R.string.Employee));
            tableEditText.setVisibility(View.GONE);
            guestsEditText.setVisibility(View.GONE);
            orderTypeText.setVisibility(View.GONE);
            TableRow.LayoutParams customerEditTextLayoutParams = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 4);
            customerEditText.setLayoutParams(customerEditTextLayoutParams);
        } else {
            serverEditText.getLabel().setText(getString(R.string.Server));
            // For other merchants, table and guests show only at Standard tier or higher. Below
            // that tier they are INVISIBLE and keep their slots, so the row does not shift.
            tableEditText.setVisibility(talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard) ? View.VISIBLE : View.INVISIBLE);
            guestsEditText.setVisibility(talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard) ? View.VISIBLE : View.INVISIBLE);
            orderTypeText.setVisibility(View.VISIBLE);
        }

        LinearLayout detailsLayout = view.findViewById(R.id.closed_order_header_details_layout);
        // The details layout is shown only when the "ADVANCED_ORDERS" feature is enabled.
        detailsLayout.setVisibility(!talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("ADVANCED_ORDERS") ? View.GONE : View.VISIBLE);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses an open customer lookup popup when the fragment pauses.
        customerEditText.dismissLookupPopup();
    }

    @Override
    public void onOrderUpdated(OrderDetails orderDetails) {
        // This is the only place in this class that assigns orderDetails. refreshOrder,
        // populateViews and the handlers below all read this field.
        this.orderDetails = orderDetails;
        refreshOrder();
    }

    @Override
    public void refreshOrder() {
        // Does nothing until an order has been supplied, so populateViews never starts with a null
        // order.
        if (orderDetails == null) return;
        ThreadUtil.runInBackground(() -> populateViews());
    }

    private void populateViews() {

        final Date orderCreationTime;
        final String orderCreationTimeStr;
        // A timestamp becomes a formatted string only if it is non-empty and parses. An empty or
        // unparseable value gives "" and a null Date; for example, a blank close time leaves the
        // updated-time text empty.
        if (!TextUtils.isEmpty(orderDetails.getOrderCreationTime())) {
            orderCreationTime = DateFormats.parseDateTimeQuietly(orderDetails.getOrderCreationTime());
            if (orderCreationTime != null) {
                orderCreationTimeStr = DateFormats.formatDateTimeAmPm(orderCreationTime);
            } else {
                orderCreationTimeStr = "";
            }
        } else {
            orderCreationTime = null;
            orderCreationTimeStr = "";
        }

        final Date orderClosedOn;
        final String orderClosedOnStr;
        if (!TextUtils.isEmpty(orderDetails.getOrderClosedOn())) {
            orderClosedOn = DateFormats.parseDateTimeQuietly(orderDetails.getOrderClosedOn());
            if (orderClosedOn != null) {
                orderClosedOnStr = DateFormats.formatDateTimeAmPm(orderClosedOn);
            } else {
                orderClosedOnStr = "";
            }
        } else {
            orderClosedOn = null;
            orderClosedOnStr = "";
        }

        createdTimeText.setText(orderCreationTimeStr);
        updatedTimeText.setText(orderClosedOnStr);

        final String elapsedTimeStr;
        // Elapsed time needs both dates to have parsed. If either is missing, the time text is
        // cleared instead of showing a partial value.
        if (orderDetails.getOrderCreationTime() != null && orderDetails.getOrderClosedOn() != null && orderCreationTime != null && orderClosedOn != null) {
            elapsedTimeStr = DateFormats.describeElapsed(orderCreationTime, orderClosedOn, true);
        } else {
            elapsedTimeStr = "";
        }
        timeText.setText(elapsedTimeStr);

        // A refunded order shows the server, table, guests and order type of the order it refunds.
        // The customer is still read from orderDetails itself.
        OrderDetails orderLookupDetails = orderDetails;
        if (orderLookupDetails instanceof RefundedOrderDetails){
            orderLookupDetails = ((RefundedOrderDetails) orderLookupDetails).getOriginalOrderDetails();
        }

        serverEditText.setText(orderLookupDetails.getOwnerName());
        // An empty table number shows "-", and so does a guest count of 0. For example, an order
        // with no table and 0 guests shows "-" in both fields.
        tableEditText.setText(orderLookupDetails.getTableNo().length() > 0 ? orderLookupDetails.getTableNo() : "-");
        guestsEditText.setText(orderLookupDetails.getNumGuests().compareTo(0L) != 0 ? orderLookupDetails.getNumGuests().toString() : "-");
        orderTypeText.setText(orderLookupDetails.getOrderTypeDisplay());
        // The order type's colour name is turned into a colour int through MenuColor and applied
        // to the type text.
        final int typeColor = MenuColor.Companion.getColorIntByName(orderLookupDetails.getOrderTypeObject().getColor());
        orderTypeText.setTextColor(typeColor);

        populateCustomer();
    }

    private void populateCustomer() {

        // With no current employee, the customer field keeps whatever it showed before.
        final Employee user = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (user == null) {
            return;
        }

        // The AddCustomerToClosedOrders permission decides both whether an existing customer can
        // be cleared and whether the field can be edited at all.
        boolean canChangeCustomer = user.getPermission(EmployeePermissions.Permission.AddCustomerToClosedOrders);

        if (orderDetails.getCustomer() != null) {
            customerEditText.setText(orderDetails.getCustomer().getFullName());
            customerEditText.setCanClearText(canChangeCustomer);
        } else {
            customerEditText.reset();
        }
        customerEditText.getEditText().setEnabled(canChangeCustomer);
    }

    /**
     * Handles the transfer result. An HTTP error or a network failure shows TransferOrderError,
     * and a response the server rejects shows its own alert. Success needs no further step,
     * because onServerSelected already changed the owner locally.
     */
    private final Callback<BaseResponse> transferCallback = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            if (!response.isSuccessful()) {
                showMessage(getString(R.string.TransferOrderError));
                return;
            }

            final BaseResponse baseResponse = response.body();
            if (!baseResponse.isResponseOK()) {
                baseResponse.showAlert();
                return;
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            showMessage(getString(R.string.TransferOrderError));
        }
    };

    /**
     * Opens the transfer popup only for an employee with the TransferOrder permission. Without a
     * current employee, a context or that permission, it returns without showing anything.
     */
    private void showServerList(View anchor) {
        final Employee user = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (user == null) {
            Logger.debug("showServerList - user is null");
            return;
        }

        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (user.getPermission(EmployeePermissions.Permission.TransferOrder)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View contentView = inflater.inflate(R.layout.popup_listview_with_title, null);

            final ListView listView = contentView.findViewById(R.id.popup_listview_with_title_listview);
            final TextView titleTextView = contentView.findViewById(R.id.popup_listview_with_title_title);
            titleTextView.setText(getString(R.string.Transfer));

            final ArrayList<Employee> allServers = talnorio.getInstance().getAppComponent().getEmployees();
            // The current owner is left out of the list. With no order loaded, the signed-in
            // employee is left out instead.
            final Long currentOwnerId = orderDetails == null ? user.getId() : orderDetails.getOwnedBy();
            final ArrayList<Employee> validServers = new ArrayList<>(CollectionUtils.select(allServers, server -> !server.getId().equals(currentOwnerId)));
            // The names keep validServers' order, so an adapter position indexes validServers
            // directly in onServerSelected.
            ArrayList<String> servers = new ArrayList<>(CollectionUtils.collect(validServers, Employee::getUserName));
            final ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.spinner_light_dropdown_item, servers);
            listView.setAdapter(adapter);
            // The popup is twice the server field's width, wraps its content in height and is
            // focusable.
            final PopupWindow popupWindow = new PopupWindow(contentView, serverEditText.getWidth() * 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new PaintDrawable());
            popupWindow.showAsDropDown(anchor);

            listView.setOnItemClickListener((parent, view, position, id) -> onServerSelected(validServers, popupWindow, parent, view, position, id));
        }
    }

    private void onServerSelected(ArrayList validServers, PopupWindow popupWindow, AdapterView parent, View view, int position, long id) {
        Employee employee = (Employee) validServers.get(position);
        if (orderDetails == null) {
            popupWindow.dismiss();
            return;
        }

        // The new owner is written to the order and shown before the transfer request is sent.
        // transferCallback only reports errors and leaves this local change in place.
        orderDetails.setOwnedBy(employee.getId());
        orderDetails.setOwnerName(employee.getFirstNameLastInitial());
        serverEditText.setText(orderDetails.getOwnerName());

        OrderService.transferOrder(orderDetails.getId(), orderDetails.getOwnedBy(), transferCallback);

        popupWindow.dismiss();
    }

    /**
     * On success the header is refreshed. An HTTP error or a network failure is ignored, and a
     * rejected response shows the server's alert.
     */
    private final Callback<BaseResponse> customerAssignCallback = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            if (!response.isSuccessful()) {
                return;
            }

            final BaseResponse baseResponse = response.body();
            if (!baseResponse.isResponseOK()) {
                baseResponse.showAlert();
                return;
            }

            // success
            refreshOrder();
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {}
    };

    private void assignCustomer(Customer customer) {
        // A request is sent only for a closed order and a customer that has an id. For example, an
        // open order returns without a request.
        if (customer == null || customer.getCustomerId() == null || orderDetails == null || orderDetails.isOpen())
        {
            return;
        }
        OrderService.associateCustomerFlagged(orderDetails.getId(), customer.getCustomerId(), true, customerAssignCallback);
    }

    @Override
    public void onOrderChanged() {
        // When the order changes, the customer text is cleared.
        customerEditText.setText("");
    }

    @Override
    public void onSearchTextChanged(String text) {
    }

    @Override
    public void onAddNewCustomer() {
        showEditCustomerDialog();
    }

    @Override
    public void onLookupCleared() {
        // Sends the order's current customer through assignCustomer, then removes the customer
        // from the order with the base class method.
        final Customer customer = orderDetails.getCustomer();
        assignCustomer(customer);

        removeCustomerFromOrder();
    }

    @Override
    public void onCustomerSelected(Customer customer) {
        // The keyboard is hidden before the chosen customer is set on the order.
        hideKeyboard();

        setOrderCustomer(customer);
    }
}
