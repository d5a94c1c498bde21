package unnamed;

/**
 * Posted when an open order picked for merging has been loaded from the server: a request to show
 * the merge screen for it.
 */
public class OrderLoadedEvent extends MergeOrderRequestEvent {
}
