package unnamed;

import android.content.Context;

/**
 * Subclass of ReceiptRenderer that only forwards context and printer info to its superclass.
 */
public class ContextBoundWidget extends ReceiptRenderer {

    public ContextBoundWidget(Context context, PrinterInfo printerInfo) {
        super(context, printerInfo);
    }
}
