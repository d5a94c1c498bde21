/*
 * Tracks whether the dropdown is open through a private flag. A click sets the flag and notifies
 * the listener before the normal popup opens. Later, when the window regains focus while the flag
 * is set, the flag is cleared and the close is reported. Without a listener, only the flag
 * changes.
 */
package com.talnorio.androidclient.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner

/**
 * Spinner that notifies a listener when its dropdown is opened and closed.
 */

class CustomSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatSpinner(context, attrs, defStyleAttr) {
    private var spinnerEventsListener: SpinnerEventsListener? = null
    private var isOpen: Boolean = false

    override fun performClick(): Boolean {
        isOpen = true

        if (spinnerEventsListener != null) {
            spinnerEventsListener!!.onSpinnerOpened(this)
        }
        return super.performClick()
    }

    fun setSpinnerEventsListener(onSpinnerEventsListener: SpinnerEventsListener) {
        this.spinnerEventsListener = onSpinnerEventsListener
    }

    private fun notifyClosed() {
        isOpen = false

        if (spinnerEventsListener != null) {
            spinnerEventsListener!!.onSpinnerClosed(this)
        }
    }

    private fun isSpinnerOpen(): Boolean {
        return isOpen
    }

    /**
     * Regaining window focus while marked open is taken as the dropdown having closed. Focus
     * changes while the spinner is marked closed do nothing. The superclass method is not called
     * here.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (isSpinnerOpen() && hasFocus) {
            notifyClosed()
        }
    }

    interface SpinnerEventsListener {
        fun onSpinnerOpened(spinner: Spinner)
        fun onSpinnerClosed(spinner: Spinner)
    }
}
