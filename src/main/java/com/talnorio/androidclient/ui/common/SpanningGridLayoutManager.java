/*
 * A GridLayoutManager that scrolls only vertically and gives every child its size when its layout
 * params are created. Each of the three generateLayoutParams paths passes through applySpanSize.
 * That method takes the larger of the padded width and height and divides it by the span count. In
 * horizontal orientation the result becomes each child's width. In vertical orientation it becomes
 * each child's height, and the first height computed is cached in cachedItemHeight and reused for
 * every later child.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpanningGridLayoutManager extends GridLayoutManager {
    public SpanningGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SpanningGridLayoutManager(Context context,
                                     AttributeSet attrs,
                                     int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applySpanSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return applySpanSize(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applySpanSize(super.generateLayoutParams(lp));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp);
    }

    /**
     * Height fixed for vertical layouts, with -1 meaning not yet computed; nothing shown resets it
     * once it is set, so later size changes do not alter it.
     */
    protected int cachedItemHeight = -1;

    /**
     * The division is integer division, so it truncates before Math.round sees it: a space of 1000
     * with 3 spans gives 333. Using the larger dimension makes the result the same whichever side
     * is longer. An orientation that is neither horizontal nor vertical returns the params
     * untouched.
     */
    protected RecyclerView.LayoutParams applySpanSize(RecyclerView.LayoutParams layoutParams) {
        int space = Math.max(getAvailableWidth(),
                getAvailableHeight());
        if (getOrientation() == RecyclerView.HORIZONTAL) {
            layoutParams.width = Math.round((space) / getSpanCount());
        } else if (getOrientation() == RecyclerView.VERTICAL) {
            // Reading the field into a local keeps the check and the assignment on one value; the
            // first call fills the cache and every later call copies it.
            final int pCachedItemHeight = cachedItemHeight;
            if (pCachedItemHeight == -1) {
                // just round it all to the same height (whatever the first item does)
                layoutParams.height = cachedItemHeight =
                        Math.round((space) / getSpanCount());
            } else {
                layoutParams.height = pCachedItemHeight;
            }
        }

        return layoutParams;
    }


    /**
     * Width inside the padding, e.g. a width of 1080 with 16 px padding on each side gives 1048.
     */
    protected int getAvailableWidth() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }


    protected int getAvailableHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }
}
