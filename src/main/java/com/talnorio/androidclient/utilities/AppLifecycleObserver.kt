/*
 * Tracks whether the app is in the foreground: the lifecycle start and stop events it is
 * registered for set one shared flag, which starts true, so reads before any event report
 * foreground.
 */
package com.talnorio.androidclient.utilities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import unnamed.Logger

object AppLifecycleObserver: LifecycleObserver {
    private var inForeground = true

    val isInForeground get() = inForeground

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        Logger.debug("onEnterForeground")
        inForeground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        Logger.debug("onEnterBackground")
        inForeground = false
    }
}
