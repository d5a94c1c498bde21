package unnamed;

/**
 * Posted when online ordering is switched on or off, so screens start polling.
 */
public class OnlineOrderPollStartEvent {
}
