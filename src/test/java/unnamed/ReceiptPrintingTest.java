package unnamed;

import static org.junit.Assert.assertTrue;

import com.talnorio.androidclient.model.order.OrderDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintingTest {
    private PrintingFlow flow;

    @Before
    public void signIn() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        flow = new PrintingFlow().signedIn();
    }

    @After
    public void stop() {
        flow.close();
    }

    @Test
    public void saleReceipt() throws Exception {
        flow.addReceiptPrinter("Front", "SP700", "localhost", "00:00:00:00:00:02");
        OrderDetails order = PrintingFlow.order(4001, 4002);
        Payment payment = new Payment();
        payment.initForOrder(order, "CLIENT", "CASH");
        PrintOptions options = new PrintOptions();
        options.setCutPaper(true);
        options.setCopyDescriptor("Customer Copy");
        ReceiptPrinter.createForDefaultPrinter(flow.app).printPaymentReceipt(flow.app, order, payment, options);
        String out = flow.waitForPrinted("Latte");
        System.out.println(out);
    }

    @Test
    public void kitchen() throws Exception {
        flow.addReceiptPrinter("Kitchen", "TM-U220", "127.0.0.1", "00:00:00:00:00:01");
        OrderDetails order = PrintingFlow.order(4001, 4002);
        com.talnorio.androidclient.talnorio.getInstance().getDataStore().sendItemsToKitchen(flow.app, order, null, null, false, false);
        String out = flow.waitForPrinted("Latte");
        System.out.println(out);
    }

    @Test
    public void drawer() throws Exception {
        flow.addReceiptPrinter("Kitchen", "TM-U220", "127.0.0.1", "00:00:00:00:00:01");
        com.talnorio.androidclient.talnorio.getInstance().getSettingsStore().openCashDrawer();
        String out = flow.waitForPrinted("drawer");
        System.out.println(out);
        flow.addReceiptPrinter("Front", "SP700", "localhost", "00:00:00:00:00:02");
        com.talnorio.androidclient.talnorio.getInstance().getSettingsStore().openCashDrawer();
        PrintingFlow.waitFor("x", () -> flow.printed().indexOf("drawer") != flow.printed().lastIndexOf("drawer"));
        System.out.println(flow.printed());
    }
}
