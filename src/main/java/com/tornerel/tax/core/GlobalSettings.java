/*
 * Holds one settings object for the whole process, created on first use by the synchronized
 * getInstance, so every caller shares the same public fields. TorneRelAds.init sets appId and
 * eventReporter. The tracking and queue code read eventReporter and eventQueue. Domain, channel,
 * SDK version, user id and extra info are plain fields with getters.
 */
package com.tornerel.tax.core;

import com.tornerel.tax.analytics.queue.EventQueue;
import com.tornerel.tax.core.event2.EventReporter;

/**
 * The SDK's shared settings: what the host gave at start and the analytics parts initSdk made.
 */
public class GlobalSettings {

    /**
     * This field is public and not volatile, so code that reads it directly, instead of through
     * getInstance, can see null before the first call.
     */
    public static GlobalSettings instance;

    public static synchronized GlobalSettings getInstance() {
        if (instance == null) {
            instance = new GlobalSettings();
        }
        return instance;
    }

    public String domain;
    /**
     * Null until something assigns it. While it is null, AdEventTracker drops records instead of
     * queuing them.
     */
    public EventQueue eventQueue;
    public EventReporter eventReporter;
    public String appId;
    public String channel;
    public String sdkVersion;
    public String userId;
    public String extraInfo;

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
