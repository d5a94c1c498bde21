/*
 * Robolectric tests that add a second, external screen, drive the register through the AppFlow and
 * RegisterFlow helpers, and read what the app's Presentation shows on that screen. Each test adds
 * the screen before opening AppFlow, so the app can find it at start. Each then works inside
 * try-with-resources so the flow is closed when the test ends. After each step, display() finds
 * the showing presentation and texts() flattens its views into one string for the assertions.
 */
package com.talnorio.androidclient.ui.presentation;

import static com.talnorio.androidclient.ui.register.RegisterFlow.register;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapMenu;
import static com.talnorio.androidclient.ui.register.RegisterFlow.texts;
import static com.talnorio.androidclient.ui.register.RegisterFlow.tapPay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Presentation;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.model.cfd.CFDDownloader;
import com.talnorio.androidclient.ui.dashboard.HomeFlow;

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

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import unnamed.CurrencyFormatter;
import unnamed.ServerEnvironment;

/** The customer-facing display on a second screen, as the register feeds it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {

    /** The presentation shown on the second screen. */
    private static Presentation display() {
        // Keeps the last dialog in the shown list that is a Presentation and still showing, so a
        // dismissed earlier presentation cannot be returned.
        Presentation shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof Presentation && dialog.isShowing()) shown = (Presentation) dialog;
        }
        // Fails the calling test at once when no presentation is up, rather than returning null to
        // it.
        assertTrue("no presentation is shown", shown != null);
        return shown;
    }

    /**
     * Only this test runs with a landscape 1280 by 800 main screen; the other tests use
     * Robolectric's default.
     */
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
            // Proves the presentation sits on the added screen and not on the main one.
            assertNotEquals(Display.DEFAULT_DISPLAY, display.getDisplay().getDisplayId());
            String shown = texts(display.getWindow().getDecorView());
            String total = AppFlow.text(register, R.id.order_footer_total_value);
            // The total must be non-empty, because contains("") is true for any string and would
            // pass without checking anything.
            assertTrue(shown, !total.isEmpty() && shown.contains("Latte") && shown.contains("Espresso") && shown.contains(total));
        }
    }

    /** Cash over the total: the change to give back shows on the display beside the paid order, and not under the next order. */
    @Test
    public void theDisplayShowsTheChangeDueAfterACashPayment() throws Exception {
        // type 2 is an external screen, which Android offers for presentations
        ShadowDisplayManager.addDisplay("w800dp-h480dp", 2);
        try (AppFlow flow = new AppFlow()) {
            RegisterActivity register = register(flow);
            tapMenu(register, "Espresso");
            // read once Pay shows it: tapPay waits for the app to calculate the order on its single thread
            tapPay(register);
            // Read only after tapPay, because the amount is calculated on the app's thread.
            BigDecimal total = talnorio.getInstance().getOrderManager().getActiveOrder().getOrderAmount();
            PaymentActivity pay = flow.next(PaymentActivity.class);
            AppFlow.click(pay, R.id.payment_selection_type_cash_button);
            PaymentEditText tender = pay.findViewById(R.id.payment_selection_tender_amount_edit_text);
            // Clears any amount filled in beforehand, so the keys alone set the tender that later
            // checks expect as $30.00.
            tender.clearAmount();
            for (String key : new String[] {"3", "0", "00"}) tender.appendDigit(key);
            AppFlow.click(pay, R.id.payment_selection_pay_button);
            // The change screen appears asynchronously after Pay, so wait for its view before
            // clicking it.
            AppFlow.waitFor("the change screen", () -> pay.findViewById(R.id.cash_back_issue_text_view) != null);
            AppFlow.click(pay, R.id.cash_back_issue_text_view);
            // The display updates on its own schedule, so wait for the CashBack label before
            // reading the text.
            AppFlow.waitFor("the change on the display", () -> texts(display().getWindow().getDecorView()).contains(pay.getString(R.string.CashBack)));
            String shown = texts(display().getWindow().getDecorView());
            // The expected change is 30.00 minus the order total; for example, a 3.50 total gives
            // 26.50, formatted as the app formats currency.
            String change = CurrencyFormatter.formatCurrency(new BigDecimal("30.00").subtract(total));
            // Label and amount must be adjacent with one space, which ties the shown amount to the
            // change label.
            assertTrue(shown, shown.contains(pay.getString(R.string.CashBack) + " " + change) && shown.contains("Espresso") && shown.contains("$30.00"));

            // the next order shows none of the paid one's payments
            AppFlow.waitFor("the receipt options", () -> pay.findViewById(R.id.receipt_options_skip_button) != null);
            // Skipping the receipt ends the sale; the next order must not start until the payment
            // activity is finishing.
            AppFlow.click(pay, R.id.receipt_options_skip_button);
            AppFlow.waitFor("the sale to end", pay::isFinishing);
            tapMenu(register, "Latte");
            AppFlow.idle();
            shown = texts(display().getWindow().getDecorView());
            // The new order must show neither the old tender nor the Exchange label.
            assertTrue(shown, shown.contains("Latte") && !shown.contains("$30.00") && !shown.contains(pay.getString(R.string.Exchange)));
        }
    }

    /**
     * The merchant's splash, the image its guest-mode setting names (kept in the backend's file
     * store), shows on the display when the register is left with no order.
     */
    @Test
    public void theSplashShowsWhenTheRegisterIsLeftIdle() throws Exception {
        // type 2 is an external screen, which Android offers for presentations
        ShadowDisplayManager.addDisplay("w800dp-h480dp", 2);
        try (AppFlow flow = new AppFlow()) {
            String url = ServerEnvironment.getCustomServerUrl(flow.app) + "/blob/5001/cfd/splash.png";
            // An 8 by 8 RGB image is encoded to PNG in memory, so its byte count is known for the
            // download check.
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.getOutputStream().write(png.toByteArray());
            // Only a 200 answer means the image is stored and can be downloaded by the app.
            assertEquals(200, put.getResponseCode());
            JsonObject setting = new JsonObject();
            setting.addProperty("paramName", "guest_mode_splash");
            setting.addProperty("paramValue", url);
            setting.addProperty("settingType", "general");
            // Added to the settings before the register opens, so the app reads the splash URL
            // when it loads them.
            HomeFlow.settings(flow).getAsJsonArray("generalSettings").add(setting);

            RegisterActivity register = register(flow);
            // The download is complete when the local file is exactly as long as the uploaded PNG.
            AppFlow.waitFor("the splash downloaded", () -> new File(CFDDownloader.Companion.getSplashFullPath()).length() == png.size());
            // Going back leaves the register with no order, which is when the splash should show.
            register.onBackPressed();
            AppFlow.waitFor("the splash on the display", () -> splash(display().getWindow().getDecorView()) != null);
        }
    }

    /** The image shown on the display, or null while none shows. */
    private static ImageView splash(View view) {
        // An invisible view hides its whole subtree, so nothing under it counts.
        if (view.getVisibility() != View.VISIBLE) return null;
        // An ImageView counts only once it holds a drawable, that is, once an image is actually
        // set.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) return (ImageView) view;
        // Searches depth-first and returns the first match in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = splash(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
