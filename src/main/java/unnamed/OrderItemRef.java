/*
 * Holds a final order item reference, also readable directly within the package.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderItem;

public class OrderItemRef {

    final OrderItem item;

    public OrderItem getItem() {
        return item;
    }

    public OrderItemRef(OrderItem item) {
        this.item = item;
    }
}
