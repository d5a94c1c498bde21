package com.talnorio.androidclient.ui.selfsignup;

import android.content.Intent;

/**
 * The plan selection screen's launch intent, read through getCurrentPlan.
 */
public class CurrentPlanIntent extends Intent {
    public CurrentPlanIntent(Intent intent) {
        super(intent);
    }

    /**
     * The merchant's current plan, or null for a new sign-up.
     */
    public String getCurrentPlan() {
        return getStringExtra("currentPlan");
    }
}
