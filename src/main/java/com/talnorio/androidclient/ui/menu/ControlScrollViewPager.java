/*
 * ViewPager whose swiping can be switched off with setCanScroll. When it is off, the pager neither
 * intercepts nor handles touch events, so swipes do not change pages. setCurrentItem still changes
 * pages from code either way.
 */
package com.talnorio.androidclient.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ControlScrollViewPager extends ViewPager {
    /**
     * Starts enabled, so the pager behaves like a normal ViewPager until told otherwise.
     */
    private boolean canScroll = true;

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean scroll) {
        canScroll = scroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        // x/y: The position to scroll to, in pixels
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips the superclass entirely when scrolling is disabled, so no drag
        // state begins.
        return canScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false lets the touches reach child views instead of being taken for paging.
        return canScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
