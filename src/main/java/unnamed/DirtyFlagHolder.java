/*
 * Wraps one order dirty flag value, which is read back through its getter and never changed.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderDetails;

public class DirtyFlagHolder {
    private final OrderDetails.DirtyFlag flag;

    public DirtyFlagHolder(OrderDetails.DirtyFlag flag) {
        this.flag = flag;
    }

    public OrderDetails.DirtyFlag getFlag() {
        return flag;
    }
}
