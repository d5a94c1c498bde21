package com.alnolix.mpos.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's calls into the payment engine one at a time, off the caller's thread.
 */
public class Runner {
    private static final Runner instance = new Runner();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mpos-sdk");
        thread.setDaemon(true);
        return thread;
    });

    public static Runner getInstance() {
        return instance;
    }

    public void run(Runnable runnable) {
        executor.execute(runnable);
    }
}
