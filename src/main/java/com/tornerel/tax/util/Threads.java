/*
 * Provides two handlers: one on the main looper and one on a HandlerThread that the static
 * initialiser starts and never stops, so it lives as long as the process. Work posted to
 * workHandler runs in order on that single thread, and delays are in milliseconds as
 * Handler.postDelayed defines them.
 */
package com.tornerel.tax.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tornerel.tax.StringDecoder.StringDecryptor;

public class Threads {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler workHandler;

    static {
        final HandlerThread t = new HandlerThread(StringDecryptor.decrypt(new byte[0], new byte[]{}));
        t.start();
        workHandler = new Handler(t.getLooper());
    }

    /**
     * 推送到main线程
     */
    public static void postToMain(Runnable r) {
        if (mainHandler != null)
            mainHandler.post(r);
    }

    public static void postToMainDelayed(Runnable r, long delay) {
        if (mainHandler != null)
            mainHandler.postDelayed(r, delay);
    }

    public static void postToWorkDelayed(Runnable r, long delay) {
        if (workHandler != null)
            workHandler.postDelayed(r, delay);
    }
}
