/*
 * Forwards lifecycle events to an AppLifecycleObserver: ON_START calls onEnterForeground, ON_STOP
 * calls onEnterBackground, and other events are ignored. Nothing is called when z is true. When a
 * MethodCallsLogger is given, it must approve each call by method name before the observer is
 * invoked.
 */
package com.talnorio.androidclient.utilities;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final AppLifecycleObserver mReceiver;

    AppLifecycleObserver_LifecycleAdapter(AppLifecycleObserver appLifecycleObserver) {
        this.mReceiver = appLifecycleObserver;
    }

    @Override
    public void callMethods(LifecycleOwner lifecycleOwner, Lifecycle.Event event, boolean z, MethodCallsLogger methodCallsLogger) {
        int i;
        // i records whether a logger was passed, so approval is asked for only when one exists.
        if (methodCallsLogger != null) {
            i = 1;
        } else {
            i = 0;
        }
        if (!z) {
            if (event == Lifecycle.Event.ON_START) {
                if (i == 0 || methodCallsLogger.approveCall("onEnterForeground", 1)) {
                    this.mReceiver.onEnterForeground();
                }
            } else if (event == Lifecycle.Event.ON_STOP && (i == 0 || methodCallsLogger.approveCall("onEnterBackground", 1))) {
                this.mReceiver.onEnterBackground();
            }
        }
    }
}
