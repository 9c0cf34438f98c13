/*
 * Robolectric tests for EndCardDialog that start the SDK, show the dialog on a real activity and
 * check the URL its WebView loads and what its buttons do. The show helper sets the dialog's
 * container, close button and skip button fields by hand and then drains the main looper. The
 * first test also counts the event reports the SDK has stored.
 */
package com.tornerel.tax.video.endcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tornerel.tax.SdkTestSupport;
import com.tornerel.tax.analytics.storage.DatabaseHolder;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.core.event.EventReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EndCardDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void startSdk() {
        SdkTestSupport.reset(app);
        TorneRelAds.init(app, "app-1");
        // setup() takes the activity through create, start and resume, so it can host a dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private EndCardDialog show(String url) {
        EndCardDialog dialog = new EndCardDialog(activity);
        dialog.url = url;
        dialog.eventInfo = new EventReporter("src-3", "unit-3");
        FrameLayout root = new FrameLayout(activity);
        dialog.container = new FrameLayout(activity);
        root.addView(dialog.container);
        dialog.closeButton = new Button(activity);
        dialog.skipButton = new Button(activity);
        root.addView(dialog.closeButton);
        root.addView(dialog.skipButton);
        dialog.setContentView(root);
        dialog.show();
        // Idling runs the work posted to the main looper while showing, so the asserts see its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private String loadedUrl(EndCardDialog dialog) {
        // This relies on the dialog putting its WebView as the first child of the container.
        return shadowOf((WebView) dialog.container.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void urlGetsDeviceInfoAndAttachDetachAreRecorded() throws Exception {
        DatabaseHolder store = GlobalSettings.getInstance().eventReporter.store;
        EndCardDialog dialog = show("http://127.0.0.1:1/card?a=1");

        // "%7B" is the URL-encoded "{". Because the URL already has a query, the parameter is
        // joined with "&".
        assertTrue(loadedUrl(dialog).startsWith("http://127.0.0.1:1/card?a=1&device_info=%7B"));
        List<String> reports = SdkTestSupport.storedReports(store);
        // Showing stores two reports, and the second carries the unit id given to the
        // EventReporter.
        assertEquals(2, reports.size());
        assertTrue(reports.get(1).contains("unit-3"));

        dialog.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        // Closing stores one more report, making three.
        assertEquals(3, SdkTestSupport.storedReports(store).size());
    }

    @Test
    public void urlWithoutQueryStartsOneAndSkipCloses() {
        EndCardDialog dialog = show("http://127.0.0.1:1/card");
        // With no query in the URL, device_info starts the query with "?".
        assertTrue(loadedUrl(dialog).startsWith("http://127.0.0.1:1/card?device_info=%7B"));

        // The looper is not idled here, so dismissing the dialog and finishing the activity take
        // effect within the click itself.
        dialog.skipButton.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
