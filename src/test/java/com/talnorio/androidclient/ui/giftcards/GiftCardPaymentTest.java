package com.talnorio.androidclient.ui.giftcards;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.clickRow;
import static com.talnorio.androidclient.ui.AppFlow.waitFor;
import static com.talnorio.androidclient.ui.giftcards.GiftCardActionsTest.find;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.dashboard.BackOfficeActivity;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;
import com.talnorio.androidclient.ui.payment.PayingFlow;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.payment.PaymentTendersTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import backend.Store;
import unnamed.ReceiptOptionsFragment;

/** A gift card activated in the back office, then taken as the tender for a sale on the register. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardPaymentTest {
    private static final String CARD = "6006491234567890";

    @Test
    public void payWithAGiftCard() throws Exception {
        try (AppFlow flow = new AppFlow()) {
            HomeFlow.feature(flow, "GIFTCARD").addProperty("metaData", "{\"type\": \"talnorio\"}");
            Activity home = HomeFlow.home(flow);
            clickRow(home, R.id.home_recycler, home.getString(R.string.BackOffice));
            FragmentActivity office = (FragmentActivity) flow.next(BackOfficeActivity.class);
            clickRow(office, R.id.back_office_navigation_recycler, office.getString(R.string.GiftCard));
            GiftCardActionsTest.submit(find(office.getSupportFragmentManager(), GiftCardActionsFragment.class), "25.00", CARD);
            waitFor("the activation", () -> find(office.getSupportFragmentManager(), GiftCardActionResultsFragment.class) != null);

            PaymentActivity pay = PaymentTendersTest.pay(flow, home, "Espresso");
            click(pay, R.id.payment_selection_type_gift_card_button);
            click(pay, R.id.payment_selection_pay_button);
            waitFor("the gift card entry", () -> PayingFlow.resumed(pay, PaymentGiftCardEntryFragment.class));
            clickRow(pay, R.id.payment_gift_card_entry_recycler_view, pay.getString(R.string.ManualCardEntry));
            waitFor("the card number entry", () -> PayingFlow.resumed(pay, ManualGiftCardEntry.class));
            ((TextView) pay.findViewById(R.id.manual_gift_card_edit_text)).setText(CARD);
            PayingFlow.tap(pay.findViewById(R.id.manual_gift_card_button));

            waitFor("the receipt options", () -> PayingFlow.resumed(pay, ReceiptOptionsFragment.class));
            BigDecimal total = new BigDecimal("2.71");
            assertEquals(pay.getString(R.string.AmountChargedValue, "$2.71"), AppFlow.text(pay, R.id.receipt_options_amount_paid_label));
            waitFor("the recorded payment", () -> !payments(flow).isEmpty());
            AppFlow.callsEnded();
            JsonObject payment = payments(flow).get(0);
            assertEquals(0, total.compareTo(Store.dec(payment, "paymentAmount")));
            JsonObject account = flow.backend.store().list("giftcardaccounts", 5001, a -> CARD.equals(Store.str(a, "cardNo"))).get(0);
            assertEquals(0, new BigDecimal("25.00").subtract(total).compareTo(Store.dec(account, "balance")));
        }
    }

    private static List<JsonObject> payments(AppFlow flow) {
        return flow.backend.store().list("payments", 5001, p -> "GCRD".equals(Store.str(p, "paymentType")));
    }
}
