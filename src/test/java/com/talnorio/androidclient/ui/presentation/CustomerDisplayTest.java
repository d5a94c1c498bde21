package com.talnorio.androidclient.ui.presentation;

import static com.talnorio.androidclient.ui.register.RegisterFlow.register;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static com.talnorio.androidclient.ui.register.RegisterFlow.texts;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Presentation;
import android.view.Display;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.keyboard.PaymentEditText;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.math.BigDecimal;

import unnamed.CurrencyFormatter;

/** The customer-facing display on a second screen, as the register feeds it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {

    /** The presentation shown on the second screen. */
    private static Presentation display() {
        Presentation shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof Presentation && dialog.isShowing()) shown = (Presentation) dialog;
        }
        assertTrue("no presentation is shown", shown != null);
        return shown;
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void theDisplayShowsTheOrderAndItsTotalAsItemsAreAdded() throws Exception {
        // type 2 is an external screen, which Android offers for presentations
        ShadowDisplayManager.addDisplay("w800dp-h480dp", 2);
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Latte");
            tapMenu(register, "Espresso");
            AppFlow.idle();
            Presentation display = display();
            assertNotEquals(Display.DEFAULT_DISPLAY, display.getDisplay().getDisplayId());
            String shown = texts(display.getWindow().getDecorView());
            String total = AppFlow.text(register, R.id.order_footer_total_value);
            assertTrue(shown, !total.isEmpty() && shown.contains("Latte") && shown.contains("Espresso") && shown.contains(total));
        }
    }

    /** Cash over the total: the change to give back shows on the display beside the paid order. */
    @Test
    public void theDisplayShowsTheChangeDueAfterACashPayment() throws Exception {
        // type 2 is an external screen, which Android offers for presentations
        ShadowDisplayManager.addDisplay("w800dp-h480dp", 2);
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Espresso");
            BigDecimal total = talnorio.getInstance().getDataStore().getActiveOrder().getOrderAmount();
            AppFlow.click(register, R.id.order_fragment_pay_text);
            PaymentActivity pay = flow.next(PaymentActivity.class);
            AppFlow.click(pay, R.id.payment_selection_type_cash_button);
            PaymentEditText tender = pay.findViewById(R.id.payment_selection_tender_amount_edit_text);
            tender.clearAmount();
            for (String key : new String[] {"3", "0", "00"}) tender.appendDigit(key);
            AppFlow.click(pay, R.id.payment_selection_pay_button);
            AppFlow.waitFor("the change screen", () -> pay.findViewById(R.id.cash_back_issue_text_view) != null);
            AppFlow.click(pay, R.id.cash_back_issue_text_view);
            AppFlow.waitFor("the change on the display", () -> texts(display().getWindow().getDecorView()).contains(pay.getString(R.string.CashBack)));
            String shown = texts(display().getWindow().getDecorView());
            String change = CurrencyFormatter.formatCurrency(new BigDecimal("30.00").subtract(total));
            assertTrue(shown, shown.contains(pay.getString(R.string.CashBack) + " " + change) && shown.contains("Espresso"));
        }
    }
}
