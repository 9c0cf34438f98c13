/*
 * Builds one JSON record per telemetry event for an ad session and hands it to the queue held by
 * the GlobalSettings singleton. Each instance stamps its records with a random session id plus the
 * source and ad unit ids it was built with, except reportRequest, which carries only request
 * details. Every report method first asks isExcluded, which scans a remote array of event names,
 * and returns silently on a match. Keys and event names come from StringDecryptor.decrypt. JSON
 * errors become RuntimeException everywhere except reportAdInfo, which prints them.
 */
package com.tornerel.tax.core.event;

import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.ad.config.AdConfig;
import com.tornerel.tax.config.RemoteConfig;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three identity fields are public and not final, so callers may reassign them after
 * construction. Every record built afterwards uses the new values. Records already enqueued keep
 * the old strings, because each object was given a reference to the string that was current when
 * it was built.
 */
public class EventReporter {

    /**
     * Used as the Android log tag by reportAdInfo, and decoded once when the class is initialised.
     */
    public static final String logTag = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-34, 106});

    public static final String appEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-81, -43});

    // decoded during class setup, results not kept
    static {
        com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{23, 48});
        com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{108, 108});
    }

    /**
     * Static fields and static blocks run in textual order during class initialisation. Each event
     * name is therefore decoded once and then reused both as the value checked by isExcluded and
     * as the event name written into the record.
     */
    public static final String finishEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String progressEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String positionEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-109, 50});

    public static final String elapsedEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    // decoded during class setup, result not kept
    static {
        com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    }

    public static final String startEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-56, 0});

    public static final String requestEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{42, 101});

    public static final String extraEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{42, 115});

    public static final String loadEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String configEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String flagEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String adInfoEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-65, -23});

    /**
     * A fresh random UUID for each instance, so all records from one EventReporter share a session
     * id while a second instance gets its own.
     */
    public String sessionId = UUID.randomUUID().toString();
    public String sourceId = "";
    public String adUnitId = "";

    /**
     * A null config yields an instance with empty source and ad unit ids. A non-null config whose
     * fields are null gets the same empty defaults through the two-argument constructor.
     */
    public static EventReporter fromConfig(AdConfig config) {
        if (config != null) {
            return new EventReporter(config.sourceId, config.adUnitId);
        } else {
            return new EventReporter();
        }
    }

    public EventReporter() {
    }

    /**
     * Null arguments leave the field at its empty-string default, so these ids are present as
     * strings in each record unless the public fields are later set to null.
     */
    public EventReporter(String sourceId, String adUnitId) {
        if (sourceId != null) {
            this.sourceId = sourceId;
        }

        if (adUnitId != null) {
            this.adUnitId = adUnitId;
        }
    }

    /**
     * Records an event whose name the caller supplies, with a timestamp and the three ids.
     * eventName must be non-null whenever the remote array has entries, because isExcluded calls
     * equalsIgnoreCase on it. With an empty array, a null name passes the check.
     */
    public void reportEvent(String eventName) {
        if (isExcluded(eventName)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            // Each key is decoded anew on every call rather than cached, so a report costs one
            // decrypt call per field.
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-53, -102}), eventName);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-23, -56}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-23, -24}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{42, -57}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{-69}, new byte[]{-53, -85}), adUnitId);

            // The record is complete before it is handed over, and nothing in this method touches
            // it afterwards.
            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            // Wrapped unchecked, so a JSON failure propagates to the caller instead of being
            // dropped.
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same layout as reportEvent but with the fixed configEvent name. It carries no
     * settings of its own, only the timestamp and the ids.
     */
    public void reportConfig() {
        if (isExcluded(configEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{98, -89}), configEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-21, -38}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-12, 18}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-120, -4}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{56}, new byte[]{72, -93}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * startLoadTime is an epoch-millisecond value from the same clock. The first numeric field is
     * now minus it: with now at 10,450 and startLoadTime at 10,000, the stored value is 450 ms.
     */
    public void reportElapsed(long startLoadTime) {
        if (isExcluded(elapsedEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-43, 88}), elapsedEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-114, 23}), System.currentTimeMillis() - startLoadTime);
            // currentTimeMillis is read a second time here, so the timestamp can run slightly
            // ahead of the instant used for the difference above.
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{110, -66}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{34, 70}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-27, 75}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{126}, new byte[]{14, -74}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike the other reporters, this record carries none of the session, source or ad unit ids,
     * only the request details. With Android's org.json, passing null for url, method, error or
     * extraInfo removes that key instead of storing a JSON null, so such records simply lack the
     * field.
     */
    public void reportRequest(String url, int code, String method, String error, long elapsed, String extraInfo) {
        if (isExcluded(requestEvent)) {
            return;
        }

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{104, 107}), requestEvent);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{60, -60}), System.currentTimeMillis());
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{113, -81}), url);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-114, -90}), code);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-102, 114}), method);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-21, 31}), error);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{99, 104}), elapsed);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{71, 57}), extraInfo);

            GlobalSettings.getInstance().eventQueue.enqueue(requestObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * eventName follows the same non-null rule as in reportEvent. eventTime is stored as given.
     * The last numeric field is now minus the elapsed argument, so the argument is treated as a
     * starting timestamp: with now at 20,300 and elapsed at 20,000, the stored value is 300.
     */
    public void reportDuration(String eventName, int eventTime, String description, long elapsed) {
        if (isExcluded(eventName)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-20, -49}), eventName);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-70, 75}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-71, -29}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-99, 115}), sessionId);
            // A null description is left out of the record by Android's org.json rather than
            // stored as a JSON null.
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{89, 100}), description);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-99, -115}), eventTime);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{46, -127}), System.currentTimeMillis() - elapsed);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{-61}, new byte[]{-77, -65}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Records the fixed startEvent with only the timestamp and ids alongside. It has the same
     * layout as the finish and config records, differing only in the event name.
     */
    public void reportStart() {
        if (isExcluded(startEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{70, 77}), startEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-29, 105}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-12, -28}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{100, 122}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{124}, new byte[]{12, -41}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirrors reportStart with finishEvent, and is checked against the exclusion list separately,
     * so either one can be suppressed on its own.
     */
    public void reportFinish() {
        if (isExcluded(finishEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-62, -32}), finishEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{31, -107}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-80, -112}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{11, -69}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{-79}, new byte[]{-63, -17}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * duration is stored as an int under its own key. No unit conversion happens here, so the
     * record carries whatever unit the caller used.
     */
    public void reportProgress(int duration) {
        if (isExcluded(progressEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{55, -43}), progressEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{20, -12}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{97, 33}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-116, 3}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-30, 42}), duration);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{-111}, new byte[]{-31, 101}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * x and y are widened to double by put. A NaN or infinite coordinate makes Android's
     * JSONObject throw JSONException, which surfaces here as a RuntimeException.
     */
    public void reportPosition(float x, float y) {
        if (isExcluded(positionEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{65, 61}), positionEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{7, -115}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{8, -72}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-50, -10}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{-124}, new byte[]{-4, -91}), x);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{50}, new byte[]{75, -35}), y);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{-51}, new byte[]{-67, 83}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportFlag(String key, boolean value) {
        // A null or empty key returns before the remote check, so such calls produce nothing even
        // when flagEvent is not excluded.
        if (TextUtils.isEmpty(key)) return;
        if (isExcluded(flagEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-6, 38}), flagEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-82, 14}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{58, -113}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{15, -74}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-88, 98}), key);
            // value is stored as a JSON boolean, not a string.
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{39, 56}), value);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{-108}, new byte[]{-28, 38}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns early if either argument is null, before consulting the exclusion list. Unlike the
     * other reporters, any exception thrown inside the try is printed and swallowed, so a bad
     * record is lost instead of reaching the caller.
     */
    public void reportAdInfo(MacroValues macroValues, AdInfo adInfo) {
        if (macroValues == null || adInfo == null) return;
        if (isExcluded(adInfoEvent)) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{6, 55}), adInfoEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-99, 101}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{103, 1}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{54, 96}), sessionId);

            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{59, 26}), adInfo.format);
            // price is written through the put overload for its declared type. If that is a
            // floating type holding NaN or infinity, put throws, and the catch below discards the
            // whole record.
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{71, 28}), adInfo.price);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-4, -10}), adInfo.type);

            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{69, -33}), adInfo.network);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{71, -39}), adInfo.id);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-56, 69}), adInfo.name);

            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{126, -36}), macroValues.appName);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-7, -9}), macroValues.appVersion);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{-47, 117}), macroValues.packageName);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{85, -1}), macroValues.bundleId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{26}, new byte[]{106, 124}), adUnitId);

            // Logs the ad info at debug level through its string form. This runs only after every
            // put has succeeded, so a failing put suppresses the log line as well.
            Log.d(logTag, com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{94, -93}) + adInfo);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // an event listed in the remote array is not reported
    public final boolean isExcluded(final String event) {
        // The array is fetched anew on each call rather than cached in this class.
        JSONArray configArray = RemoteConfig.getConfigArray();
        for (int i = 0; i < configArray.length(); i++) {
            boolean equalsIgnoreCase;
            try {
                // Matching is case-insensitive, so an entry that differs only in letter case still
                // excludes the event. A JSONException while reading an entry is rethrown unchecked
                // and escapes through whichever report method called. That includes reportAdInfo,
                // since its check runs before its try block.
                equalsIgnoreCase = event.equalsIgnoreCase(configArray.getString(i));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            if (equalsIgnoreCase) {
                return true;
            }
        }
        // An empty array excludes nothing, so every event is reported.
        return false;
    }
}
