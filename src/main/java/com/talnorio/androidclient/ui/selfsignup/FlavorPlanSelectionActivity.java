/*
 * Concrete plan selection screen using the base behavior unchanged.
 */
package com.talnorio.androidclient.ui.selfsignup;

public class FlavorPlanSelectionActivity extends BasePlanSelectionActivity {
}
