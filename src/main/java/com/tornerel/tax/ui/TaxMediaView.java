/*
 * Wraps a MediaPlayer in a TextureView and drives a PlaybackListener from the player's callbacks
 * and a main-thread ticker. play builds the player and prepares it asynchronously; onPrepared
 * records the length, starts playback and posts the ticker, which reports the position and percent
 * steps every 200 ms for as long as the shared playing flag stays true. pause, resume and
 * stopPlayback change that flag and the ticker chain together. The listener must be set before
 * play, because every callback calls it directly.
 */
package com.tornerel.tax.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video on a MediaPlayer and reports through its PlaybackListener: the start, the
 * position every 200 ms, each whole percent reached, the end and an error.
 */
public class TaxMediaView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface PlaybackListener {
        void onProgress(int current, int duration);

        void onProgressPercent(int progress);

        void onPlayStart();

        void onPlayEnd();

        void onPlayError();

        void onMute();

        void onNoMute();
    }

    public MediaPlayer player;
    public PlaybackListener listener;
    /**
     * videoLength keeps the prepared duration even after release; lastPercent is the highest
     * percent already sent and is not reset between plays.
     */
    public int videoLength;
    public int lastPercent;
    public boolean playing;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && playing) {
                int current = player.getCurrentPosition();
                listener.onProgress(current, videoLength);
                // Multiplies in long so current*100 cannot overflow an int on long videos: 61000
                // ms of 120000 gives 50. A zero length gives 0, so no percent is sent.
                int percent = videoLength > 0 ? (int) (current * 100L / videoLength) : 0;
                // Sends each skipped percent in order, so a jump from 10 to 13 fires 11, 12 and
                // 13. The cap of 99 means 100 never comes from here; the end arrives only as
                // onPlayEnd.
                while (lastPercent < Math.min(percent, 99)) {
                    lastPercent++;
                    listener.onProgressPercent(lastPercent);
                }
                // Reposts only while playing; once the flag drops, the chain stops until resume
                // posts it again.
                handler.postDelayed(this, 200);
            }
        }
    };

    public TaxMediaView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void play(String url) {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoLength = mp.getDuration();
                mp.start();
                playing = true;
                listener.onPlayStart();
                handler.post(ticker);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
                listener.onPlayEnd();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                listener.onPlayError();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // Failures in setDataSource, such as a malformed URL, arrive here synchronously,
            // whereas later playback errors come through the error listener.
            listener.onPlayError();
        }
    }

    public int getVideoLength() {
        return videoLength;
    }

    /**
     * Asks the player directly, so this gives 0 once stopPlayback has released it, unlike
     * getVideoLength.
     */
    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    public void pause() {
        if (player != null && playing) {
            player.pause();
            playing = false;
        }
    }

    public void resume() {
        // Restarts only a prepared video that has not reached its end. The ticker is removed
        // before it is reposted so that two chains never run at once.
        if (player != null && !playing && videoLength > 0 && player.getCurrentPosition() < videoLength) {
            player.start();
            playing = true;
            handler.removeCallbacks(ticker);
            handler.post(ticker);
        }
    }

    /**
     * Clears the flag and the pending tick before release so that the ticker never reads a
     * released player. Nulling player turns later pause, resume and surface calls into no-ops.
     */
    public void stopPlayback() {
        playing = false;
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (player != null) {
            player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
