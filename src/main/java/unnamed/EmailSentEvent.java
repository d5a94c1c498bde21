package unnamed;

/**
 * Posted when a receipt email was sent, so the email screens close.
 */
public class EmailSentEvent {
}
