package unnamed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talnorio.androidclient.api.TestBackend;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.AppFlow;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Shared setup of the printing tests: the backend stand-in with the app pointed at it, the owner
 * signed in with the store info and menu loaded as the app loads them, and the paper of the printer
 * stand-ins (printerstub.PrinterOutput) in a fresh folder.
 */
public final class PrintingFlow implements AutoCloseable {
    public final AppFlow ui = new AppFlow();
    public final Backend backend = ui.backend;
    public final Application app = ui.app;
    public final File paper;

    public PrintingFlow() throws Exception {
        paper = Files.createTempDirectory("printer-out").toFile();
        System.setProperty("printer.out", paper.getPath());
    }

    @Override
    public void close() {
        ui.close();
    }

    /** Sets one of the store's general settings on the server, as the back office does. */
    public void storeSetting(String name, String value) {
        JsonObject setting = new JsonObject();
        setting.addProperty("paramName", name);
        setting.addProperty("paramValue", value);
        setting.addProperty("settingType", "general");
        backend.store().get("merchants", 5001, 0).getAsJsonObject("settings").getAsJsonArray("generalSettings").add(setting);
    }

    /** Signs the owner in; the store sync loads the store info and the menu (with its printers). */
    public PrintingFlow signedIn() throws Exception {
        TestBackend.signInAndSyncStore();
        return this;
    }

    /** Adds a printer through the app's printer API and makes it the receipt printer, as the settings do. */
    public static PrinterInfo addReceiptPrinter(String name, String model, String ip, String mac) throws IOException {
        PrinterInfo printer = new PrinterInfo();
        printer.setPrinterName(name);
        printer.setModelName(model);
        printer.setIpAddress(ip);
        printer.setMacAddress(mac);
        printer.setAllCategory(true);
        ArrayList<PrinterInfo> added = PrinterApi.addPrintersBlocking(Arrays.asList(printer)).body().getPrinters();
        ArrayList<PrinterInfo> printers = PrinterApi.assignReceiptPrinter(added.get(added.size() - 1)).body().getPrinters();
        talnorio.getInstance().getPrinterManager().setPrinters(printers);
        return talnorio.getInstance().getPrinterManager().getReceiptPrinter();
    }

    /** An order of the given menu products, one each, calculated as the register does. */
    public static OrderDetails order(long... productIds) {
        OrderDetails order = new OrderDetails();
        for (long id : productIds) {
            OrderItem item = OrderItem.orderItemWithMenuItem(talnorio.getInstance().getMenuRegistry().findProductById(id));
            order.addProductOrderItem(item);
        }
        order.calculateOrder();
        return order;
    }

    /** The text of every printed job so far, in the order printed. */
    public String printed() {
        return printed(paper);
    }

    /** The text of every job printed into the folder, in the order printed. */
    public static String printed(File paper) {
        StringBuilder all = new StringBuilder();
        File[] jobs = paper.listFiles((dir, name) -> name.endsWith(".txt"));
        if (jobs == null) return "";
        Arrays.sort(jobs, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File job : jobs) {
            try {
                all.append(new String(Files.readAllBytes(job.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
        return all.toString();
    }

    /**
     * Waits, running the main thread's queue, until a printed job contains the text and the app's
     * print queue has heard that every job is done.
     */
    public String waitForPrinted(String text) {
        waitFor("\"" + text + "\" on the printer's paper", () -> printed().contains(text));
        waitFor("the print queue to finish", () -> PrintManager.INSTANCE.getQueue().isEmpty() && !PrintManager.INSTANCE.hasCurrentJob());
        return printed();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 90_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
