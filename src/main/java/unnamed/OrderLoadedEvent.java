package unnamed;

/**
 * Posted when an open order picked for merging has been loaded from the server.
 */
public class OrderLoadedEvent {
}
