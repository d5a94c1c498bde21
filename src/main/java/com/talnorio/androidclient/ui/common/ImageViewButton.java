/*
 * Image view that gives press feedback by dimming and shrinking itself when a touch goes down;
 * every constructor installs the same touch listener in setup.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewButton extends AppCompatImageView {

    public ImageViewButton(Context context) {
        super(context);
        setup();
    }

    public ImageViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ImageViewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setOnTouchListener(
                (view, motionEvent) -> {
                    // Only ACTION_DOWN on an enabled view counts as pressed, giving alpha 0.8 and
                    // scale 0.98; the next event of any other action, a move included, restores 1.
                    boolean pressed = isEnabled() && motionEvent.getAction() == MotionEvent.ACTION_DOWN;
                    view.setAlpha(pressed ? 0.8f : 1.0f);
                    view.setScaleX(pressed ? 0.98f : 1);
                    view.setScaleY(pressed ? 0.98f : 1);
                    // Returning false leaves the event unconsumed, so the view's normal click
                    // handling still runs.
                    return false;
                }
        );
    }
}
