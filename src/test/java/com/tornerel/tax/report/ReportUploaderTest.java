/*
 * Tests ReportUploader, which the SDK creates on init and which runs its upload loop on its own
 * handler thread. Before each test that looper's pending work runs once and is then paused. Each
 * test can then call sendReports directly and use nextRunIn to see when the loop's next run is
 * scheduled. The store starts with one report written during init. Other tests check
 * ReportHttp.post's success rule through SendListener and what the device-info collector writes.
 */
package com.tornerel.tax.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.tornerel.tax.SdkTestSupport;
import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.analytics.http.ReportHttp;
import com.tornerel.tax.analytics.storage.DatabaseHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.core.device.DeviceInfo;
import com.tornerel.tax.core.storage.InsertEventTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportUploaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportUploader uploader;
    private ShadowLooper loop;

    @Before
    public void startSdk() throws Exception {
        SdkTestSupport.reset(app);
        TorneRelAds.init(app, "app-1");
        uploader = GlobalSettings.getInstance().eventReporter.uploader;
        loop = shadowOf(uploader.handlerThread.getLooper());
        // idle runs the loop's first pass. pause then keeps later tasks queued so their scheduled
        // times can be inspected.
        loop.idle();
        loop.pause();
    }

    private long nextRunIn() {
        // Milliseconds from now until the next task queued on the uploader's looper.
        return loop.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    @Test
    public void loopRetriesWhileTheNetworkCannotBeChecked() {
        // The connectivity service's name is hidden: the loop finds no network and retries.
        assertEquals(uploader.retryDelayMillis, nextRunIn());
    }

    @Test
    public void sendStopsAtTheHiddenCharsetKeepsTheRecordsAndRetries() throws Exception {
        DatabaseHolder store = uploader.store;
        assertEquals(1, SdkTestSupport.storedReports(store).size());
        // Message 1 is removed first, so any run scheduled afterwards is one that sendReports
        // queued itself.
        uploader.handler.removeMessages(1);

        // Nothing listens on port 1. The send is still attempted, so lastSendTime is set. The
        // record stays stored and pending, and with either flag value a retry follows after
        // retryDelayMillis.
        uploader.sendReports("http://127.0.0.1:1/report", true);
        assertTrue(uploader.lastSendTime > 0);
        assertEquals(1, SdkTestSupport.storedReports(store).size());
        assertEquals(1, store.pendingCount.get());
        assertEquals(uploader.retryDelayMillis, nextRunIn());

        uploader.handler.removeMessages(1);
        uploader.sendReports("http://127.0.0.1:1/report", false);
        assertEquals(uploader.retryDelayMillis, nextRunIn());
    }

    @Test
    public void emptyOrUnreadableSnapshotOnlyRetries() throws Exception {
        DatabaseHolder store = uploader.store;
        assertEquals(1, SdkTestSupport.storedReports(store).size());
        // Deleting the report with id 1 empties the store.
        assertEquals(1, store.components.deleteReports(firstReport()));
        assertEquals(0, SdkTestSupport.storedReports(store).size());
        uploader.handler.removeMessages(1);

        uploader.sendReports("http://127.0.0.1:1/report", false);
        // With nothing to send, lastSendTime stays 0, yet a retry is still scheduled.
        assertEquals(0L, uploader.lastSendTime);
        assertEquals(uploader.retryDelayMillis, nextRunIn());

        // A batch of rows that are not JSON is dropped, so it cannot block the reports after it.
        new InsertEventTask(store, "not json").run();
        int pending = store.pendingCount.get();
        uploader.handler.removeMessages(1);
        uploader.sendReports("http://127.0.0.1:1/report", true);
        assertEquals(0L, uploader.lastSendTime);
        assertEquals(0, SdkTestSupport.storedReports(store).size());
        // Dropping the row lowers pendingCount by one.
        assertEquals(pending - 1, store.pendingCount.get());
        assertEquals(uploader.retryDelayMillis, nextRunIn());
    }

    /**
     * deleteReports only needs each report's id, so the other fields stay unset.
     */
    private static List<DatabaseHolder.CachedReport> firstReport() {
        DatabaseHolder.CachedReport first = new DatabaseHolder.CachedReport();
        first.id = 1;
        return Collections.singletonList(first);
    }

    @Test
    public void reportPostTellsSuccessOnlyFor200() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<String> bodies = new ArrayList<>();
        server.createContext("/", exchange -> {
            // Logs the body together with the X-Test header. Only /ok gets 200; every other path
            // gets 500.
            bodies.add(new String(exchange.getRequestBody().readAllBytes()) + " " + exchange.getRequestHeaders().getFirst("X-Test"));
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        List<Boolean> results = new ArrayList<>();
        try {
            // The listener's results are checked straight after these calls return.
            ReportHttp.post(base + "/ok", Collections.singletonMap("X-Test", "h"), "body".getBytes(), 5, new SendListener(uploader, results::add));
            ReportHttp.post(base + "/fail", Collections.emptyMap(), "x".getBytes(), 5, new SendListener(uploader, results::add));
        } finally {
            server.stop(0);
        }
        // The server is already stopped, so this post cannot connect and reports failure.
        ReportHttp.post(base + "/gone", Collections.emptyMap(), "x".getBytes(), 5, new SendListener(uploader, results::add));

        assertEquals("body h", bodies.get(0));
        // Only the 200 reply counts as success. Both the 500 reply and the failed connection give
        // false.
        assertEquals(List.of(true, false, false), results);
    }

    @Test
    public void deviceInfoCollectorFillsUntilTheHiddenTelephonyService() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject info = new JSONObject();

        // Fills info from the activity's device details.
        uploader.deviceInfoCollector.collect(activity, info);

        // Every key is the same hidden name; the last value before the telephony look-up stands.
        assertEquals(1, info.length());
        assertEquals(DeviceInfo.getAbis(), info.get(StringDecoder.decode(new byte[]{}, new byte[]{})));
    }
}
