/*
 * Dialog button listener that captures everything an order transfer needs when the dialog is
 * built. On click, it hands all of it to OrderManager.transferIfPermitted, together with the
 * dialog and the clicked button. It has no logic of its own; both the permission decision and the
 * save callback are handled by OrderManager.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.order.OrderDetails;

public final class OrderManagerTransferListener implements DialogInterface.OnClickListener{

    private final OrderManager orderManager;

    private final Employee employee;

    private final Context context;

    private final OrderDetails orderDetails;

    private final boolean allowTransfer;

    private final OrderManager.SaveCallback callback;

    public OrderManagerTransferListener(final OrderManager orderManager,
                                        final Employee employee,
                                        final Context context,
                                        final OrderDetails orderDetails,
                                        final boolean allowTransfer,
                                        final OrderManager.SaveCallback callback){
        this.orderManager = orderManager;
        this.employee = employee;
        this.context = context;
        this.orderDetails = orderDetails;
        this.allowTransfer = allowTransfer;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index is passed through unchanged, so OrderManager can tell which button was
        // pressed.
        orderManager.transferIfPermitted(employee, context, orderDetails,  allowTransfer, callback, dialogInterface, i);
    }
}
