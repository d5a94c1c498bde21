package unnamed;

/**
 * Posted when the plan details dialog closes, so the plan list can react.
 */
public class PlanDetailsDismissedEvent {
}
