package unnamed;

/**
 * Posted when the orders lists should be redrawn from what is already loaded, without a server call.
 */
public class OrdersRefreshEvent {
}
