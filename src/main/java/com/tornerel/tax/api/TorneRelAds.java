/*
 * Starts the SDK. init keeps the application context, stores the app id in GlobalSettings and
 * makes the EventReporter, with a DefaultAppConfig, only the first time. On every call it gives
 * the reporter a new session id and then passes it to RemoteConfig.initSdk.
 */
package com.tornerel.tax.api;

import android.content.Context;

import com.tornerel.tax.analytics.config.DefaultAppConfig;
import com.tornerel.tax.config.RemoteConfig;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.core.event2.EventReporter;

import java.util.UUID;

/**
 * The SDK's start: the host app calls init once with its context and app id.
 */
public class TorneRelAds {

    public static Context appContext;

    public static void init(Context context, String appId) {
        // Keeping the application context rather than the caller's stops this static field from
        // holding an Activity alive.
        appContext = context.getApplicationContext();
        GlobalSettings settings = GlobalSettings.getInstance();
        settings.appId = appId;
        if (settings.eventReporter == null) {
            EventReporter reporter = new EventReporter(appContext);
            reporter.config = new DefaultAppConfig();
            settings.eventReporter = reporter;
        }
        // A repeat init reuses the existing reporter but still starts a new random session id.
        settings.eventReporter.sessionId = UUID.randomUUID().toString();
        RemoteConfig.initSdk(appContext, settings.eventReporter);
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return appContext;
    }
}
