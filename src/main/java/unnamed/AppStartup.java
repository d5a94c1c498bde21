package unnamed;

import android.app.Application;

/**
 * Process-wide hooks that CrashReporter runs once crash reporting and Fresco are set up.
 */
public class AppStartup {
    public static void start(Application app) {
        OomDumpHandler.install(app);
    }
}
