package callbacks

import androidx.media3.common.s_2

/**
 * Implementations receive each playback event as an s_2 value.
 */
interface PlaybackListener {
    fun onPlaybackEvent(event: s_2)
}
