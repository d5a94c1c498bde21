/*
 * Carries an order together with an immutable boolean flag; both are fixed at construction and
 * exposed through getters.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderDetails;

public class OrderDetailsFlagHolder {
    private final OrderDetails orderDetails;
    private final boolean flag;

    /**
     * The one-argument form leaves the flag false.
     */
    public OrderDetailsFlagHolder(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
        flag = false;
    }

    public OrderDetailsFlagHolder(OrderDetails orderDetails, boolean flag) {
        this.orderDetails = orderDetails;
        this.flag = flag;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }

    public boolean isFlagSet() {
        return flag;
    }
}
