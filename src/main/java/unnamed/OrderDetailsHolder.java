/*
 * Wraps a single order details object, set once at construction and only read through its getter.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderDetails;

public class OrderDetailsHolder {
    private final OrderDetails orderDetails;

    public OrderDetailsHolder(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }
}
