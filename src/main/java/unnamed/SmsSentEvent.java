package unnamed;

/**
 * Posted when a receipt text message was sent, so the text screens go on.
 */
public class SmsSentEvent {
}
