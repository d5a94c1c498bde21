/*
 * Shows a customer's house account balance in a dialog and lets staff either pay off a positive
 * balance or add value to it by sending a store-credit order to the payment screen. The customer
 * must be supplied through setCustomer before the view is created. refreshBalance then formats the
 * balance and picks the button label, and setEditMode switches between the read-only balance view
 * and the amount entry form. Adding value requires admin access or a valid admin PIN. Both the
 * pay-off and add-value paths go through submitStoreCredit, which builds and saves the order,
 * makes it the active order and starts PaymentActivity.
 */
package com.talnorio.androidclient.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.payment.PaymentActivity;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.CustomerTransactionDialog;
import unnamed.OrderService;
import unnamed.SizedDialogFragment;
import unnamed.ThemeResources;
import unnamed.ThreadUtil;

public class CustomerHouseAccountFragment extends SizedDialogFragment {
    @BindView(R.id.customer_houseaccount_balance_text) TextView textBalance;
    @BindView(R.id.customer_houseaccount_balance_amount) TextView textAmount;
    @BindView(R.id.customer_houseaccount_add_amount_button) TextViewButton buttonAddAmount;
    @BindView(R.id.customer_houseaccount_view_transaction_layout) RelativeLayout layoutViewHistory;
    @BindView(R.id.customer_houseaccount_add_amount_layout) TextInputLayout layoutAmount;
    @BindView(R.id.customer_houseaccount_add_amount_admin_layout) TextInputLayout layoutAdmin;
    @BindView(R.id.customer_houseaccount_add_button_layout) LinearLayout layoutButtons;

    @BindView(R.id.customer_houseaccount_add_amount_edit) CurrencyEditText decimalEditText;
    @BindView(R.id.customer_houseaccount_add_amount_admin_edit) TextInputEditText editTextAdmin;

    /**
     * Set by setCustomer. refreshBalance handles null, but setEditMode, tappedAddAmount and
     * viewTransactionHistory read it directly, so it must be set before the view is created.
     */
    private Customer customer;

    public static CustomerHouseAccountFragment newInstance() {
        return new CustomerHouseAccountFragment();
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.customer_houseaccount_fragment, null);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The balance is drawn first, then the form is hidden, so the dialog opens in its
        // read-only state.
        refreshBalance();
        setEditMode(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the balance each time the fragment resumes, for example when returning from the
        // payment screen started by submitStoreCredit.
        refreshBalance();
    }

    private void refreshBalance() {
        if (customer == null) {
            textAmount.setText(CurrencyFormatter.formatCurrency(BigDecimal.ZERO));
            return;
        }
        textAmount.setText(CurrencyFormatter.formatCurrency(customer.getHouseAccountBalance()));
        // A positive balance is shown in red and turns the button into a pay-off action. Zero or
        // negative shows blue and offers to add value. For example, 25.00 gives red and
        // PayBalance, and 0.00 gives blue and AddAmount.
        if (BigDecimalKt.isPositive(customer.getHouseAccountBalance())) {
            textAmount.setTextColor(ThemeResources.getTalnorioRed());
            buttonAddAmount.setText(getString(R.string.PayBalance));
        } else {
            textAmount.setTextColor(ThemeResources.getTalnorioBlue());
            buttonAddAmount.setText(getString(R.string.AddAmount));
        }
    }

    private void setEditMode(boolean editing) {
        // The add/pay button appears only when the merchant has house accounts enabled. The
        // history row appears regardless of that setting, unless the customer has no ID.
        boolean houseAmountEnabled = talnorio.getInstance().getAppComponent().getMerchantData().isCustomerHouseAccountEnabled();
        int showButton = houseAmountEnabled ? View.VISIBLE : View.GONE;
        int showHistory = View.VISIBLE;
        // If we do not have a customer with an ID, we cannot look up transaction history
        if (customer.getCustomerId() == null) {
            showButton = View.GONE;
            showHistory = View.GONE;
        }
        // While editing, the button and history row are hidden and the amount, admin and action
        // layouts are shown. Outside editing it is the reverse, and the amount field also loses
        // focus.
        buttonAddAmount.setVisibility(editing ? View.GONE : showButton);
        layoutViewHistory.setVisibility(editing ? View.GONE : showHistory);
        if (!editing)
            decimalEditText.clearFocus();
        layoutAmount.setVisibility(editing ? View.VISIBLE : View.GONE);
        layoutAdmin.setVisibility(editing ? View.VISIBLE : View.GONE);
        layoutButtons.setVisibility(editing ? View.VISIBLE : View.GONE);

        // Focus is requested 100 ms later, after the amount layout shown above has become visible.
        if (editing)
            ThreadUtil.runDelayed(this::focusAmountField, 100, TimeUnit.MILLISECONDS);
    }

    private void focusAmountField() {
        decimalEditText.requestFocus();
    }

    @OnClick(R.id.customer_houseaccount_add_amount_button)
    void tappedAddAmount() {
        // The same button handles both actions and chooses by the sign of the balance, matching
        // the label set in refreshBalance.
        if (BigDecimalKt.isPositive(customer.getHouseAccountBalance())) {
            payOffBalance();
        } else {
            // The entry starts at zero each time the form opens.
            decimalEditText.setAmount(BigDecimal.ZERO);
            setEditMode(true);

            // If the current employee already has admin access, no admin pin is needed
            int showAdminLayout = talnorio.getInstance().getAppComponent().getCurrentEmployee()
                    .getPermission(EmployeePermissions.Permission.StoreAdminAccess) ? View.GONE : View.VISIBLE;
            // This must follow setEditMode(true), which has just made the admin layout visible
            // unconditionally.
            layoutAdmin.setVisibility(showAdminLayout);
        }
    }

    @OnClick(R.id.customer_houseaccount_cancel_button)
    void tappedAddCancel() {
        setEditMode(false);
    }

    @OnClick(R.id.customer_houseaccount_add_button)
    void addAmount() {
        // The PIN is trimmed, so a PIN of only spaces counts as empty and produces the
        // AdminPinRequired message.
        String pin = editTextAdmin.getText().toString().trim();
        // Employees with StoreAdminAccess skip the PIN check, which matches the admin layout being
        // hidden for them. For everyone else the PIN must pass isAdminPin.
        if (!talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.StoreAdminAccess) &&
                !talnorio.getInstance().getAppComponent().isAdminPin(pin)) {
            if (pin.length() == 0) {
                showMessage(getString(R.string.AdminPinRequired));
            } else {
                showMessage(getString(R.string.InvalidAdminPin));
            }
        } else {
            submitAddAmount();
        }
    }

    @OnClick(R.id.customer_houseaccount_view_transaction_layout)
    void viewTransactionHistory() {
        CustomerTransactionDialog dlg = new CustomerTransactionDialog();
        dlg.setCustomer(customer);
        Bundle args = new Bundle();
        // Unboxing the customer ID relies on setEditMode having hidden this row when the ID is
        // null.
        args.putLong("customerId", customer.getCustomerId());
        dlg.setArguments(args);
        dlg.show(getChildFragmentManager(), CustomerTransactionDialog.class.getSimpleName());
    }

    /**
     * Builds a one-off store-credit order for the current customer, with the order total equal to
     * the credit amount. It saves the order, makes it the active order and opens PaymentActivity
     * with request code 101.
     */
    private void submitStoreCredit(OrderDetails.StoreCreditIssuance issuance, BigDecimal amount) {
        OrderDetails orderDetails = new OrderDetails();
        orderDetails.setDefault();
        orderDetails.setCustomer(customer);
        orderDetails.setStoreCreditTransaction(true);
        orderDetails.setStoreCreditIssuanceMode(issuance);
        orderDetails.setStoreCreditIssuanceAmount(amount);
        orderDetails.setOrderAmountWithoutTips(amount);
        if(issuance == OrderDetails.StoreCreditIssuance.PayOff) {
            // For a pay-off the amount is already negated, so negating again records the original
            // balance. A balance of 25.00 gives an amount of -25.00 and a store credit balance of
            // 25.00.
            orderDetails.setStoreCreditBalance(amount.negate());
        }
        talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
        OrderService.saveOrder(orderDetails);

        // The form is closed before leaving, so the dialog shows the balance view on return.
        setEditMode(false);

        startActivityForResult(new Intent(getActivity(), PaymentActivity.class), 101);
    }

    private void payOffBalance() {
        // Negates the owed balance, so the order amount is negative for a pay-off.
        submitStoreCredit(OrderDetails.StoreCreditIssuance.PayOff, customer.getHouseAccountBalance().negate());
    }

    private void submitAddAmount() {
        // Clears the PIN field so it is not left filled in after submission.
        editTextAdmin.setText("");
        submitStoreCredit(OrderDetails.StoreCreditIssuance.AddValue, decimalEditText.getAmount());
    }
}
