package unnamed;

/**
 * Posted when the order panel is cleared; the register closes its search then.
 */
public class ClearOrderEvent {
}
