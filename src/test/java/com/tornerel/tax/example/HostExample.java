/*
 * Runs the whole SDK in a single Robolectric test and prints each step with say, so the output
 * shows the order of events and which URLs are requested. A loopback server logs every request,
 * returns an HTML page for /card.html and an empty 200 for anything else. After init and one
 * reported event, TaxVideoActivity is driven second by second through its countdown, then its end
 * card, then closing.
 */
package com.tornerel.tax.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.tornerel.tax.SdkTestSupport;
import com.tornerel.tax.ad.config.AdConfig;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.core.event.EventReporter;
import com.tornerel.tax.ui.TaxVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A host app under Robolectric, outside the normal test run (README: the start command). It
 * starts the SDK, reports an ad event and shows a rewarded video ad whose video, end card and
 * tracking a loopback server provides, printing each step.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static void say(String step) {
        System.out.println("[host] " + step);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            say("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Only the end-card path gets a body. Tracking hits and the video URL get nothing.
            byte[] body = exchange.getRequestURI().getPath().equals("/card.html")
                    ? "<html><body>Install now</body></html>".getBytes() : new byte[0];
            // A length of -1 tells the server there is no response body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Reset before init, so the device id and the stored-report count start from a clean
            // state.
            SdkTestSupport.reset(app);
            TorneRelAds.init(app, "host-app");
            say("SDK started: device id " + GlobalSettings.getInstance().eventReporter.getDeviceId());

            new EventReporter("host-source", "host-unit").reportEvent("host_opened");
            // The event is stored in the background, so a short pause lets it land before the
            // stored reports are counted.
            Thread.sleep(300);
            say("ad event reported; reports waiting to upload: "
                    + SdkTestSupport.storedReports(GlobalSettings.getInstance().eventReporter.store).size());

            AdConfig ad = new AdConfig();
            ad.sourceId = "host-source";
            ad.adUnitId = "host-unit";
            ad.creative = new AdConfig.Creative();
            ad.creative.videoUrl = base + "/ad.mp4";
            ad.creative.endCardUrl = base + "/card.html";
            ad.creative.videoSettings = new AdConfig.Creative.VideoSettings();
            // The 12000 ms skip delay falls inside the 20000 ms video, so the per-second output
            // shows the skip button before and after that point.
            ad.creative.videoSettings.rewardedSkipMillis = 12000;
            // Robolectric's media player plays no bytes: it is told the video's length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.creative.videoUrl), new ShadowMediaPlayer.MediaInfo(20000, 0));
            TaxVideoActivity.AdParams params = new TaxVideoActivity.AdParams();
            params.trackingData = new HashMap<>();
            // Each event gets one URL ending in its own name, so the server log shows which events
            // fired.
            for (String event : new String[]{"PLAY_START", "PLAY_50", "PLAY_COMPLETE"}) {
                params.trackingData.put(event, new ArrayList<>(List.of(base + "/t/" + event)));
            }
            TaxVideoActivity.start(app, ad, params, 1, new TaxVideoActivity.VideoAdListener() {
                public void onAdVideoStart() { say("video started"); }
                public void onAdVideoEnd() { say("video ended"); }
                public void onReward() { say("reward granted"); }
            });
            // start only records an intent under Robolectric. getNextStartedActivity takes that
            // intent, and setup runs the activity's lifecycle up to resumed.
            TaxVideoActivity activity = Robolectric.buildActivity(TaxVideoActivity.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();

            // 21 one-second steps cover the 20-second video plus one more second. idleFor advances
            // the main looper's clock and runs callbacks as they fall due.
            for (int second = 0; second < 21; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                say("at " + (second + 1) + " s: countdown " + activity.countdownText.getText()
                        + ", skip " + (activity.skipButton.isShown() ? "shown" : "hidden"));
            }
            // Gives background work, such as tracking requests and the end-card load, time to
            // finish before the results are read.
            Thread.sleep(300);
            // The end card's WebView is the first child of its container.
            say("end card loads " + shadowOf((WebView) activity.endCard.container.getChildAt(0)).getLastLoadedUrl());
            activity.endCard.closeButton.performClick();
            say("end card closed; ad screen finishing: " + activity.isFinishing());
            say("reports waiting to upload: "
                    + SdkTestSupport.storedReports(GlobalSettings.getInstance().eventReporter.store).size());
        } finally {
            server.stop(0);
        }
    }
}
