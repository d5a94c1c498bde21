/*
 * Starts each printing job through the app's own entry points and checks the text written to the
 * printer paper: the payment receipt, the kitchen ticket, the cash drawer and the clock-out time
 * sheet. A fresh PrintingFlow is built before each test and closed after it. Each test signs in
 * itself, so it can first change data the sign-in sync loads. Every printer is added with
 * PrintingFlow.addReceiptPrinter, which makes it the receipt printer for all categories.
 * waitForPrinted waits for a marker and for an empty print queue, then returns all printed text
 * for regex checks, where (?s) lets .* span lines.
 */
package unnamed;

import static com.talnorio.androidclient.ui.AppFlow.click;
import static com.talnorio.androidclient.ui.AppFlow.enterPin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonParser;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.authentication.DeclareTipsFragment;
import com.talnorio.androidclient.ui.authentication.pin.PinLoginActivity;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.AppFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Each printing job started as the app starts it, on the printers configured on this machine
 * (stubs/printers.conf: an Epson TM-U220 and a Star SP700), read back from the printer stand-ins'
 * paper.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingJobsTest {
    private PrintingFlow flow;

    @Before
    public void signIn() throws Exception {
        // Not signed in here, so tests that seed the server can do it before calling signedIn.
        flow = new PrintingFlow();
    }

    @After
    public void stop() {
        flow.close();
    }

    /** The customer copy that the payment screen prints after a cash sale. */
    @Test
    public void saleReceiptListsTheItemsTaxAndTotal() throws Exception {
        // signedIn returns the flow, so the static addReceiptPrinter is reached through it.
        flow.signedIn().addReceiptPrinter("Front", "SP700", "localhost", "00:00:00:00:00:02");
        OrderDetails order = PrintingFlow.order(4001, 4002);
        Payment payment = new Payment();
        payment.initForOrder(order, "CLIENT", "CASH");
        PrintOptions options = new PrintOptions();
        options.setShowItemDetails(true);
        options.setShowImportantInfo(true);
        options.setCutPaper(true);
        // The copy descriptor feeds the options' label, which the last check expects on a line of
        // its own.
        options.setCopyDescriptor(flow.app.getString(R.string.CustomerCopy));
        ReceiptPrinter.createForDefaultPrinter(flow.app).printPaymentReceipt(flow.app, order, payment, options);

        String paper = flow.waitForPrinted("[cut]");
        assertTrue(paper, paper.startsWith("# SP700 TCP:localhost\nCorner Cafe\n"));
        assertTrue(paper, paper.matches("(?s).*Espresso +\\$2\\.50\nLatte +\\$3\\.75\n.*"));
        // The items 2.50 + 3.75 give a subtotal of 6.25, and 8.25% of that is 0.515625, printed as
        // 0.52; the total is 6.25 + 0.52 = 6.77, which is also the cash amount paid.
        assertTrue(paper, paper.matches("(?s).*Subtotal +\\$6\\.25\nSales Tax \\(8\\.25%\\) +\\$0\\.52\nTotal +\\$6\\.77\n.*"));
        assertTrue(paper, paper.matches("(?s).*Amount paid +\\$6\\.77\n.*") && paper.contains("\n" + options.getLabel() + "\n"));
    }

    /** Send on the order panel: the kitchen printer gets a ticket of the unsent items. */
    @Test
    public void kitchenTicketOfAnOrderSentFromTheRegister() throws Exception {
        // The kitchen printer is also the receipt printer and covers all categories.
        PrinterInfo kitchen = flow.signedIn().addReceiptPrinter("Kitchen", "TM-U220", "127.0.0.1", "00:00:00:00:00:01");
        OrderDetails order = PrintingFlow.order(4001, 4002);
        talnorio.getInstance().getOrderManager().sendItemsToKitchen(flow.app, order, null, null, true, false);

        String paper = flow.waitForPrinted("[cut]");
        assertTrue(paper, paper.startsWith("# TM-U220 TCP:127.0.0.1\n"));
        assertTrue(paper, paper.contains("Order number: " + order.getTransactionCode()));
        // Each item sits on its own line under Items, followed by ticket number 1.
        assertTrue(paper, paper.matches("(?s).*Items +\n+Espresso +\n+Latte +\n+Ticket number: 1\n.*"));
        // Sending marks every item of the order as fully sent to the kitchen.
        assertTrue(order.getOrderItems().stream().allMatch(item -> item.isSentAllToKitchen()));
    }

    /** A kitchen printer for every category that also has a tag of the item lists the item once. */
    @Test
    public void kitchenTicketListsAnItemOfThePrintersCategoryAndTagOnce() throws Exception {
        // The tag goes on the product before sign-in, so the menu sync loads it.
        flow.backend.store().get("products", 4001, 5001).add("tags", JsonParser.parseString("[{tagId: 9101, name: 'Bar'}]"));
        PrinterInfo kitchen = flow.signedIn().addReceiptPrinter("Kitchen", "TM-U220", "127.0.0.1", "00:00:00:00:00:01");
        // The printer takes the product's own tags and is saved on the server, so it matches the
        // item both by category and by tag.
        kitchen.setTags(talnorio.getInstance().getMenuRegistry().findProductById(4001L).getTags());
        PrinterApi.editPrintersBlocking(Arrays.asList(kitchen));
        talnorio.getInstance().getOrderManager().sendItemsToKitchen(flow.app, PrintingFlow.order(4001), null, null, true, false);

        String paper = flow.waitForPrinted("[cut]");
        // Espresso appears once between Items and the ticket number, not once for each match.
        assertTrue(paper, paper.matches("(?s).*Items +\n+Espresso +\n+Ticket number: 1\n.*"));
    }

    /** No sale on the order panel opens the drawer through the receipt printer. */
    @Test
    public void noSaleKicksTheCashDrawer() throws Exception {
        flow.signedIn().addReceiptPrinter("Front", "TM-U220", "127.0.0.1", "00:00:00:00:00:01");
        talnorio.getInstance().getPrinterManager().openCashDrawer();

        // Comparing the whole paper shows that the drawer job prints only the header and the kick
        // marker.
        assertEquals("# TM-U220 TCP:127.0.0.1\n[drawer kick]\n", flow.waitForPrinted("[drawer kick]"));
    }

    /** Clock-out on the PIN screen with declared tips, then Yes to printing the time sheet. */
    @Test
    public void timeSheetPrintedAtClockOut() throws Exception {
        // Declared tips are turned on before sign-in, because the sync loads the store settings.
        flow.storeSetting("declareTips", "true");
        flow.signedIn().addReceiptPrinter("Front", "SP700", "localhost", "00:00:00:00:00:02");
        PinLoginActivity pin = Robolectric.buildActivity(PinLoginActivity.class).setup().get();
        enterPin(pin, "123456");
        click(pin, R.id.calc_clock_in);
        // The clock-in is done once a timesheet is stored on the server.
        PrintingFlow.waitFor("the clock-in", () -> !flow.backend.store().list("timesheets", 5001, t -> true).isEmpty());
        // the clock-in's store sync ends before the clock-out, as a person's next tap comes later
        AppFlow.callsEnded();
        enterPin(pin, "123456");
        click(pin, R.id.calc_clock_out);
        // Fragments are looked up by their class's simple name used as the tag, and the lookup
        // gives null until the fragment is added.
        PrintingFlow.waitFor("the tips dialog", () -> fragment(pin, DeclareTipsFragment.class) != null);
        Fragment tips = fragment(pin, DeclareTipsFragment.class);
        ((CurrencyEditText) tips.getView().findViewById(R.id.declare_tips_edit_tips_amount)).setAmount(new BigDecimal("5.00"));
        tips.getView().findViewById(R.id.declare_tips_button_submit).performClick();
        PrintingFlow.waitFor("the time sheet prompt", () -> fragment(pin, TimeSheetPrintFragment.class) != null);
        fragment(pin, TimeSheetPrintFragment.class).getView().findViewById(R.id.print_time_sheet_button_yes).performClick();

        String paper = flow.waitForPrinted("[cut]");
        assertTrue(paper, paper.contains("\nAlex Owner(Admin) "));
        assertTrue(paper, paper.matches("(?s).*\nClock in time: \\d\\d:\\d\\d [AP]M *\n.*"));
        // The 5.00 typed into the tips dialog prints as declared tips, next to zero tips and zero
        // sales.
        assertTrue(paper, paper.matches("(?s).*Clock out time: \\d\\d:\\d\\d [AP]M *\n.*Declared tips +\\$5\\.00\nTips +\\$0\\.00\nSales +\\$0\\.00\n.*"));
        // After Yes the prompt must close; the fragment is looked up again on every poll.
        PrintingFlow.waitFor("the prompt to close", () -> !fragment(pin, TimeSheetPrintFragment.class).isAdded());
    }

    private static Fragment fragment(PinLoginActivity screen, Class<?> type) {
        return screen.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }
}
