package unnamed;

/**
 * Posted when a customer matching the entered receipt address or phone number was found, so the
 * receipt step closes.
 */
public class CustomerFoundEvent {
}
