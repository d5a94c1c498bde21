package unnamed;

/**
 * Posted after the menu (or the taxes and service charges it holds) changed, so the register and
 * the order panel reload it.
 */
public class MenuUpdatedEvent {
}
