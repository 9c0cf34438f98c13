/*
 * Runs AdEventTracker.trackEvent against a local HTTP server to check both of its effects. Each
 * tracking URL listed for the event is fetched with its macros filled in. A record of the event is
 * also put on the EventQueue held by GlobalSettings. The server logs each request URI in hits and
 * answers 204 with no body.
 */
package com.tornerel.tax.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tornerel.tax.ad.config.AdConfig;
import com.tornerel.tax.analytics.queue.EventQueue;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.util.MacroReplacer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdEventTrackerTest {

    @Test
    public void trackingUrlsWithMacrosReachTheServerAndTheEventIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LinkedBlockingQueue<String> hits = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, and the URLs below are built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        EventQueue events = new EventQueue();
        // trackEvent posts records to whatever queue GlobalSettings holds, so the test installs
        // its own queue to read them back.
        GlobalSettings.getInstance().eventQueue = events;
        // A URL without the letter s: one hidden macro name is the placeholder "s" itself, which
        // also eats the "s" of the later macros' names.
        Map<String, ArrayList<String>> tracking = new HashMap<>();
        tracking.put("PLAY_50", new ArrayList<>(List.of("http://127.0.0.1:" + server.getAddress().getPort()
                + "/t?at=" + MacroReplacer.macroB)));
        AdConfig ad = new AdConfig();
        ad.adUnitId = "u7";
        try {
            // The value 42 passed here fills macroB, so the server sees "/t?at=42". The extra
            // JSON's totalDuration is copied into the event record.
            AdEventTracker.trackEvent(app, tracking, "PLAY_50", 42L, ad, new JSONObject().put("totalDuration", 30000), null);
            assertEquals("/t?at=42", hits.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
        // PLAY_75 has no URLs in the map, so no request is made, yet the event is still recorded.
        AdEventTracker.trackEvent(app, tracking, "PLAY_75", 0L, ad, null, null);

        // take blocks until a record is there, and records come out in the order trackEvent was
        // called.
        JSONObject record = events.records.take();
        assertEquals("PLAY_50", record.getString("event"));
        assertEquals(30000, record.getInt("totalDuration"));
        assertEquals("u7", record.getString("ad_unit_id"));
        assertEquals("PLAY_75", events.records.take().getString("event"));
        // The only hit was consumed by the poll above, so an empty queue shows PLAY_75 requested
        // nothing.
        assertTrue(hits.isEmpty());
    }
}
