/*
 * Runs Runnables on RxJava schedulers (the Android main thread, io, single or a new thread),
 * either immediately or after a delay. Every public run method goes through scheduleOn, which
 * wraps the Runnable in a one-item Single. Main-thread detection compares the current thread's id
 * with the main Looper thread's id, and it drives both the enforcement check and the warning log.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ThreadUtil {

    public static void runInBackground(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            scheduleOn(runnable, AndroidSchedulers.mainThread(), 0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The delay is counted from subscription, and the Runnable then runs on the main thread.
     */
    public static void runDelayed(Runnable runnable, long delay, TimeUnit timeUnit) {
        scheduleOn(runnable, AndroidSchedulers.mainThread(), delay, timeUnit);
    }

    public static void runOnIo(Runnable runnable) {
        scheduleOn(runnable, Schedulers.io(), 0, TimeUnit.MILLISECONDS);
    }

    public static void runDelayedOnIo(Runnable runnable, long delay, TimeUnit timeUnit) {
        scheduleOn(runnable, Schedulers.io(), delay, timeUnit);
    }

    public static void runOnSingleThread(Runnable runnable) {
        scheduleOn(runnable, Schedulers.single(), 0, TimeUnit.MILLISECONDS);
    }

    public static void runDelayedOnSingleThread(Runnable runnable, long delay, TimeUnit timeUnit) {
        scheduleOn(runnable, Schedulers.single(), delay, timeUnit);
    }

    public static void runOnNewThreadPool(Runnable runnable) {
        scheduleOn(runnable, Schedulers.newThread(), 0, TimeUnit.MILLISECONDS);
    }

    public static boolean isMainThread() {
        // Compares thread ids rather than Looper instances, so it works on threads without a
        // Looper.
        return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
    }

    public static void checkMainThread() {
        if (!isMainThread()) {
            // Fails hard off the UI thread, unlike logIfMainThread, which only logs.
            throw new ThreadViolationException(ThreadViolationException.ThreadType.UI);
        }
    }

    /**
     * log main thread failure message if in main thread
     */
    public static void logIfMainThread() {
        // Only logs and never throws, so the caller carries on even on the main thread.
        if (!isMainThread()) {
            return;
        }
        String errorMsg = "Can't run this code on main thread!!";
        Logger.error("-----------------------------------------------");
        Logger.errorThrowable(new IllegalStateException(errorMsg));
        Logger.error("-----------------------------------------------");
    }

    /**
     * Schedule a runnable to run on a specific thread
     *
     * @param runnable   runnable
     * @param scheduler  scheduler that controls which thread the runnable will be running in
     * @param delay      delay before the run, in timeUnit. 0 or less means no delay
     * @param timeUnit   time unit for the delay
     */
    private static void scheduleOn(Runnable runnable, Scheduler scheduler, long delay, TimeUnit timeUnit) {
        // Subscribing on the scheduler makes the one-item Single emit there, so onSuccess runs the
        // Runnable on that scheduler's thread.
        Single<Boolean> schedule = Single.just(true).subscribeOn(scheduler);
        // A zero or negative delay skips the delay operator entirely.
        if (delay > 0) {
            // RxJava's delay emits on its computation scheduler by default, and observeOn moves
            // the emission back to the requested scheduler before the Runnable runs.
            schedule = schedule.delay(delay, timeUnit).observeOn(scheduler);
        }
        schedule.subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(Boolean value) {
                runnable.run();
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("ThreadUtil.schedule.onError " + e.getMessage());
            }
        });
    }
}
