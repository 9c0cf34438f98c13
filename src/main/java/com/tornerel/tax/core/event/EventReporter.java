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

public class EventReporter {

    public static final String logTag = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -34, (byte) 106});

    public static final String appEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -81, (byte) -43});

    // decoded during class setup, results not kept
    static {
        com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 23, (byte) 48});
        com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 108, (byte) 108});
    }

    public static final String finishEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String progressEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String positionEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -109, (byte) 50});

    public static final String elapsedEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    // decoded during class setup, result not kept
    static {
        com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    }

    public static final String startEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -56, (byte) 0});

    public static final String requestEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 42, (byte) 101});

    public static final String extraEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 42, (byte) 115});

    public static final String loadEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String configEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String flagEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{});

    public static final String adInfoEvent = com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -65, (byte) -23});

    public String sessionId = UUID.randomUUID().toString();
    public String sourceId = "";
    public String adUnitId = "";

    public static EventReporter fromConfig(AdConfig config) {
        if (config != null) {
            return new EventReporter(config.sourceId, config.adUnitId);
        } else {
            return new EventReporter();
        }
    }

    public EventReporter() {
    }

    public EventReporter(String sourceId, String adUnitId) {
        if (sourceId != null) {
            this.sourceId = sourceId;
        }

        if (adUnitId != null) {
            this.adUnitId = adUnitId;
        }
    }

    public void reportEvent(String eventName) {
        if (isExcluded(eventName)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -53, (byte) -102}), eventName);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -23, (byte) -56}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -23, (byte) -24}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 42, (byte) -57}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) -69}, new byte[]{(byte) -53, (byte) -85}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportConfig() {
        if (isExcluded(configEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 98, (byte) -89}), configEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -21, (byte) -38}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -12, (byte) 18}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -120, (byte) -4}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) 56}, new byte[]{(byte) 72, (byte) -93}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    public void reportElapsed(long startLoadTime) {
        if (isExcluded(elapsedEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -43, (byte) 88}), elapsedEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -114, (byte) 23}), System.currentTimeMillis() - startLoadTime);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 110, (byte) -66}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 34, (byte) 70}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -27, (byte) 75}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) 126}, new byte[]{(byte) 14, (byte) -74}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportRequest(String url, int code, String method, String error, long elapsed, String extraInfo) {
        if (isExcluded(requestEvent)) {
            return;
        }

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 104, (byte) 107}), requestEvent);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 60, (byte) -60}), System.currentTimeMillis());
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 113, (byte) -81}), url);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -114, (byte) -90}), code);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -102, (byte) 114}), method);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -21, (byte) 31}), error);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 99, (byte) 104}), elapsed);
            requestObject.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 71, (byte) 57}), extraInfo);

            GlobalSettings.getInstance().eventQueue.enqueue(requestObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportDuration(String eventName, int eventTime, String description, long elapsed) {
        if (isExcluded(eventName)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -20, (byte) -49}), eventName);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -70, (byte) 75}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -71, (byte) -29}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -99, (byte) 115}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 89, (byte) 100}), description);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -99, (byte) -115}), eventTime);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 46, (byte) -127}), System.currentTimeMillis() - elapsed);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) -61}, new byte[]{(byte) -77, (byte) -65}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportStart() {
        if (isExcluded(startEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 70, (byte) 77}), startEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -29, (byte) 105}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -12, (byte) -28}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 100, (byte) 122}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) 124}, new byte[]{(byte) 12, (byte) -41}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportFinish() {
        if (isExcluded(finishEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -62, (byte) -32}), finishEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 31, (byte) -107}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -80, (byte) -112}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 11, (byte) -69}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) -79}, new byte[]{(byte) -63, (byte) -17}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportProgress(int duration) {
        if (isExcluded(progressEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 55, (byte) -43}), progressEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 20, (byte) -12}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 97, (byte) 33}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -116, (byte) 3}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -30, (byte) 42}), duration);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) -111}, new byte[]{(byte) -31, (byte) 101}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportPosition(float x, float y) {
        if (isExcluded(positionEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 65, (byte) 61}), positionEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 7, (byte) -115}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 8, (byte) -72}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -50, (byte) -10}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) -124}, new byte[]{(byte) -4, (byte) -91}), x);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) 50}, new byte[]{(byte) 75, (byte) -35}), y);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) -51}, new byte[]{(byte) -67, (byte) 83}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportFlag(String key, boolean value) {
        if (TextUtils.isEmpty(key)) return;
        if (isExcluded(flagEvent)) {
            return;
        }

        JSONObject object = new JSONObject();
        try {
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -6, (byte) 38}), flagEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -82, (byte) 14}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 58, (byte) -113}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 15, (byte) -74}), sessionId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -88, (byte) 98}), key);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 39, (byte) 56}), value);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) -108}, new byte[]{(byte) -28, (byte) 38}), adUnitId);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void reportAdInfo(MacroValues macroValues, AdInfo adInfo) {
        if (macroValues == null || adInfo == null) return;
        if (isExcluded(adInfoEvent)) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 6, (byte) 55}), adInfoEvent);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -99, (byte) 101}), System.currentTimeMillis());
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 103, (byte) 1}), sourceId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 54, (byte) 96}), sessionId);

            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 59, (byte) 26}), adInfo.format);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 71, (byte) 28}), adInfo.price);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -4, (byte) -10}), adInfo.type);

            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 69, (byte) -33}), adInfo.network);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 71, (byte) -39}), adInfo.id);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -56, (byte) 69}), adInfo.name);

            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 126, (byte) -36}), macroValues.appName);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -7, (byte) -9}), macroValues.appVersion);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) -47, (byte) 117}), macroValues.packageName);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 85, (byte) -1}), macroValues.bundleId);
            object.put(com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{(byte) 26}, new byte[]{(byte) 106, (byte) 124}), adUnitId);

            Log.d(logTag, com.tornerel.tax.StringDecoder.StringDecryptor.decrypt(new byte[]{}, new byte[]{(byte) 94, (byte) -93}) + adInfo);

            GlobalSettings.getInstance().eventQueue.enqueue(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // an event listed in the remote array is not reported
    public final boolean isExcluded(final String event) {
        JSONArray configArray = RemoteConfig.getConfigArray();
        for (int i = 0; i < configArray.length(); i++) {
            boolean equalsIgnoreCase;
            try {
                equalsIgnoreCase = event.equalsIgnoreCase(configArray.getString(i));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            if (equalsIgnoreCase) {
                return true;
            }
        }
        return false;
    }
}
