/*
 * Checks the printing rules and the messages the user gets, each test against a fresh PrintingFlow
 * built before it and closed after it. Messages are caught by registering this test object on the
 * default EventBus, so every DialogParams posted during a test lands in the dialogs list for
 * assertions. The registration is undone before the flow closes, so later tests' messages do not
 * reach an old test object.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epson.epos2.printer.PrinterStatusInfo;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the printing jobs rest on: what is printed where, and what the user is told. */
@RunWith(RobolectricTestRunner.class)
public class PrintingRulesTest {
    private PrintingFlow flow;
    /**
     * JUnit creates a new test object for each test method, so this list starts empty in every
     * test.
     */
    private final List<DialogParams> dialogs = new ArrayList<>();

    /**
     * With EventBus's default thread mode the handler runs on the posting thread, so a dialog
     * posted synchronously is already listed when the posting call returns.
     */
    @Subscribe
    public void onDialog(DialogParams params) {
        dialogs.add(params);
    }

    @Before
    public void start() throws Exception {
        flow = new PrintingFlow();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        flow.close();
    }

    /** With the store's "item details on receipts" off, the payment screen's receipt keeps only the totals. */
    @Test
    public void receiptWithoutItemDetailsKeepsTheTotals() throws Exception {
        // Turned off on the server before sign-in, then read back from the merchant data so the
        // options follow the store setting.
        flow.storeSetting("showItemDetailsOnReceipts", "false");
        flow.signedIn().addReceiptPrinter("Front", "SP700", "localhost", "00:00:00:00:00:02");
        OrderDetails order = PrintingFlow.order(4001, 4002);
        Payment payment = new Payment();
        payment.initForOrder(order, "CLIENT", "CASH");
        PrintOptions options = new PrintOptions();
        options.setShowItemDetails(talnorio.getInstance().getAppComponent().getMerchantData().isShowItemDetailsOnReceipts());
        ReceiptPrinter.createForDefaultPrinter(flow.app).printPaymentReceipt(flow.app, order, payment, options);

        String paper = flow.waitForPrinted("[cut]");
        // The total of 6.77 still prints, but neither an item name nor the order items heading
        // does.
        assertTrue(paper, paper.matches("(?s).*Total +\\$6\\.77\n.*"));
        assertFalse(paper, paper.contains("Espresso") || paper.contains(flow.app.getString(R.string.OrderItems)));
    }

    /** A printer excluded from order tickets gets none; the one for all categories does. */
    @Test
    public void kitchenTicketGoesOnlyToThePrintersOfTheItemsCategories() throws Exception {
        PrinterInfo front = flow.signedIn().addReceiptPrinter("Front", "SP700", "localhost", "00:00:00:00:00:02");
        // Front is marked excluded and saved; the kitchen printer added next becomes the receipt
        // printer and covers all categories.
        front.setExcluded(true);
        PrinterApi.editPrintersBlocking(java.util.Arrays.asList(front));
        flow.addReceiptPrinter("Kitchen", "TM-U220", "127.0.0.1", "00:00:00:00:00:01");
        talnorio.getInstance().getOrderManager().sendItemsToKitchen(flow.app, PrintingFlow.order(4002), null, null, false, false);

        String paper = flow.waitForPrinted("[cut]");
        // Only the kitchen printer's job reaches the paper, and it lists the Latte.
        assertTrue(paper, paper.startsWith("# TM-U220 ") && paper.contains("Latte"));
        assertFalse(paper, paper.contains("# SP700"));
    }

    /** With no receipt printer chosen the user is warned, and no receipt or drawer job is queued. */
    @Test
    public void noReceiptPrinterChosenWarnsAndPrintsNothing() throws Exception {
        // Signed in without adding a printer, so no receipt printer is chosen.
        flow.signedIn();
        OrderDetails order = PrintingFlow.order(4001);
        Payment payment = new Payment();
        payment.initForOrder(order, "CLIENT", "CASH");
        ReceiptPrinter.createForDefaultPrinter(flow.app).printPaymentReceipt(flow.app, order, payment, new PrintOptions());
        talnorio.getInstance().getPrinterManager().openCashDrawer();

        // Two jobs are tried but only one dialog is posted, and nothing reaches the queue or the
        // paper; printed returns an empty string when no job file exists.
        assertEquals(1, dialogs.size());
        assertEquals(flow.app.getString(R.string.NoReceiptPrinterSelected), dialogs.get(0).message);
        assertTrue(PrintManager.INSTANCE.getQueue().isEmpty());
        assertEquals("", flow.printed());
    }

    /** An Epson printer that reports itself offline shows the offline and no-response messages. */
    @Test
    public void offlinePrinterStatusShowsTheError() {
        // A newly built PrinterStatusInfo is reported as an error, so reportPrinterErrors returns
        // true and posts one dialog.
        assertTrue(PrinterInfoUtils.reportPrinterErrors(flow.app, new PrinterStatusInfo()));
        assertEquals(1, dialogs.size());
        assertEquals(flow.app.getString(R.string.Error), dialogs.get(0).title);
        // The message is the offline text followed directly by the no-response text, with no
        // separator between them.
        assertEquals(flow.app.getString(R.string.handlingmsg_err_offline) + flow.app.getString(R.string.handlingmsg_err_no_response), dialogs.get(0).message);
    }
}
