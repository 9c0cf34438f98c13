/*
 * Runs one Request on a shared cached thread pool. start records an optional timeout override and
 * submits the task. run opens the connection, applies the method, timeouts and headers, writes a
 * UTF-8 body for POST, and reads the status, message, headers and body. In every case run then
 * calls the request's onResponse once. request must be set before start, since run uses it without
 * a check.
 */
package com.tornerel.tax.http;

import com.tornerel.tax.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one Request over HttpURLConnection off the calling thread and hands the answer to the
 * request's onResponse.
 */
public class HttpTask implements Runnable {

    /**
     * A cached pool reuses idle threads and creates new ones as needed, so many requests can run
     * at once with no queue limit.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface Request {
        enum HttpMethod {
            GET, POST
        }

        String getUrl();

        HttpMethod getMethod();

        String getBody();

        Map<String, String> getHeaders();

        int getConnectTimeout();

        int getReadTimeout();

        void onResponse(int code, byte[] data, Map<String, List<String>> headers, String errMsg);
    }

    public Request request;
    /**
     * Set only by start. A task run without start keeps 0 and uses the request's own timeouts.
     */
    public int timeoutMillis;

    /**
     * Starts the send. A positive timeoutMillis replaces the request's own connect and read
     * timeouts; zero or less keeps them.
     */
    public void start(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        executor.execute(this);
    }

    @Override
    public void run() {
        // The code stays -1 when the connection fails before a status is read. onResponse then
        // sees -1, null data and headers, and the exception text as errMsg.
        int code = -1;
        byte[] data = null;
        Map<String, List<String>> headers = null;
        String message;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod().name());
            // start(5000) sets both timeouts to 5000 ms, while start(0) uses getConnectTimeout and
            // getReadTimeout.
            connection.setConnectTimeout(timeoutMillis > 0 ? timeoutMillis : request.getConnectTimeout());
            connection.setReadTimeout(timeoutMillis > 0 ? timeoutMillis : request.getReadTimeout());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String body = request.getBody();
            // A GET never sends a body, and a POST with a null body sends none. Output is enabled
            // only when a body is written.
            if (request.getMethod() == Request.HttpMethod.POST && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            code = connection.getResponseCode();
            message = connection.getResponseMessage();
            headers = connection.getHeaderFields();
            // getInputStream throws for a status of 400 or more, so those statuses read the error
            // stream. That stream can be null when the server sent no body, and data then stays
            // null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                Utils.copyStream(in, bytes);
                in.close();
                data = bytes.toByteArray();
            }
        } catch (Exception e) {
            // An exception after the status was read keeps that code and headers but replaces the
            // message with the exception text, so code and errMsg can disagree.
            message = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // This call runs outside the try on the pool thread, so an exception from onResponse is
        // not caught here. The connection is already closed by this point.
        request.onResponse(code, data, headers, message);
    }
}
