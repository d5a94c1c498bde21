package unnamed;

/**
 * Posted on the event bus to have the open settings screens reload their rows.
 */
public class MessageEvent {
}
