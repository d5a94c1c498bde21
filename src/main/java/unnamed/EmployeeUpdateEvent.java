package unnamed;

/**
 * Posted when the cached employees change, so screens showing the current employee refresh.
 */
public class EmployeeUpdateEvent {
}
