/*
 * Handles one ad event in two steps. First it sends each of the event's tracking URLs through
 * HttpHelper.get, with its macros filled in, and logs each result. Then it builds a JSON record
 * from a copy of the extras plus the event name, both times and the ad's ids, and hands it to the
 * shared EventQueue. When trackingData is null the URL step is skipped, but the record is still
 * queued.
 */
package com.tornerel.tax.core.event;

import android.content.Context;

import com.tornerel.tax.ad.config.AdConfig;
import com.tornerel.tax.analytics.queue.EventQueue;
import com.tornerel.tax.base.AppInfo;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.http.HttpHelper;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.MacroReplacer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fires an ad event's tracking URLs and records the event with its extras.
 */
public class AdEventTracker {

    public interface EventTrackerCallback {
    }

    public static void trackEvent(Context context, Map<String, ArrayList<String>> trackingData, final String event,
                                  long time, AdConfig adConfig, JSONObject extra, EventTrackerCallback callback) {
        if (trackingData != null) {
            // Macro values are built even when the event has no URLs. Nothing is sent if
            // replaceMacros returns null.
            ArrayList<String> urls = MacroReplacer.replaceMacros(trackingData.get(event), macroValues(context, time, adConfig));
            if (urls != null) {
                for (final String url : urls) {
                    // The callback only logs, so a tracking hit's result does not affect the
                    // queued record, and nothing here retries it.
                    HttpHelper.get(url, 10000, null, new HttpHelper.HttpCallback() {
                        @Override
                        public void onResult(int code, String reason, String data) {
                            LogUtil.iv("AdEventTracker", event + " " + code + " " + url);
                        }
                    });
                }
            }
        }
        try {
            // The copy is made through the JSON text so the keys added below do not change the
            // caller's object. Any event, time, timestamp, source_id or ad_unit_id keys already in
            // extra are overwritten.
            JSONObject record = extra == null ? new JSONObject() : new JSONObject(extra.toString());
            record.put("event", event);
            // time is whatever the caller passed, while timestamp is the moment the record is
            // built, so the two can differ.
            record.put("time", time);
            record.put("timestamp", System.currentTimeMillis());
            if (adConfig != null) {
                // A null sourceId or adUnitId removes the key rather than storing null, because
                // JSONObject.put drops null values.
                record.put("source_id", adConfig.sourceId);
                record.put("ad_unit_id", adConfig.adUnitId);
            }
            EventQueue queue = GlobalSettings.getInstance().eventQueue;
            // With no queue set, the record is dropped and is not stored anywhere else.
            if (queue != null) {
                queue.enqueue(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The values of the tracking URLs' macros: the current time, the event's time, the ad's
     * source and unit, and the app's package, name and version.
     */
    public static MacroValues macroValues(Context context, long time, AdConfig adConfig) {
        MacroValues values = new MacroValues();
        // packageName and bundleId hold the same package name.
        values.packageName = context.getPackageName();
        values.bundleId = context.getPackageName();
        // loadLabel gives the app's manifest label, falling back to the package name when there is
        // none.
        values.appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        // String.valueOf turns a null version name into the text "null".
        values.appVersion = String.valueOf(AppInfo.getVersionName(context));
        // macroAValue is the time the values are built and macroBValue is the caller's event time.
        // For an event at 1000 built at 1500, B reads "1000" and A reads "1500".
        values.macroAValue = String.valueOf(System.currentTimeMillis());
        values.macroBValue = String.valueOf(time);
        // A missing ad config or id becomes an empty string, so macroCValue and macroDValue are
        // never null.
        values.macroCValue = adConfig == null || adConfig.sourceId == null ? "" : adConfig.sourceId;
        values.macroDValue = adConfig == null || adConfig.adUnitId == null ? "" : adConfig.adUnitId;
        // E, F and G repeat the package name, app name and version under macro names.
        values.macroEValue = values.packageName;
        values.macroFValue = values.appName;
        values.macroGValue = values.appVersion;
        return values;
    }
}
