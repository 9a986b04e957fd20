/*
 * Stand-in for net.protyposis.android.mediaplayer.MediaPlayer (MediaPlayer-Extended), which the
 * registry does not serve. Only the members Act_s_p_timer calls; each hands the work on to a
 * platform android.media.MediaPlayer, and the listeners receive this player.
 */
package net.protyposis.android.mediaplayer;

import android.media.PlaybackParams;
import android.view.Surface;

import java.io.IOException;

/**
 * Hands each call to one platform player and wraps listeners so they receive this wrapper. A speed
 * other than 1 is kept and applied on start, or at once if already playing. The library itself
 * does its own decoding instead of handing it to the platform player.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private float playbackSpeed = 1f;

    public void setDataSource(MediaSource source) throws IOException {
        source.setDataSourceOn(player);
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(MediaPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(MediaPlayer.this);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(MediaPlayer.this, what, extra);
            }
        });
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * The speed is kept and applied when playback starts, as the platform player starts playing
     * when it is given a speed.
     */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (player.isPlaying()) {
            applySpeed();
        }
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
        applySpeed();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    private void applySpeed() {
        if (playbackSpeed != 1f) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
        }
    }
}
