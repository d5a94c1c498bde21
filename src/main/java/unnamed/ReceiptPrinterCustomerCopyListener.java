/*
 * Dialog button listener for the customer receipt copy. It holds the printer, print options,
 * payment, order and items given at construction. On click, it calls
 * ReceiptPrinter.printCustomerCopy with them plus the dialog and button index. It does no printing
 * work itself.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;

import java.util.ArrayList;

public final class ReceiptPrinterCustomerCopyListener implements DialogInterface.OnClickListener {

    private final ReceiptPrinter receiptPrinter;

    private final PrintOptions printOptions;

    private final Context context;

    private final PaymentDetails paymentDetails;

    private final OrderDetails orderDetails;

    /**
     * Raw ArrayList: the item type is not checked here, and the list is passed on as is.
     */
    private final ArrayList items;

    public ReceiptPrinterCustomerCopyListener(final ReceiptPrinter receiptPrinter,
                                              final PrintOptions printOptions,
                                              final Context context,
                                              final PaymentDetails paymentDetails,
                                              final OrderDetails orderDetails,
                                              final ArrayList items) {
        this.receiptPrinter = receiptPrinter;
        this.printOptions = printOptions;
        this.context = context;
        this.paymentDetails = paymentDetails;
        this.orderDetails = orderDetails;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and button index are passed along so the printer side can act on which button
        // was chosen.
        receiptPrinter.printCustomerCopy(printOptions, context, paymentDetails, orderDetails, items, dialogInterface, i);
    }
}
