/*
 * A ViewPager whose touch handling can be turned off. With swipeEnabled false it neither consumes
 * touches nor intercepts them from its pages, so users cannot swipe between pages.
 */
package com.talnorio.androidclient.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NonSwipeViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    var swipeEnabled = true

    override fun onTouchEvent(event: MotionEvent): Boolean =
        if (swipeEnabled) super.onTouchEvent(event) else false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        if (swipeEnabled) super.onInterceptTouchEvent(event) else false
}
