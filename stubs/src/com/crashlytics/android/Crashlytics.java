/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics), which is not served: the
 * builder that wraps a CrashlyticsCore, registered through Fabric.with. Only what CrashReporter calls.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    private final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    /** Called by Fabric.with: from then on CrashlyticsCore.getInstance() gives this kit's core. */
    public void register() {
        CrashlyticsCore.setInstance(core);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
