/*
 * Sends one POST with the given headers and body on the calling thread and reports the outcome to
 * SendListener. A reply with any HTTP status goes to onResponse, and any exception goes to
 * onFailure. The connection is disconnected in every case.
 */
package com.tornerel.tax.analytics.http;

import com.tornerel.tax.report.SendListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a report body and tells the listener how the server answered.
 */
public class ReportHttp {

    public static void post(String url, Map<String, String> headers, byte[] body, int timeoutSeconds, SendListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // The timeout is given in seconds and converted to milliseconds, so 15 gives 15000 for
            // both the connect and read limits.
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // A status such as 500 still arrives through onResponse, not onFailure, so the
            // listener decides what counts as success.
            listener.onResponse(connection.getResponseCode());
        } catch (Exception e) {
            // An exception thrown by listener.onResponse also lands here, so onFailure can follow
            // onResponse for the same post.
            listener.onFailure(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
