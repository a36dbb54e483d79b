/*
 * Posts work to the main looper's queue. The runnable runs later and never inline, even when
 * execute is called on the main thread.
 */
package com.qq.e.comm.plugin.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs the runnable on the main thread, where views may be touched.
     */
    public static void execute(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
