package unnamed;

/**
 * Asks the split screen to show the list of orders to merge into.
 */
public class MergeOrderRequestEvent {
}
