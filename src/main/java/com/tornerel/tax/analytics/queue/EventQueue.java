package com.tornerel.tax.analytics.queue;

import org.json.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The records the ad event reporter makes, waiting for QueueWorker.
 */
public class EventQueue {
    /**
     * Unbounded, so offer never refuses a record and enqueue never blocks.
     */
    public final LinkedBlockingQueue<JSONObject> records = new LinkedBlockingQueue<>();

    public void enqueue(JSONObject record) {
        records.offer(record);
    }
}
