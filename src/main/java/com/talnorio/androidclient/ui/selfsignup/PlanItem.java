/*
 * View group that, when built from XML attributes, inflates the plan item layout into itself as
 * its children.
 */
package com.talnorio.androidclient.ui.selfsignup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.talnorio.androidclient.R;

public class PlanItem extends ViewGroup {

    public PlanItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.self_signup_plan_item, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
