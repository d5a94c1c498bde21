package unnamed;

/**
 * Posted after a shift's transactions changed in the cash drawer report's detail, so the shift
 * list reloads.
 */
public class CashDrawerShiftsChangedEvent {
}
