/*
 * Checks EventReporter's local storage once the SDK has been started with init. appendTimestamps
 * stamps a record and stores it as a report. saveEvent writes rows to a secondary table on the
 * store's executor. An EventReporter built directly has no store, so its queries return an empty
 * list and appending does not fail.
 */
package com.tornerel.tax.core.event2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.tornerel.tax.SdkTestSupport;
import com.tornerel.tax.StringDecoder;
import com.tornerel.tax.analytics.storage.db.TableHelper;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.GlobalSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalEventStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private EventReporter reporter;

    @Before
    public void startSdk() {
        SdkTestSupport.reset(app);
        TorneRelAds.init(app, "app-1");
        reporter = GlobalSettings.getInstance().eventReporter;
    }

    @Test
    public void appendTimestampsStampsAndStoresTheRecord() throws Exception {
        JSONObject record = new JSONObject().put("k", "v");
        // Two time fields are added: one in milliseconds and one in microseconds, equal to the
        // milliseconds times 1000.
        reporter.appendTimestamps(record);

        long millis = record.getLong(StringDecoder.decrypt(new byte[]{100, 102}, new byte[]{16, 21}));
        assertEquals(millis * 1000, record.getLong(StringDecoder.decrypt(new byte[]{65, -98}, new byte[]{52, -19})));
        List<String> reports = SdkTestSupport.storedReports(reporter.store);
        // One report is already stored during init, so the appended record is the second.
        // pendingCount counts both.
        assertEquals(2, reports.size());
        assertEquals(record.toString(), reports.get(1));
        assertEquals(2, reporter.store.pendingCount.get());
    }

    @Test
    public void savedEventsAreStoredAndQueryStopsAtTheHiddenClause() throws Exception {
        reporter.saveEvent("1700000000000", "{\"e\":1}");
        // An event with an empty key is not stored, so only the first row reaches the table.
        reporter.saveEvent("", "{\"e\":2}");
        // The saves run on the store's executor. Waiting for an empty task submitted after them
        // lets the table be read once they have run.
        reporter.store.executor.submit(() -> { }).get();
        try (Cursor cursor = reporter.store.components.tableHelper.getReadableDatabase()
                .query(reporter.store.components.secondaryTableName, null, null, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("1700000000000", cursor.getString(cursor.getColumnIndex(TableHelper.COLUMN_KEY)));
            assertEquals("{\"e\":1}", cursor.getString(cursor.getColumnIndex(TableHelper.COLUMN_DATA)));
        }

        // The WHERE clauses of queryEvents and deleteEvents are hidden names: the query's failure
        // is caught, the clean-up's delete is not.
        try {
            reporter.queryEvents("1700000000000");
            fail();
        } catch (SQLiteException expected) {
        }
    }

    @Test
    public void withoutStoreNothingIsQueried() {
        EventReporter unstarted = new EventReporter(app);
        // Without a store, queryEvents returns an empty list, not null.
        assertTrue(unstarted.queryEvents("x").isEmpty());
        unstarted.appendTimestamps(new JSONObject());
    }
}
