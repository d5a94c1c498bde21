/*
 * Stand-in for Fabric's start-up entry point (io.fabric.sdk.android.Fabric), which is not served.
 * Only what CrashReporter calls: with(context, kits) registers the kits, here the one Crashlytics kit.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static Fabric with(Context context, Crashlytics... kits) {
        for (Crashlytics kit : kits) {
            kit.register();
        }
        return new Fabric();
    }
}
