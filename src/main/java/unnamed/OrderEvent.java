/*
 * Event naming an order change (deleted, closed or modified), optionally carrying the affected
 * order details.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderDetails;

public class OrderEvent {

    public enum OrderEventType { Deleted, Closed, Modified};

    private final OrderEventType type;
    private OrderDetails details;

    /**
     * The type-only form leaves details null, so getDetails returns null.
     */
    public OrderEvent(OrderEventType type) {
        this.type = type;
    }

    public OrderEvent(OrderEventType type, OrderDetails details) {
        this.type = type;
        this.details = details;
    }

    public OrderEventType getType() {
        return type;
    }

    public OrderDetails getDetails() {
        return details;
    }
}
