/*
 * Holds one order details reference, fixed at construction and exposed through a getter.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderDetails;

public class OrderDetailsWrapper {
    private final OrderDetails orderDetails;

    public OrderDetailsWrapper(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
    }

    public OrderDetails getOrderDetails() {
        return orderDetails;
    }
}
