package unnamed;

/**
 * Posted after each good online-order poll, so screens refresh the new-order count.
 */
public class NewOnlineOrdersEvent {
}
