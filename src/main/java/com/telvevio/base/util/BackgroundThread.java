/*
 * Starts one HandlerThread lazily on the first post and queues every Runnable on its looper. Tasks
 * therefore run one at a time in posting order, and the thread is never quit.
 */
package com.telvevio.base.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared worker thread for network and disk work.
 */
public class BackgroundThread {
    private static Handler sHandler;

    public static synchronized void post(Runnable runnable) {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("telvevio-background");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        sHandler.post(runnable);
    }
}
