/*
 * An eager singleton that, once init has run, sits in front of the JVM's default
 * uncaught-exception handler. uncaughtException logs through the app's Log, then calls whichever
 * handler was installed before init, if there was one.
 */
package com.galrenix.common.util;

import android.content.Context;

import com.galrenix.common.ads.util.Log;

/**
 * The default uncaught-exception handler: it logs the throwable and hands it on to the handler
 * that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Each start of the landing screen calls this; only the first one takes the handler.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The check above keeps this handler from saving itself as mDefaultHandler, which
            // would make uncaughtException call itself without end.
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("Uncaught exception in thread " + thread.getName(), ex);
        // With no earlier handler, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
