/*
 * Wraps whatever default uncaught-exception handler was set before. When the crash involves an
 * OutOfMemoryError, it writes a heap dump named out-of-memory.hprof into the app's files
 * directory, then passes the crash on to the wrapped handler.
 */
package unnamed;

import android.content.Context;
import android.os.Debug;

import java.io.File;

/**
 * Installs, if not already installed, a handler to dump heap data on OutOfMemory
 */
public class OomDumpHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public static void install(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Returning early keeps repeated install calls from stacking wrappers that would each dump
        // the heap.
        if(current instanceof OomDumpHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new OomDumpHandler(current, context));
    }

    public OomDumpHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.defaultHandler = defaultHandler;
        // Keeping the application context avoids holding a shorter-lived context, such as an
        // activity, for the life of the process.
        this.context = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if(isOutOfMemory(e)) {
            File file = new File(context.getFilesDir(), "out-of-memory.hprof");
            // Dump failures, including a second memory error, are caught as Throwable, so the
            // wrapped handler below still runs.
            try {
                Debug.dumpHprofData(file.getAbsolutePath());
            } catch (Throwable ignored) {
            }
        }
        defaultHandler.uncaughtException(t, e);
    }

    private boolean isOutOfMemory(Throwable t) {
        if(t instanceof OutOfMemoryError) {
            return true;
        }
        // Walks the cause chain, so an OutOfMemoryError wrapped inside another exception still
        // triggers the dump.
        while((t = t.getCause()) != null) {
            if(t instanceof OutOfMemoryError) {
                return true;
            }
        }
        return false;
    }
}
