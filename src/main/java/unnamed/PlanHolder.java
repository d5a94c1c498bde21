/*
 * Wraps a single plan, fixed at construction and read through getPlan.
 */
package unnamed;

import com.talnorio.androidclient.model.plans.Plan;

public class PlanHolder {
    private final Plan plan;

    public PlanHolder(Plan plan) {
        this.plan = plan;
    }

    public Plan getPlan() {
        return plan;
    }
}
