package com.tornerel.tax.http;

import android.text.TextUtils;

import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.log.LogUtil;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class HttpRequest implements HttpTask.Request {

    public final HttpMethod method;
    public final String url;
    public final String body;
    public final Map headers;
    public final HttpHelper.HttpCallback callback;

    public HttpRequest(HttpMethod method, String url, String body, Map headers, HttpHelper.HttpCallback callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        LogUtil.iv(StringDecoder.decrypt(new byte[]{}, new byte[]{}),
                StringDecoder.decrypt(new byte[]{}, new byte[]{}) + url);
        return url;
    }

    @Override
    public HttpMethod getMethod() {
        LogUtil.iv(StringDecoder.decrypt(new byte[]{}, new byte[]{-63, 19}),
                StringDecoder.decrypt(new byte[]{}, new byte[]{-60, 82}) + method);
        return method;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public void onResponse(int code, byte[] data, Map<String, List<String>> header, String msg) {
        String desc = StringDecoder.decrypt(new byte[]{}, new byte[]{});
        String errorDesc = TextUtils.isEmpty(msg) ? desc : msg;
        String ret = "";
        // the response body is only passed on for POST requests
        if (data != null && data.length > 0) {
            if (method == HttpMethod.POST) {
                ret = new String(data, Charset.forName(StringDecoder.decrypt(new byte[]{}, new byte[]{})));
            }
        }
        if (callback != null) {
            callback.onResult(code, errorDesc, ret);
        }
    }

    @Override
    public int getConnectTimeout() {
        return 60 * 1000;
    }

    @Override
    public int getReadTimeout() {
        return 60 * 1000;
    }
}
