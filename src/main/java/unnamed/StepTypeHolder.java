/*
 * Carries one immutable OfflineQueueManager connection state, stored under the name stepType.
 */
package unnamed;

public class StepTypeHolder {
    public final OfflineQueueManager.ConnectionState stepType;

    public StepTypeHolder(OfflineQueueManager.ConnectionState stepType) {
        this.stepType = stepType;
    }
}
