/*
 * Holds one order item, set by the constructor and exposed read-only through getItem.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderItem;

public class OrderItemSelection {

    private OrderItem item;

    public OrderItem getItem() {
        return item;
    }

    public OrderItemSelection(OrderItem item) {
        this.item = item;
    }
}
