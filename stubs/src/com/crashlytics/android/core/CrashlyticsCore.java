/*
 * Stand-in for the crash-report core (com.crashlytics.android.core.CrashlyticsCore), which is not
 * served. It sends nothing: it keeps the keys and the user that the app sets, in memory. Only the
 * members that CrashReporter calls.
 */
package com.crashlytics.android.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashlyticsCore {
    private static CrashlyticsCore instance;

    private final boolean disabled;
    private final Map<String, String> keys = new LinkedHashMap<>();
    private String userIdentifier;
    private String userName;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    /** The core of the kit that Fabric.with registered; null before that. */
    public static CrashlyticsCore getInstance() {
        return instance;
    }

    public static void setInstance(CrashlyticsCore core) {
        instance = core;
    }

    public synchronized void setString(String key, String value) {
        if (!disabled) keys.put(key, value);
    }

    public synchronized void setUserIdentifier(String id) {
        if (!disabled) userIdentifier = id;
    }

    public synchronized void setUserName(String name) {
        if (!disabled) userName = name;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
