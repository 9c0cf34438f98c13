/*
 * Drives the video activity's on-screen state from media view playback callbacks: the countdown,
 * the reward hint and the skip controls. It also records tracking events for start, quartiles,
 * completion and errors, and forwards start and end to the optional video ad listener and to the
 * media-events session. All state lives in fields of the shared activity, which each callback
 * reads and updates directly.
 */
package com.tornerel.tax.video;

import android.util.Log;
import android.view.View;

import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.tornerel.tax.core.event.AdEventTracker;
import com.tornerel.tax.ui.TaxMediaView;
import com.tornerel.tax.ui.TaxVideoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlaybackListener implements TaxMediaView.PlaybackListener {

    public final TaxVideoActivity activity;

    public VideoPlaybackListener(TaxVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int current, int duration) {
        // Remaining whole seconds, truncated: with a 30000 ms video at 27500 ms, playTime is 2 and
        // the text reads "2s". Under one second left gives 0, and the else branch treats that as
        // finished.
        int playTime = (activity.mediaView.getVideoLength() - current) / 1000;
        if (playTime > 0) {
            activity.countdownText.setText(playTime + "s");
            // An adType of 1 picks the rewarded settings for both values: the threshold in seconds
            // and the skip time in milliseconds.
            int rewardTime = activity.adType == 1 ? activity.rewardedPlaySeconds : activity.defaultPlaySeconds;
            long skipTime = activity.adType == 1 ? activity.adData.creative.videoSettings.rewardedSkipMillis : activity.adData.creative.videoSettings.skipMillis;
            // Videos no longer than the threshold never enter this block, so they reach the reward
            // only through the else branch near the end.
            if (activity.mediaView.getDuration() / 1000 > rewardTime) {
                // 视频时长 大于 奖励时长时

                if (activity.adType == 1 &&
                        current / 1000 > rewardTime
                        && !activity.rewardGranted) {
                    // 达到奖励条件
                    TaxVideoActivity.grantReward(activity, true);
                }
                // This runs on every progress update past the threshold, not just once.
                if (current / 1000 > rewardTime)
                    TaxVideoActivity.onPlayTimeReached(activity);

                // While controlsLocked is set, the reward hint is never shown here.
                if (current / 1000 > rewardTime
                        && !activity.controlsLocked) {
                    activity.rewardHintView.setVisibility(View.VISIBLE);
                    activity.rewardHintText.setVisibility(View.VISIBLE);
                    activity.skipButton.setVisibility(View.GONE);
                    activity.skipText.setVisibility(View.GONE);
                }

                // The skip time is compared in milliseconds, unlike the second-based checks above.
                // Because this block runs after the hint block, the skip controls win when both
                // apply. For example, with threshold 15 s, skip time 5000 ms and current 16000 ms,
                // the hint is shown and then replaced by skip.
                if (current > skipTime) {
                    activity.rewardHintView.setVisibility(View.GONE);
                    activity.rewardHintText.setVisibility(View.GONE);
                    activity.skipButton.setVisibility(View.VISIBLE);
                    activity.skipText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // 奖励条件是播放完成
            if (activity.adType == 1 && !activity.rewardGranted) {
                // The rewardGranted check keeps the reward from being granted again on later
                // updates.
                TaxVideoActivity.grantReward(activity, true);
            }
            TaxVideoActivity.onPlayTimeReached(activity);
        }
    }

    @Override
    public void onMute() {
        Log.v("TaxVideoActivity", "onMute");
    }

    @Override
    public void onPlayStart() {
        // The listener is optional, and start is still tracked without it.
        if (activity.videoAdListener != null) {
            activity.videoAdListener.onAdVideoStart();
        }
        activity.loadingView.setVisibility(View.GONE);

        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("totalDuration", activity.mediaView.getVideoLength());
            // spendTime is the number of milliseconds since startTimeMillis. It is added only when
            // every link of the settings chain is non-null and the flag is set.
            if (activity.adData != null && activity.adData.creative != null && activity.adData.creative.videoSettings != null && activity.adData.creative.videoSettings.reportSpendTime) {
                extraParams.put("spendTime", System.currentTimeMillis() - activity.startTimeMillis);
            }
        } catch (JSONException e) {
            // JSON failures are rethrown unchecked rather than dropping the event.
            throw new RuntimeException(e);
        }

        AdEventTracker.trackEvent(activity, activity.adParams.trackingData, "PLAY_START", 0L, activity.adData, extraParams, null);

        // The progress display is reset to 0 before the countdown and control bar appear.
        TaxVideoActivity.updateProgress(activity, 0);
        activity.countdownText.setVisibility(View.VISIBLE);
        activity.controlBar.setVisibility(View.VISIBLE);
        activity.onPlayStarted();
        //video start play on Mediaevents
        MediaEvents mediaEvents = activity.mediaEvents;
        if (mediaEvents != null) {
            // Paired with complete in onPlayEnd. Both are skipped when no media-events session
            // exists. The duration is in seconds; the player's volume is never changed from 1.
            mediaEvents.start(activity.mediaView.getVideoLength() / 1000f, 1f);
        }

    }

    @Override
    public void onPlayError() {
        // Error code "405" is reported before playback is finished.
        TaxVideoActivity.reportError(activity, "405");
        activity.finishPlayback();
    }

    @Override
    public void onPlayEnd() {
        Log.v("TaxVideoActivity", "onPlayEnd");
        // The status is set to 1 before finishPlayback, so that call sees the completed state.
        activity.playStatus.setStatus(1);
        activity.finishPlayback();
        if (activity.videoAdListener != null) {
            activity.videoAdListener.onAdVideoEnd();
        }
        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("totalDuration", activity.mediaView.getVideoLength());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        AdEventTracker.trackEvent(activity, activity.adParams.trackingData, "PLAY_COMPLETE", 0L, activity.adData, extraParams, null);
        // Progress is forced to 100, whatever the last percent callback delivered.
        TaxVideoActivity.updateProgress(activity, 100);
        if (null != activity.mediaView)
            activity.mediaView.stopPlayback();

        MediaEvents mediaEvents = activity.mediaEvents;
        if (mediaEvents != null) {
            mediaEvents.complete();

        }
    }

    @Override
    public void onProgressPercent(int progress) {
        int videoLength = activity.mediaView.getVideoLength();
        JSONObject extraParams = new JSONObject();
        try {
            extraParams.put("totalDuration", videoLength);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Only the exact values 25, 50 and 75 produce quartile events. If one is never delivered,
        // its event is never sent, and other percents only update the progress display.
        if (progress == 25) {
            AdEventTracker.trackEvent(activity, activity.adParams.trackingData, "PLAY_25", 0L, activity.adData, extraParams, null);
        } else if (progress == 50) {
            AdEventTracker.trackEvent(activity, activity.adParams.trackingData, "PLAY_50", 0L, activity.adData, extraParams, null);
        } else if (progress == 75) {
            AdEventTracker.trackEvent(activity, activity.adParams.trackingData, "PLAY_75", 0L, activity.adData, extraParams, null);
        }

        TaxVideoActivity.updateProgress(activity, progress);
    }

    @Override
    public void onNoMute() {
        Log.v("TaxVideoActivity", "onNoMute");
    }
}
