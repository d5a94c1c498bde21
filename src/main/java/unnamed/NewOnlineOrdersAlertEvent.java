package unnamed;

/**
 * Posted after a poll that found orders still new, so the screen shown alerts the user.
 */
public class NewOnlineOrdersAlertEvent {
}
