package com.talnorio.androidclient.ui.payment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.api.TestBackend;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.gateway.SignedInStore;
import com.talnorio.androidclient.talnorio;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Store;
import butterknife.internal.DebouncingOnClickListener;
import org.greenrobot.eventbus.EventBus;
import unnamed.OrderManager;
import unnamed.PrintManager;
import unnamed.PrintingFlow;

/**
 * Shared steps of the paying and closed-order tests: the signed-in store (SignedInStore), an order
 * saved as the register saves it before it opens the payment screen, store settings made on the
 * server, a receipt printer, and what the backend and the printer stand-ins hold afterwards.
 */
public final class PayingFlow implements AutoCloseable {
    public final SignedInStore store;
    private File paper;

    /**
     * Starts on a fresh default event bus: the payment screens that earlier tests in this JVM left
     * open stay subscribed to the old one (they would not outlive a real process).
     */
    public PayingFlow() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        store = new SignedInStore();
    }

    /**
     * Lets the print queue and the app's queue of server calls finish what is under way, so that
     * none of it reaches the next test's backend (which gives out the same order ids).
     */
    @Override
    public void close() {
        if (paper != null) PrintingFlow.waitFor("the print queue to finish", () -> PrintManager.INSTANCE.getQueue().isEmpty() && !PrintManager.INSTANCE.hasCurrentJob());
        PrintingFlow.waitFor("the queued calls to be sent", () -> !talnorio.getInstance().getMemoryTrimmer().hasPendingTasks());
        store.close();
    }

    /** The given products on a new order, saved as the register saves it before it opens the payment screen. */
    public OrderDetails order(long... products) throws Exception {
        OrderManager orders = talnorio.getInstance().getDataStore();
        orders.createNewOrder();
        OrderDetails order = orders.getActiveOrder();
        for (long id : products) order.addProductOrderItem(OrderItem.orderItemWithMenuItem(talnorio.getInstance().getTransactionStore().findProductById(id)));
        order.calculateOrder();
        AtomicBoolean saved = new AtomicBoolean();
        orders.saveOrder(ApplicationProvider.getApplicationContext(), order, false, () -> saved.set(true));
        SignedInStore.waitFor(saved::get, "the saved order");
        return order;
    }

    /** The order's payments of the given type that the backend recorded. */
    public List<JsonObject> payments(OrderDetails order, String type) {
        return store.backend.store().list("payments", 5001, p -> Store.lng(p, "orderId") == order.getId() && type.equals(Store.str(p, "paymentType")));
    }

    /** Sets one of the store's general settings on the server, as the back office does, and signs in again to load it. */
    public void storeSetting(String name, String value) throws Exception {
        JsonObject setting = new JsonObject();
        setting.addProperty("paramName", name);
        setting.addProperty("paramValue", value);
        setting.addProperty("settingType", "general");
        store.backend.store().get("merchants", 5001, 0).getAsJsonObject("settings").getAsJsonArray("generalSettings").add(setting);
        TestBackend.signInAndSyncStore();
    }

    /** The printer stand-ins' paper in a fresh folder, and a receipt printer added as the printer settings add it. */
    public void receiptPrinter() throws IOException {
        paper = Files.createTempDirectory("printer-out").toFile();
        System.setProperty("printer.out", paper.getPath());
        PrintingFlow.addReceiptPrinter("Front", "SP700", "localhost", "00:00:00:00:00:02");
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
