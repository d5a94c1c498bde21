package unnamed;

/**
 * Posted when every permission a screen asked for is granted.
 */
public class PermissionsGrantedEvent {
}
