/*
 * Wraps one order item, which is set at construction and never reassigned.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderItem;

public class OrderItemHolder {
    private final OrderItem item;

    public OrderItemHolder(OrderItem item) {
        this.item = item;
    }

    public OrderItem getItem() {
        return item;
    }
}
