package callbacks

import androidx.media3.common.PlaybackParameters

/**
 * Implementations receive each playback event as the PlaybackParameters it sets.
 */
interface PlaybackListener {
    fun onPlaybackEvent(event: PlaybackParameters)
}
