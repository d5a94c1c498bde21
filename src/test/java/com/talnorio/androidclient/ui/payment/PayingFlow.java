package com.talnorio.androidclient.ui.payment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;
import com.talnorio.androidclient.ui.order.RefundFlow;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import backend.Store;
import butterknife.internal.DebouncingOnClickListener;
import unnamed.PrintManager;
import unnamed.PrintingFlow;

/**
 * Shared steps of the paying and closed-order tests: the owner signed in from the app's start to
 * Home (RefundFlow), an order taken on the register up to its payment screen, store settings made
 * on the server, a receipt printer, and what the backend and the printer stand-ins hold afterwards.
 */
public final class PayingFlow implements AutoCloseable {
    /** The owner signed in from the app's start, on Home. */
    public final RefundFlow ui;
    /** The payment screen that the register opened for the order taken last. */
    public PaymentActivity screen;
    private File paper;

    public PayingFlow() throws Exception {
        ui = new RefundFlow();
    }

    /**
     * Lets the print queue and the app's queue of server calls finish what is under way, so that
     * none of it reaches the next test's backend (which gives out the same order ids).
     */
    @Override
    public void close() {
        if (paper != null) PrintingFlow.waitFor("the print queue to finish", () -> PrintManager.INSTANCE.getQueue().isEmpty() && !PrintManager.INSTANCE.hasCurrentJob());
        ui.close();
    }

    /** The given products tapped on a new order on the register, then Pay: the order that the payment screen (screen) takes. */
    public OrderDetails order(long... products) {
        screen = ui.pay(products);
        return talnorio.getInstance().getOrderManager().getActiveOrder();
    }

    /** The order's payments of the given type that the backend recorded. */
    public List<JsonObject> payments(OrderDetails order, String type) {
        return ui.app.backend.store().list("payments", 5001, p -> Store.lng(p, "orderId") == order.getId() && type.equals(Store.str(p, "paymentType")));
    }

    /** Sets one of the store's general settings on the server, as the back office does, and signs in again by PIN to load it. */
    public void storeSetting(String name, String value) throws Exception {
        JsonObject setting = new JsonObject();
        setting.addProperty("paramName", name);
        setting.addProperty("paramValue", value);
        setting.addProperty("settingType", "general");
        ui.app.backend.store().get("merchants", 5001, 0).getAsJsonObject("settings").getAsJsonArray("generalSettings").add(setting);
        ui.signInAs("123456");
        AppFlow.callsEnded();
    }

    /** The printer stand-ins' paper in a fresh folder, and a receipt printer added as the printer settings add it. */
    public void receiptPrinter() throws IOException {
        paper = RefundFlow.receiptPrinter();
    }

    /** The text of every job printed so far. */
    public String printed() {
        return PrintingFlow.printed(paper);
    }

    /**
     * Taps a view whose click ButterKnife debounces: its static flag is re-armed through a handler
     * on the first test's main looper, which no later test's looper runs, so it is re-armed here.
     */
    public static void tap(View view) {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** Whether a fragment of the given type is resumed on the screen. */
    public static boolean resumed(FragmentActivity screen, Class<?> type) {
        return screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isResumed());
    }
}
