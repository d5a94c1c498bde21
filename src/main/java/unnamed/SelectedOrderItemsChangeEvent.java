package unnamed;

/**
 * Posted when items of the shown order are selected or deselected, so the batch-edit and refund
 * screens can update their buttons.
 */
public class SelectedOrderItemsChangeEvent {
}
