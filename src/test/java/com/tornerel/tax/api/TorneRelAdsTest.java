/*
 * Robolectric tests of TorneRelAds.init, each starting from SdkTestSupport.reset so statics from
 * an earlier test do not leak in. The first checks that init wires up GlobalSettings, the event
 * reporter with its store and uploader, and the crash handler, and that it stores exactly one
 * app-start record. The second checks that remote config can keep ad events out of the database.
 * The third checks that the crash handler records a crash and then passes it to the handler
 * installed before init.
 */
package com.tornerel.tax.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tornerel.tax.SdkTestSupport;
import com.tornerel.tax.StringDecoder.StringDecryptor;
import com.tornerel.tax.analytics.config.DefaultAppConfig;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.core.event2.EventReporter;
import com.tornerel.tax.util.CrashReporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TorneRelAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SdkTestSupport.reset(app);
    }

    @Test
    public void initFillsTheReporterAndStoresTheAppStartRecord() throws Exception {
        // Writes a config whose one entry is the report URL asserted below, a loopback address on
        // port 1.
        SdkTestSupport.writeConfig(new JSONObject().put(
                StringDecryptor.decrypt(new byte[]{}, new byte[]{-73, -17}), "http://127.0.0.1:1/report"));

        TorneRelAds.init(app, "app-1");

        EventReporter reporter = GlobalSettings.getInstance().eventReporter;
        assertSame(app, TorneRelAds.getContext());
        assertEquals("app-1", GlobalSettings.getInstance().getAppId());
        assertEquals("http://127.0.0.1:1/report", reporter.reportUrl);
        assertEquals(119, reporter.getSdkVersionCode());
        assertTrue(reporter.enabled);
        assertTrue(reporter.getConfig() instanceof DefaultAppConfig);
        assertNotNull(reporter.getDeviceId());
        // UUID.toString is lowercase, so this equality holds only if the session id is already a
        // canonical lowercase UUID string.
        assertEquals(reporter.getSessionId(), UUID.fromString(reporter.getSessionId()).toString());
        // The reporter and its uploader must share one store, or uploads would read a different
        // queue.
        assertSame(reporter.store, reporter.uploader.store);
        assertTrue(reporter.uploader.busy);
        assertNotNull(GlobalSettings.getInstance().eventQueue);
        assertTrue(reporter.store.components.tableHelper.getReadableDatabase().isOpen());

        // storedReports waits for the writer thread first, so this count is not a race with the
        // insert.
        List<String> reports = SdkTestSupport.storedReports(reporter.store);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).contains(com.tornerel.tax.core.event.EventReporter.appEvent));
        // The in-memory pending count must agree with the single stored row.
        assertEquals(1, reporter.store.pendingCount.get());
        // init installs CrashReporter.instance as the process-wide default handler.
        assertSame(CrashReporter.instance, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void adEventsReachTheDatabaseUnlessRemoteConfigExcludesThem() throws Exception {
        // Lists the start and app events, so neither reportStart nor init's app-start record is
        // stored; the progress event becomes the only row.
        SdkTestSupport.writeConfig(new JSONObject().put(StringDecryptor.decrypt(new byte[]{}, new byte[]{-115, -30}),
                new JSONArray().put(com.tornerel.tax.core.event.EventReporter.startEvent)
                        .put(com.tornerel.tax.core.event.EventReporter.appEvent)));
        TorneRelAds.init(app, "app-1");
        EventReporter reporter = GlobalSettings.getInstance().eventReporter;

        com.tornerel.tax.core.event.EventReporter events = new com.tornerel.tax.core.event.EventReporter("source-9", "unit-9");
        events.reportStart();
        events.reportProgress(42);
        // Events are written asynchronously, so this polls up to 100 times at 20 ms, about two
        // seconds, until one report is pending.
        for (int i = 0; i < 100 && reporter.store.pendingCount.get() < 1; i++) {
            Thread.sleep(20);
        }

        List<String> reports = SdkTestSupport.storedReports(reporter.store);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).contains("unit-9"));
        // Checks that the progress value 42 is written into the stored JSON after a colon.
        assertTrue(reports.get(0).contains(":42"));
    }

    @Test
    public void crashIsRecordedThenPassedToThePreviousHandler() throws Exception {
        List<Throwable> previous = new ArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler is installed before init so the SDK's crash handler picks it up as
        // the previous one.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> previous.add(ex));
        try {
            TorneRelAds.init(app, "app-1");
            RuntimeException crash = new RuntimeException("boom");
            // Calls the installed handler directly instead of throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(1, previous.size());
            assertSame(crash, previous.get(0));
            List<String> reports = SdkTestSupport.storedReports(GlobalSettings.getInstance().eventReporter.store);
            // Expects init's app-start record first, so the crash record sits at index 1.
            assertEquals(2, reports.size());
            assertTrue(reports.get(1).contains("boom"));
        } finally {
            // Restores the original handler so later tests and the runner are not left with the
            // SDK's.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
