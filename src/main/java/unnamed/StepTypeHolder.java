package unnamed;

/**
 * Carries one step type, fixed at construction and read directly.
 */
public class StepTypeHolder {
    public final FlowControl.StepType stepType;

    public StepTypeHolder(FlowControl.StepType stepType) {
        this.stepType = stepType;
    }
}
