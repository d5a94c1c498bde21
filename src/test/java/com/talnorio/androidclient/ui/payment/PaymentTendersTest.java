package com.talnorio.androidclient.ui.payment;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Store;
import unnamed.ReceiptOptionsFragment;

/**
 * The tenders and receipt choices of the payment screen as a user reaches it from the app's start
 * (sign-in, Home, Register, an Espresso on the order, Pay), each checked on the screen and in the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTendersTest {

    /** Text on the receipt options: the number typed sends nothing until Send; then the server texts the receipt. */
    @Test
    public void receiptByText() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            PaymentActivity pay = pay(flow, HomeFlow.home(flow), "Espresso");
            click(pay, R.id.payment_selection_type_check_button);
            click(pay, R.id.payment_selection_pay_button);
            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            click(pay, R.id.receipt_options_text_button);
            waitFor("the phone number form", () -> pay.findViewById(R.id.send_text_phone_edit_text) != null);
            ((TextView) pay.findViewById(R.id.send_text_phone_edit_text)).setText(" 2175550123 ");
            AppFlow.callsEnded();
            assertTrue(texts(flow).isEmpty());

            PayingFlow.tap(pay.findViewById(R.id.send_text_send_button));
            waitFor("the texted receipt", () -> !texts(flow).isEmpty());
            JsonObject sent = texts(flow).get(0);
            assertEquals("2175550123", Store.str(sent, "to"));
            assertEquals(1, texts(flow).size());
            waitFor("the app's word that it was sent", () -> pay.getString(R.string.TextSent).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Opens the register from Home, taps the products on the order and Pay: the payment screen. */
    public static PaymentActivity pay(AppFlow flow, Activity home, String... products) {
        clickRow(home, R.id.home_recycler, home.getString(R.string.Register));
        RegisterActivity register = flow.next(RegisterActivity.class);
        for (String product : products) clickRow(register, R.id.main_menu_fragment_items_recyclerview, product);
        click(register, R.id.order_fragment_pay_text);
        return flow.next(PaymentActivity.class);
    }

    /** The receipts the server was asked to send by text (notification category 1). */
    private static List<JsonObject> texts(AppFlow flow) {
        return flow.backend.store().list("notifications", 5001, n -> n.has("request") && Store.lng(n.getAsJsonObject("request"), "notificationCat") == 1);
    }
}
