package com.talnorio.androidclient.ui.customer;

import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.customer.lookup.CustomerEditText;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.payment.PayingFlow;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.payment.StoreCreditConfirmPaymentFragment;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.register.RegisterFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import backend.Store;
import unnamed.CurrencyFormatter;
import unnamed.ReceiptOptionsFragment;

/** A customer's store credit and account at the register: found by its code, attached to the order. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAtTheRegisterTest {

    /**
     * Store credit looked up by its code on the payment screen: an unknown code shows the app's
     * message, the customer's code shows the credit's balance, and paying with it lowers the
     * balance on the server.
     */
    @Test
    public void storeCreditFoundByItsCodePaysTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "HOUSE_ACCOUNTS");
            CustomersActivityTest.customerWithCredit(flow);
            RegisterActivity register = RegisterFlow.register(flow);
            tapMenu(register, "Espresso");
            RegisterFlow.tapPay(register);
            // read once the order is calculated (tapPay waits for that, as the user waits for Pay to show the amount)
            BigDecimal total = talnorio.getInstance().getOrderManager().getActiveOrder().getOrderAmount();
            PaymentActivity pay = flow.next(PaymentActivity.class);
            AppFlow.click(pay, R.id.payment_selection_type_store_credit_button);
            EditText code = pay.findViewById(R.id.store_credit_entry_edit_text);
            code.setText("SC0000000009");
            AppFlow.click(pay, R.id.store_credit_entry_search_button);
            waitFor("the app's message", () -> AppFlow.dialogText().contains(pay.getString(R.string.NoResultsFound)));

            code.setText("SC0000000001");
            AppFlow.click(pay, R.id.store_credit_entry_search_button);
            waitFor("the credit found", () -> PayingFlow.resumed(pay, StoreCreditConfirmPaymentFragment.class));
            assertEquals(CurrencyFormatter.formatCurrency(new BigDecimal("15.00")), AppFlow.text(pay, R.id.store_credit_confirm_balance_amount));
            AppFlow.click(pay, R.id.store_credit_pay_button);
            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            AppFlow.callsEnded();
            BigDecimal left = Store.dec(flow.backend.store().list("storecredits", 5001, c -> true).get(0), "balance");
            assertEquals(0, new BigDecimal("15").subtract(total).compareTo(left));
        }
    }

    /**
     * A customer attached to the register's order from the header: typing a part of the name
     * offers the customers that match, the one tapped shows in the header and is saved with the
     * order.
     */
    @Test
    public void aCustomerFoundByNameIsAttachedToTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            long id = flow.backend.store().put("customers", JsonParser.parseString("{firstName: Dana, lastName: Reyes}").getAsJsonObject(), 5001).get("id").getAsLong();
            RegisterActivity register = RegisterFlow.register(flow);
            tapMenu(register, "Latte");
            CustomerEditText customer = register.findViewById(R.id.order_restaurant_header_customer_edit_layout);
            EditText name = customer.getEditText();
            name.requestFocus();
            for (String key : new String[] {"R", "e", "y"}) name.append(key);
            AppFlow.idle();
            View lookup = shadowOf(flow.app).getLatestPopupWindow().getContentView();
            RecyclerView found = lookup.findViewById(R.id.customer_lookup_recycler_view);
            waitFor("the customers found", () -> RegisterFlow.texts(found).contains("Dana Reyes"));
            AppFlow.clickRow(lookup, R.id.customer_lookup_recycler_view, "Dana Reyes");
            assertEquals("Dana Reyes", name.getText().toString());

            AppFlow.click(register, R.id.order_save_button);
            waitFor("the order saved with its customer", () -> flow.backend.store().list("orders", 5001,
                    o -> String.valueOf(o).contains("\"Latte\"") && Store.lng(o, "customerId") == id).size() == 1);
        }
    }

    /** Two letters typed over before their search answers: the customers matching the new letters are offered. */
    @Test
    public void aCustomerFoundAfterTheTextIsTypedOver() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            flow.backend.store().put("customers", JsonParser.parseString("{firstName: Dana, lastName: Reyes}").getAsJsonObject(), 5001);
            RegisterActivity register = RegisterFlow.register(flow);
            tapMenu(register, "Latte");
            EditText name = ((CustomerEditText) register.findViewById(R.id.order_restaurant_header_customer_edit_layout)).getEditText();
            name.requestFocus();
            // the server answers the search for "Sm" only once "Rey" is typed over it
            synchronized (flow.backend) {
                for (String key : new String[] {"S", "m"}) name.append(key);
                name.getText().replace(0, 2, "R");
                for (String key : new String[] {"e", "y"}) name.append(key);
            }
            AppFlow.idle();
            RecyclerView found = shadowOf(flow.app).getLatestPopupWindow().getContentView().findViewById(R.id.customer_lookup_recycler_view);
            waitFor("the customers found", () -> RegisterFlow.texts(found).contains("Dana Reyes"));
        }
    }

    /**
     * A customer the store doesn't know yet, added from the header's lookup: the form the lookup's
     * button opens saves the customer on the server, and the customer is shown in the header and
     * saved with the order.
     */
    @Test
    public void aNewCustomerAddedFromTheLookupIsAttachedToTheOrder() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = RegisterFlow.register(flow);
            tapMenu(register, "Latte");
            CustomerEditText customer = register.findViewById(R.id.order_restaurant_header_customer_edit_layout);
            EditText name = customer.getEditText();
            name.requestFocus();
            for (String key : new String[] {"P", "a"}) name.append(key);
            AppFlow.idle();
            shadowOf(flow.app).getLatestPopupWindow().getContentView().findViewById(R.id.customer_lookup_add_customer).performClick();
            AppFlow.idle();
            View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((TextView) form.findViewById(R.id.customer_contact_firstname_edit)).setText("Lee");
            ((TextView) form.findViewById(R.id.customer_contact_lastname_edit)).setText("Park");
            AppFlow.clickText(form, register.getString(R.string.Save));
            waitFor("the customer in the header", () -> "Lee Park".equals(name.getText().toString()));
            AppFlow.callsEnded();
            long id = Store.lng(flow.backend.store().list("customers", 5001, c -> "Park".equals(Store.str(c, "lastName"))).get(0), "id");

            AppFlow.click(register, R.id.order_save_button);
            waitFor("the order saved with its customer", () -> flow.backend.store().list("orders", 5001,
                    o -> String.valueOf(o).contains("\"Latte\"") && Store.lng(o, "customerId") == id).size() == 1);
        }
    }
}
