/*
 * Runs a loop that blocks on EventQueue's records and passes each one to the shared
 * EventReporter's appendTimestamps. It stops only when its thread is interrupted.
 */
package com.tornerel.tax.analytics.queue;

import android.content.Context;

import com.tornerel.tax.core.GlobalSettings;

import org.json.JSONObject;

/**
 * Hands each queued record to the analytics reporter, which stores it.
 */
public class QueueWorker implements Runnable {
    public final EventQueue queue;
    public final Context context;

    public QueueWorker(EventQueue queue, Context context) {
        this.queue = queue;
        this.context = context;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // take() waits until a record arrives. An interrupt during the wait ends run.
                JSONObject record = queue.records.take();
                GlobalSettings.getInstance().eventReporter.appendTimestamps(record);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
