/*
 * Dialog button listener for the merchant receipt copy. On click, it calls
 * ReceiptPrinter.printMerchantCopy with the print options, order and items captured at
 * construction, plus the dialog and button index. Unlike the customer copy listener, it carries no
 * payment details.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.talnorio.androidclient.model.order.OrderDetails;

import java.util.ArrayList;

public final class ReceiptPrinterMerchantCopyListener implements DialogInterface.OnClickListener {

    private final ReceiptPrinter receiptPrinter;

    private final PrintOptions printOptions;

    private final Context context;

    private final OrderDetails orderDetails;

    private final ArrayList items;

    public ReceiptPrinterMerchantCopyListener(final ReceiptPrinter receiptPrinter,
                                              final PrintOptions printOptions,
                                              final Context context,
                                              final OrderDetails orderDetails,
                                              final ArrayList items) {
        this.receiptPrinter = receiptPrinter;
        this.printOptions = printOptions;
        this.context = context;
        this.orderDetails = orderDetails;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        receiptPrinter.printMerchantCopy(printOptions, context, orderDetails, items, dialogInterface, i);
    }
}
