/*
 * Wraps an array of Plan and answers three lookups over it: displayable plans ranked above a
 * current tier, a plan by tier key, and a plan by poyntPlanId. Each walks the array in order, so
 * plans must be set before any call.
 */
package com.talnorio.androidclient.model.plans;

import java.util.ArrayList;
import java.util.List;

public class Plans {

    private Plan[] plans;

    public Plan[] getPlans() {
        return plans;
    }

    public void setPlans(Plan[] plans) {
        this.plans = plans;
    }

    /**
     * With currentPlan "STARTER" (rank 1), only displayed plans ranked STANDARD (2) or PREMIUM (3)
     * are kept; null keeps every displayed plan. An unknown current tier ranks -1, so every known
     * tier passes, while a plan with an unknown tier (-1) never beats a known one.
     */
    public List<Plan> getVisiblePlans(String currentPlan) {
        List<Plan> planList = new ArrayList<>();
        for(Plan plan : plans) {
            if(plan.getDisplay() && ( currentPlan == null || getPlanIndex(currentPlan) < getPlanIndex(plan.getPlan()) ) ) {
                planList.add(plan);
            }
        }
        return planList;
    }

    /**
     * Returns the first plan whose key equals planName exactly, case included, or null if none
     * match.
     */
    public Plan getPlanByTier(String planName) {
        for(Plan plan : plans) {
            if(plan.getPlan().equals(planName)) {
                return plan;
            }
        }
        return null;
    }

    public Plan getByPoyntPlanId(String planId) {
        for(Plan plan: plans) {
            if(plan.getPoyntPlanId().equals(planId)) {
                return plan;
            }
        }
        return null;
    }

    /**
     * Ranks tier keys for the comparison in getVisiblePlans; any other name gets -1, which sorts
     * below FREE.
     */
    private int getPlanIndex(String planName) {
        switch (planName) {
            case "FREE":
                return 0;
            case "STARTER":
                return 1;
            case "STANDARD":
                return 2;
            case "PREMIUM":
                return 3;
            default: return -1;
        }
    }

}
