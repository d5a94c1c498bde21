/*
 * A TextView that behaves as a button with press feedback. It fades and shrinks slightly while a
 * finger is down and shows half opacity when disabled.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewButton extends AppCompatTextView {

    public TextViewButton(Context context) {
        super(context);
        setup();
    }

    public TextViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public TextViewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setOnTouchListener(this::handleTouch);
    }

    /**
     * Only ACTION_DOWN on an enabled view gives 0.8 alpha and 0.98 scale. Every other action,
     * including move, up and cancel, restores 1. Returning false lets the event go on to the
     * view's own handling, so click listeners still fire.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        boolean down = isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN;
        v.setAlpha(down ? 0.8f : 1f);
        v.setScaleX(down ? 0.98f : 1f);
        v.setScaleY(down ? 0.98f : 1f);
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
