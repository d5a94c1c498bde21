/*
 * LinearLayout that acts as a pressable container, dimming to 0.8 alpha and shrinking to 0.98
 * scale when a touch goes down; all four constructors call setup to install the touch listener.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

@Deprecated
public class LinearLayoutButton extends LinearLayout {

    public LinearLayoutButton(Context context) {
        super(context);
        setup();
    }

    public LinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public LinearLayoutButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    public LinearLayoutButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {
        // A View holds one touch listener, so a later setOnTouchListener call by a user of this
        // class replaces this feedback.
        setOnTouchListener(
                (view, motionEvent) -> {
                    // Any action other than ACTION_DOWN, including the first ACTION_MOVE, resets
                    // alpha and scale to 1, and a disabled layout never dims.
                    boolean pressed = isEnabled() && motionEvent.getAction() == MotionEvent.ACTION_DOWN;
                    view.setAlpha(pressed ? 0.8f : 1.0f);
                    view.setScaleX(pressed ? 0.98f : 1);
                    view.setScaleY(pressed ? 0.98f : 1);
                    // false leaves the event to the layout's normal handling, so click listeners
                    // still fire.
                    return false;
                }
        );
    }
}
