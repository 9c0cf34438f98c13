package com.tornerel.tax.http;

import com.tornerel.tax.StringDecoder;

import java.util.Map;

public class HttpHelper {
    static {
        StringDecoder.decrypt(new byte[]{}, new byte[]{-83, 115});
    }

    public interface HttpCallback {
        void onResult(int code, String reason, String data);
    }

    public static void get(String url, int timeout, Map<String, String> params, HttpCallback listener) {
        HttpTask task = new HttpTask();
        task.request = new HttpRequest(HttpTask.Request.HttpMethod.GET, url, null, null, listener);
        task.start(timeout);
    }

    public static void post(String url, int timeout, Map<String, String> params, String body, HttpCallback listener){
        HttpTask task = new HttpTask();
        task.request = new HttpRequest(HttpTask.Request.HttpMethod.POST, url, body, null, listener);
        task.start(timeout);
    }
}
