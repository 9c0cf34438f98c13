/*
 * Exercises the SDK's HTTP layer against a loopback server that starts before each test and stops
 * after it. RequestLauncher handles ad requests, HttpHelper handles plain GETs and POSTs, and
 * SafeUrlConnection opens connections. The server records each request as "METHOD URI BODY" in
 * received, while callbacks put their results in results. next waits on either queue, so
 * asynchronous calls can be checked in order.
 */
package com.tornerel.tax.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tornerel.tax.SdkTestSupport;
import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.StringDecoder.StringDecryptor;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.model.request.RequestJsonBuilder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private HttpServer server;
    private String base;

    /** A plain stand-in for the ad service on loopback: /ad answers an ad, /empty nothing, /down 503. */
    @Before
    public void startAdServer() throws Exception {
        SdkTestSupport.reset(app);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read in full and is empty for a GET, so such a line ends in a space, as
            // in "GET /ping?a=1 ".
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            if (path.equals("/ad")) {
                try {
                    // The response's field names are hidden; the server uses the same calls.
                    body = new JSONObject()
                            .put(StringDecoder.decrypt(new byte[]{}, new byte[]{-1, -23}), 0)
                            .put(StringDecoder.decrypt(new byte[]{}, new byte[]{7, -83}), 0)
                            .put(StringDecoder.decrypt(new byte[]{}, new byte[]{-18, -48}), 0)
                            .put(StringDecoder.decrypt(new byte[]{}, new byte[]{72, -110}), "ok")
                            .put(StringDecoder.decrypt(new byte[]{}, new byte[]{31, 126}), 0)
                            .put(StringDecoder.decrypt(new byte[]{}, new byte[]{-64, 9}), "{\"ad\":1}")
                            .toString().getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // Only /down gets 503. An empty body is sent with length -1, meaning no body at all.
            exchange.sendResponseHeaders(path.equals("/down") ? 503 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String next(BlockingQueue<String> queue) throws InterruptedException {
        // A ten-second limit makes a missing result fail the test instead of blocking it forever.
        String value = queue.poll(10, TimeUnit.SECONDS);
        if (value == null) {
            fail("nothing arrived");
        }
        return value;
    }

    /**
     * Builds a POST with one header and empty request params. Only the path decides how the server
     * answers.
     */
    private RequestData adRequest(String path) {
        RequestData data = new RequestData();
        data.url = base + path;
        data.method = HttpTask.Request.HttpMethod.POST;
        data.params = new RequestJsonBuilder.RequestParams();
        data.headers = Collections.singletonMap("X-Unit", "u1");
        data.tag = "t";
        return data;
    }

    @Test
    public void adRequestSendsTheDeviceBodyAndReadsTheAnswer() throws Exception {
        // The saved config sets an address to base + "/ad" before init. Requests to that address
        // carry the env section, which the later /down request does not.
        SdkTestSupport.writeConfig(new JSONObject().put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-73, -17}), base + "/ad"));
        TorneRelAds.init(app, "app-1");
        RequestLauncher.ResultCallback callback = (code, msg, data) -> results.add(code + " " + msg + " " + data);

        RequestLauncher.execute(adRequest("/ad"), 0, callback);

        // Strips the method and path, leaving only the JSON body that was posted.
        JSONObject body = new JSONObject(next(received).replaceFirst("^POST /ad ", ""));
        assertEquals(com.tornerel.tax.util.DeviceIdentifier.getDeviceId(app), body.getString("device_id"));
        assertEquals(app.getPackageName(), body.getJSONObject("app").getString("package"));
        assertTrue(body.getJSONObject("env").has("rooted"));
        // The callback gets the reply's code 0, its message "ok" and the inner ad JSON as data.
        assertEquals("0 ok {\"ad\":1}", next(results));

        RequestLauncher.execute(adRequest("/empty"), 0, callback);
        // /empty answers 200 with no body. The callback then gets code 7, the HTTP reason "OK" and
        // null data.
        assertEquals("7 OK null", next(results));
        RequestLauncher.execute(adRequest("/down"), 0, callback);
        // A non-200 reply passes its status and reason through, with null data.
        assertEquals("503 Service Unavailable null", next(results));
        // Env data goes only to the report address.
        assertFalse(next(received).contains("\"env\""));

        // The cast chooses the ErrorCallback form, which receives only the code and the message.
        RequestLauncher.execute(adRequest("/down"), 0, (RequestLauncher.ErrorCallback) (ret, msg) -> results.add(ret + " " + msg));
        assertEquals("503 Service Unavailable", next(results));
    }

    @Test
    public void httpHelperGetsAndPosts() throws Exception {
        HttpHelper.HttpCallback callback = (code, reason, data) -> results.add(code + " " + reason + " [" + data + "]");
        // Null headers are allowed. A 200 with an empty body gives empty data, shown as "[]".
        HttpHelper.get(base + "/ping?a=1", 5000, null, callback);
        assertEquals("GET /ping?a=1 ", next(received));
        assertEquals("200 OK []", next(results));

        HttpHelper.post(base + "/down", 5000, null, "payload", callback);
        assertEquals("POST /down payload", next(received));
        assertEquals("503 Service Unavailable []", next(results));

        // Nothing listens on port 1, so the callback gets -1 and the exception text as its reason.
        HttpHelper.get("http://127.0.0.1:1/closed", 2000, null, callback);
        assertTrue(next(results).startsWith("-1 java.net.ConnectException"));
    }

    @Test
    public void safeUrlConnectionStopsAtItsHiddenCharset() throws Exception {
        try {
            SafeUrlConnection.openConnection(base + "/ping");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            SafeUrlConnection.normalizeUrl(base);
            fail();
        } catch (java.io.UnsupportedEncodingException expected) {
        }
        try {
            SafeUrlConnection.openConnection(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
