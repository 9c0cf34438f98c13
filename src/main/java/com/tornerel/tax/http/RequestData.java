package com.tornerel.tax.http;

import com.tornerel.tax.model.request.RequestJsonBuilder;

import java.util.Map;

/**
 * What an ad request sends: where, how, the body's parameters and headers, and a tag for logs.
 */
public class RequestData {
    /**
     * params becomes the JSON body through RequestJsonBuilder.
     */
    public String url;
    public HttpTask.Request.HttpMethod method;
    public RequestJsonBuilder.RequestParams params;
    public Map<String, String> headers;
    public String tag;
}
