/*
 * Plays the video ad screen against a shadow media player that reports a 30 000 ms clip, moving
 * the main looper's simulated clock forward in steps to check the countdown, valid-view counting,
 * the reward, the skip button, the end card and the order of tracked events. Each test starts from
 * a reset SDK with its own EventQueue, so tracked() sees only that test's records. play() launches
 * the screen through TaxVideoActivity.start, as the SDK does, then builds the activity from the
 * intent that call recorded on the application.
 */
package com.tornerel.tax.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.tornerel.tax.SdkTestSupport;
import com.tornerel.tax.ad.config.AdConfig;
import com.tornerel.tax.analytics.queue.EventQueue;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.GlobalSettings;
import com.tornerel.tax.video.VideoPlaybackListener;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaxVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks in the order they arrive; tests compare the whole list, so an extra or
     * repeated callback fails them.
     */
    private final List<String> heard = new ArrayList<>();
    private EventQueue events;

    @Before
    public void startSdk() {
        SdkTestSupport.reset(app);
        TorneRelAds.init(app, "app-1");
        // A fresh queue replaces the global one after init, so events from setup or from earlier
        // tests are not counted.
        events = new EventQueue();
        GlobalSettings.getInstance().eventQueue = events;
    }

    /** Starts the screen on a 30 s video; its thresholds: reward at 15 s (rewarded) or 5 s, skip at 20 s or 3 s. */
    private ActivityController<TaxVideoActivity> play(int adType, int validSeconds) {
        AdConfig ad = new AdConfig();
        ad.sourceId = "src";
        ad.creative = new AdConfig.Creative();
        ad.creative.videoUrl = "http://127.0.0.1:1/ad.mp4";
        ad.creative.videoSettings = new AdConfig.Creative.VideoSettings();
        ad.creative.videoSettings.rewardedSkipMillis = 20000;
        ad.creative.videoSettings.skipMillis = 3000;
        ad.configInfo = new AdConfig.ConfigInfo();
        ad.configInfo.exposure = new AdConfig.ConfigInfo.Exposure();
        ad.configInfo.exposure.time = validSeconds;
        // MediaInfo(30000, 0) gives the shadow player a 30 s duration and no preparation delay; it
        // must be registered before the activity sets this URL as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad.creative.videoUrl), new ShadowMediaPlayer.MediaInfo(30000, 0));
        TaxVideoActivity.AdParams params = new TaxVideoActivity.AdParams();
        params.trackingData = new HashMap<>();
        TaxVideoActivity.start(app, ad, params, adType, new TaxVideoActivity.VideoAdListener() {
            public void onAdVideoStart() { heard.add("start"); }
            public void onAdVideoEnd() { heard.add("end"); }
            public void onReward() { heard.add("reward"); }
        });
        ActivityController<TaxVideoActivity> controller =
                Robolectric.buildActivity(TaxVideoActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Runs the tasks posted during setup, so playback has begun and the start callback has
        // fired before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private void advance(long millis) {
        // idleFor runs every main-looper task due within the span, so countdown and threshold
        // checks scheduled in it fire as they would in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> tracked() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject record : events.records) {
            // Records without an event key become "other" and keep their place, so the full order
            // can still be compared.
            names.add(record.optString("event", "other"));
        }
        return names;
    }

    @Test
    public void rewardedVideoCountsDownRewardsOnceAndTracksQuartiles() throws Exception {
        // Type 1 is the rewarded case; its 3 s exposure time is shorter than the first 5 s step.
        TaxVideoActivity activity = play(1, 3).get();
        assertEquals(List.of("start"), heard);
        assertEquals(View.GONE, activity.loadingView.getVisibility());

        advance(5000);
        // After 5 000 ms of a 30 000 ms clip the countdown shows the whole seconds left: 30 - 5 =
        // 25.
        assertEquals("25s", activity.countdownText.getText().toString());
        // Counting stopped at the 3 s exposure time and the check was switched off, although 5 s
        // have played.
        assertEquals(3, activity.validCount);
        assertFalse(activity.validCheckEnabled);
        // 16 200 ms in total: past the 15 s reward point but short of the 20 s rewarded skip
        // point, so the hint shows and the skip button does not.
        advance(11200);
        assertEquals(List.of("start", "reward"), heard);
        assertEquals(View.VISIBLE, activity.rewardHintView.getVisibility());
        assertEquals("Reward earned", activity.rewardHintText.getText().toString());
        assertEquals(View.GONE, activity.skipButton.getVisibility());
        // 20 200 ms: the hint has gone and the skip button has appeared.
        advance(4000);
        assertEquals(View.GONE, activity.rewardHintView.getVisibility());
        assertEquals(View.VISIBLE, activity.skipButton.getVisibility());
        // 30 200 ms, past the end of the clip.
        advance(10000);

        assertEquals(List.of("start", "reward", "end"), heard);
        assertEquals(1, activity.playStatus.status);
        assertTrue(activity.endCard.isShowing());
        List<String> names = tracked();
        // Two records with no event name sit between the named ones; VALID_VIEW follows the start
        // at 3 s, and REWARD falls between the 50 and 75 percent marks.
        assertEquals(List.of("SHOW", "PLAY_START", "other", "VALID_VIEW", "PLAY_25", "PLAY_50", "REWARD", "other", "PLAY_75", "PLAY_COMPLETE"),
                names);
    }

    @Test
    public void validViewCountingPausesAndStopsWhenSkipped() throws Exception {
        // Type 0 is the non-rewarded case, with skip at 3 s; the 10 s exposure limit is not
        // reached during this test.
        ActivityController<TaxVideoActivity> controller = play(0, 10);
        TaxVideoActivity activity = controller.get();
        advance(2000);
        assertEquals(2, activity.validCount);
        // While paused the count holds at 2 through 3 000 ms of clock; after resuming, 2 more
        // seconds bring it to 4, and 4 s of play is past the 3 s skip point.
        controller.pause();
        advance(3000);
        assertEquals(2, activity.validCount);
        controller.resume();
        advance(2000);
        assertEquals(4, activity.validCount);
        assertEquals(View.VISIBLE, activity.skipButton.getVisibility());

        int[] ticks = {0};
        // The wrapper counts progress calls and passes each one on through super, so the screen
        // still receives them.
        activity.mediaView.setPlaybackListener(new VideoPlaybackListener(activity) {
            @Override
            public void onProgress(int current, int duration) {
                ticks[0]++;
                super.onProgress(current, duration);
            }
        });
        controller.pause().resume();
        advance(1000);
        // Five progress calls are expected in the one second that follows the pause and resume.
        assertEquals(5, ticks[0]);

        // Skipping at 5 s of play: the count stays at 5 for the next 3 000 ms, the end card shows,
        // no reward is given and SKIP is tracked.
        activity.skipButton.performClick();
        advance(3000);
        assertEquals(5, activity.validCount);
        assertTrue(activity.endCard.isShowing());
        assertFalse(heard.contains("reward"));
        assertFalse(activity.rewardHintText.getText().toString().contains("Reward"));
        assertTrue(tracked().contains("SKIP"));
    }

    @Test
    public void videoThatFailsAtOnceIsShownBeforeItsError() throws Exception {
        // Registered before play() so the shadow player throws this IOException as soon as the
        // activity sets the URL.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:1/ad.mp4"), new IOException("gone"));
        TaxVideoActivity activity = play(0, 10).get();

        // The screen is tracked as shown before the error and nothing else is recorded; the end
        // card still opens.
        assertEquals(List.of("SHOW", "PLAY_ERROR"), tracked());
        assertTrue(activity.endCard.isShowing());
    }
}
