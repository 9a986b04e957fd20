/*
 * Declares a media player contract: callers give it a source Uri and an output Surface, drive
 * playback with start, pause, seekTo, stop and release, and read position, duration, buffering,
 * speed and volume. A Listener set through setListener receives state, completion, error and size
 * events.
 */
package media

import android.net.Uri
import android.view.Surface

import androidx.media3.common.PlaybackParameters

import callbacks.PlaybackListener

import events.EventCallback

interface MediaPlayer2 {
    /**
     * Listener extends EventCallback and PlaybackListener, so any implementer must also supply the
     * members of both.
     */
    interface Listener: EventCallback, PlaybackListener {
        fun onStateChanged(player: MediaPlayer2, state: Int)
        fun onCompletion(player: MediaPlayer2)
        fun onError(player: MediaPlayer2, what: Int, extra: Int): Boolean
        fun onSizeChanged(player: MediaPlayer2, width: Int, height: Int)
    }

    fun getCurrentPosition(): Long
    fun getDuration(): Long
    fun getBufferedFraction(): Float
    fun getPlaybackSpeed(): Float
    fun getPlaybackParameters(): PlaybackParameters
    fun getPlaybackState(): Int
    fun isPlaying(): Boolean
    fun isPrepared(): Boolean
    fun setPlaybackSpeed(speed: Float)
    fun setVolume(volume: Float)
    fun getVolume(): Float
    fun setDataSource(uri: Uri?)
    fun setSurface(surface: Surface?)
    /**
     * The parameter is nullable, so null is an accepted argument.
     */
    fun setListener(listener: Listener?)
    fun pause()
    fun seekTo(time: Long)
    fun start()
    fun stop()
    fun release()
}
