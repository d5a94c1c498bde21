/*
 * Extends the Material bottom sheet behavior so that dragging can be switched off. When the sheet
 * is not collapsed, dragging is also limited to gestures that begin at or above a screen Y limit.
 * Both touch overrides ask handleTouch first and forward to the base behavior only when it allows
 * the event. onStartNestedScroll reuses the touchAllowed flag that handleTouch left from the
 * latest event. Callers set the switch with setDragEnabled and the limit with setMaxTouchY.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class DragDisableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts false, so a new behavior refuses every drag until setDragEnabled(true) is called.
     */
    private boolean dragEnabled = false;
    private boolean touchAllowed;
    private float touchStartY;
    /**
     * Raw screen Y in pixels; it stays 0 until setMaxTouchY is called, so in non-collapsed states
     * only touches at raw Y 0 or less pass until then.
     */
    private int maxTouchY;

    /* ********************************************************* */
    /* ************************ BUILDERS *********************** */
    /* ********************************************************* */
    public DragDisableBottomSheetBehavior() {
        super();
    }

    public DragDisableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* ********************************************************* */
    /* ******************** PUBLIC FUNCTIONS ******************* */
    /* ********************************************************* */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setMaxTouchY(float maxTouchY) {
        // Rounds up to whole pixels, e.g. 120.3 becomes 121, so a touch at raw Y 120.5 still
        // counts as within the limit.
        this.maxTouchY = (int) Math.ceil(maxTouchY);
    }

    /* ********************************************************* */
    /* ******************** OVERRIDE METHODS ******************* */
    /* ********************************************************* */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // The && short-circuits: when handleTouch returns false the base behavior never sees the
        // event, so it cannot start a drag from it.
        return handleTouch(event) && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return handleTouch(event) && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes, int type) {
        // Nested scrolls from the sheet's content follow the latest touch decision, so a refused
        // touch also keeps content scrolling from being handled by the sheet.
        return touchAllowed && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);

    }

    /* ********************************************************* */
    /* ********************** UTILITY ************************** */
    /* ********************************************************* */
    private boolean handleTouch(MotionEvent event) {
        // While collapsed only the switch decides, and touchAllowed keeps whatever value the last
        // non-collapsed event gave it.
        if (getState() == STATE_COLLAPSED) {
            return dragEnabled;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = event.getRawY();
                    // The start Y is saved for later moves; e.g. with a limit of 300 a press at
                    // raw Y 250 is allowed and one at 400 is refused.
                    touchAllowed = event.getRawY() <= maxTouchY && dragEnabled;
                    return touchAllowed;
                case MotionEvent.ACTION_MOVE:
                    // Moves are judged by where the gesture began, so a drag that started above
                    // the limit stays allowed as the finger passes below it.
                    touchAllowed = touchStartY <= maxTouchY && dragEnabled;
                    return touchAllowed;
                case MotionEvent.ACTION_CANCEL:
                    touchAllowed = false;
                    return false;
                default:
                    // Other actions, such as ACTION_UP, fall back to the switch alone.
                    touchAllowed = dragEnabled;
                    return dragEnabled;
            }
        }
    }
}
