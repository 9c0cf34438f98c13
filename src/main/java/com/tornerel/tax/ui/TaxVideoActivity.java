/*
 * Full-screen video ad activity. start parks the ad, its params, its type and the listener in
 * static fields and launches the activity; onCreate copies them into instance fields, builds every
 * view in code, tracks SHOW and starts TaxMediaView on the creative's video URL. Playback news
 * arrives through VideoPlaybackListener and the static helpers below. scheduleValidCheck posts
 * ValidViewTimer one second out, while the valid-view flags and count live here. finishPlayback,
 * reached from skip among others, hides the controls and opens EndCardDialog. onDestroy cancels
 * the timer, releases the player and dismisses the dialog.
 */
package com.tornerel.tax.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iab.omid.library.taurusx.adsession.media.MediaEvents;
import com.tornerel.tax.ad.config.AdConfig;
import com.tornerel.tax.core.event.AdEventTracker;
import com.tornerel.tax.core.event.EventReporter;
import com.tornerel.tax.util.Threads;
import com.tornerel.tax.util.Utils;
import com.tornerel.tax.video.ActivityEventCallback;
import com.tornerel.tax.video.ValidViewTimer;
import com.tornerel.tax.video.VideoPlaybackListener;
import com.tornerel.tax.video.endcard.EndCardDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The video ad screen: plays the ad's video with a countdown, reward, hint and skip controls,
 * counts valid-view seconds, and shows the end card when playback ends. Whoever starts it hands
 * it the ad through start().
 */
public class TaxVideoActivity extends Activity {

    /** What the host hears of the video. */
    public interface VideoAdListener {
        void onAdVideoStart();

        void onAdVideoEnd();

        void onReward();
    }

    /** The ad's tracking URLs by event name. */
    public static class AdParams {
        public Map<String, ArrayList<String>> trackingData;
    }

    /** 0 while playing, 1 once the video has played to its end. */
    public static class PlayStatus {
        public int status;

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * These hand the ad from start to onCreate. Only one pending ad fits, so a second start before
     * onCreate runs replaces the first.
     */
    public static AdConfig nextAd;
    public static AdParams nextParams;
    public static int nextAdType;
    public static VideoAdListener nextListener;

    public AdConfig adData;
    public AdParams adParams;
    public int adType;
    public VideoAdListener videoAdListener;
    public final PlayStatus playStatus = new PlayStatus();
    public EventReporter eventReporter;
    public MediaEvents mediaEvents;
    public ActivityEventCallback eventCallback;
    public EndCardDialog endCard;

    public TaxMediaView mediaView;
    public View loadingView;
    public View controlBar;
    public TextView countdownText;
    public ProgressBar progressBar;
    public View rewardHintView;
    public TextView rewardHintText;
    public View skipButton;
    public TextView skipText;

    public int rewardedPlaySeconds = 15;
    public int defaultPlaySeconds = 5;
    public boolean rewardGranted;
    public boolean controlsLocked;
    public boolean playTimeReached;
    /**
     * Guards finishPlayback so the end card is built at most once, even if skip and the natural
     * end both reach it.
     */
    public boolean finished;
    public long startTimeMillis;

    public ValidViewTimer validViewTimer;
    /**
     * validCheckEnabled is set by onPlayStarted and cleared by onValidViewReached, finishPlayback
     * and onDestroy; validCheckPaused follows onPause and onResume.
     */
    public boolean validCheckEnabled;
    public boolean validCheckPaused;
    public int validCount;

    /**
     * Shows a video ad; adType 1 is a rewarded ad.
     */
    public static void start(Context context, AdConfig ad, AdParams params, int adType, VideoAdListener listener) {
        // The Intent carries no extras, so these static fields are the only way the ad reaches
        // onCreate.
        nextAd = ad;
        nextParams = params;
        nextAdType = adType;
        nextListener = listener;
        Intent intent = new Intent(context, TaxVideoActivity.class);
        // NEW_TASK is needed because the context may not be an Activity; starting an activity from
        // a non-activity context without it throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        adData = nextAd;
        adParams = nextParams;
        adType = nextAdType;
        videoAdListener = nextListener;
        eventReporter = EventReporter.fromConfig(adData);
        startTimeMillis = System.currentTimeMillis();
        validViewTimer = new ValidViewTimer(this);
        eventCallback = new ActivityEventCallback(this);
        // The views must exist before the next two lines, because both use mediaView.
        setContentView(buildViews());

        mediaView.setPlaybackListener(new VideoPlaybackListener(this));
        // SHOW is tracked before playback is even requested, and it is the only event here that
        // passes eventCallback.
        AdEventTracker.trackEvent(this, adParams.trackingData, "SHOW", 0L, adData, null, eventCallback);
        mediaView.play(adData.creative.videoUrl);
    }

    public View buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mediaView = new TaxMediaView(this);
        root.addView(mediaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(this);
        root.addView(loadingView, Utils.createLayoutParams(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2));

        LinearLayout bar = new LinearLayout(this);
        countdownText = text("");
        bar.addView(countdownText);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        bar.addView(progressBar, new LinearLayout.LayoutParams(Utils.dpToPx(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT));
        controlBar = bar;
        root.addView(bar, Utils.createLayoutParams(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 4));

        LinearLayout hint = new LinearLayout(this);
        hint.setBackgroundColor(0xFF2E7D32);
        // adType 1, a rewarded ad, changes only this hint text within the layout.
        rewardHintText = text(adType == 1 ? "Reward earned" : "Thanks for watching");
        hint.addView(rewardHintText);
        rewardHintView = hint;
        root.addView(hint, Utils.createLayoutParams(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout skip = new LinearLayout(this);
        skipText = text("You may skip now");
        skip.addView(skipText);
        Button button = button("Skip", 0xFF1565C0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        skipButton = button;
        skip.addView(button);
        root.addView(skip, Utils.createLayoutParams(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 3));

        // Each child is hidden on its own. Showing the hint or the bar later needs both the
        // container and its text made visible, while the skip row's container stays visible with
        // only its button and text hidden.
        for (View view : new View[]{countdownText, controlBar, rewardHintView, rewardHintText, skipButton, skipText}) {
            view.setVisibility(View.GONE);
        }
        return root;
    }

    public TextView text(String value) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        int padding = Utils.dpToPx(this, 8);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * Stores the outcome either way, but tracks REWARD and notifies the listener only when
     * granted; a second call with true reports again.
     */
    public static void grantReward(TaxVideoActivity activity, boolean granted) {
        activity.rewardGranted = granted;
        if (granted) {
            AdEventTracker.trackEvent(activity, activity.adParams.trackingData, "REWARD", 0L, activity.adData, null, null);
            if (activity.videoAdListener != null) {
                activity.videoAdListener.onReward();
            }
        }
    }

    /**
     * The ad has played long enough to count as watched; recorded once.
     */
    public static void onPlayTimeReached(TaxVideoActivity activity) {
        if (!activity.playTimeReached) {
            activity.playTimeReached = true;
            activity.eventReporter.reportFinish();
        }
    }

    public static void updateProgress(TaxVideoActivity activity, int progress) {
        // The bar's max is 100, so progress is a percent from 0 to 100.
        activity.progressBar.setProgress(progress);
    }

    public static void reportError(TaxVideoActivity activity, String code) {
        // The extra object carries the failure code, so PLAY_ERROR says which failure happened.
        JSONObject extra = new JSONObject();
        try {
            extra.put("code", code);
        } catch (JSONException e) {
            // put declares the checked JSONException, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
        AdEventTracker.trackEvent(activity, activity.adParams.trackingData, "PLAY_ERROR", 0L, activity.adData, extra, null);
    }

    public static void scheduleValidCheck(TaxVideoActivity activity) {
        // Posts a single run of the timer on the main thread, one second out.
        Threads.postToMainDelayed(activity.validViewTimer, 1000);
    }

    /**
     * The count restarts at zero on every start, and checking resumes before the first timer run
     * is posted.
     */
    public void onPlayStarted() {
        eventReporter.reportStart();
        validCount = 0;
        validCheckEnabled = true;
        scheduleValidCheck(this);
    }

    public void onValidViewReached() {
        validCheckEnabled = false;
        // VALID_VIEW passes validCount as its value, where the other events pass 0. Disabling
        // first stops further counting.
        AdEventTracker.trackEvent(this, adParams.trackingData, "VALID_VIEW", validCount, adData, null, null);
    }

    /**
     * SKIP is tracked before the player is released. finishPlayback then shows the end card, and
     * its finished guard absorbs any later completion.
     */
    public void skip() {
        AdEventTracker.trackEvent(this, adParams.trackingData, "SKIP", 0L, adData, null, null);
        mediaView.stopPlayback();
        finishPlayback();
    }

    /**
     * Ends playback once: stops counting, hides the controls and shows the end card.
     */
    public void finishPlayback() {
        if (finished) {
            return;
        }
        finished = true;
        // Stops valid-view counting once playback is over.
        validCheckEnabled = false;
        controlBar.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        skipText.setVisibility(View.GONE);

        // The dialog's layout is assembled here: a content container plus close and skip buttons
        // at positions 1 and 2 of Utils.createLayoutParams. All of them are assigned to the
        // dialog's fields before show.
        endCard = new EndCardDialog(this);
        endCard.url = adData.creative.endCardUrl;
        endCard.eventInfo = eventReporter;
        FrameLayout root = new FrameLayout(this);
        endCard.container = new FrameLayout(this);
        root.addView(endCard.container);
        endCard.closeButton = endCardButton(root, "Close", 0xFFC62828, 1);
        endCard.skipButton = endCardButton(root, "Skip", 0xFF1565C0, 2);
        endCard.setContentView(root);
        endCard.show();
    }

    public Button button(String word, int color) {
        Button button = new Button(this);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        return button;
    }

    public Button endCardButton(FrameLayout root, String word, int color, int position) {
        Button button = button(word, color);
        root.addView(button, Utils.createLayoutParams(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, position));
        return button;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the media view clears its playing flag, which also ends the ticker chain.
        validCheckPaused = true;
        mediaView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        validCheckPaused = false;
        // mediaView.resume does nothing if the video is unprepared or already at its end, so
        // returning to a finished ad does not replay it.
        mediaView.resume();
    }

    @Override
    protected void onDestroy() {
        validCheckEnabled = false;
        // Drops any pending valid-view run so none fires against the destroyed activity.
        Threads.mainHandler.removeCallbacks(validViewTimer);
        mediaView.stopPlayback();
        if (endCard != null && endCard.isShowing()) {
            // A dialog still showing when its activity is destroyed leaks its window, so it is
            // dismissed first.
            endCard.dismiss();
        }
        super.onDestroy();
    }
}
