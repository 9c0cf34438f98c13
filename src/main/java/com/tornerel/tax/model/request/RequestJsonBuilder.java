/*
 * Turns a RequestParams into the request's flat JSON object under fixed snake_case keys, nesting
 * the app and env objects as given. The builder holds the params object itself, so changes made to
 * it before toJson appear in the result.
 */
package com.tornerel.tax.model.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an ad request's JSON body.
 */
public class RequestJsonBuilder {

    public static class RequestParams {
        public String sourceId;
        public String sourceFlag;
        public String deviceId;
        public String adId;
        public String adIdFlag;
        public JSONObject appData;
        public JSONObject envData;
    }

    public final RequestParams params;

    public RequestJsonBuilder(RequestParams params) {
        this.params = params;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put removes a key whose value is null, so a request without an ad id simply
        // has no ad_id key, and the same holds for each field.
        json.put("source_id", params.sourceId);
        json.put("source_flag", params.sourceFlag);
        json.put("device_id", params.deviceId);
        json.put("ad_id", params.adId);
        json.put("ad_id_flag", params.adIdFlag);
        json.put("app", params.appData);
        json.put("env", params.envData);
        return json;
    }
}
