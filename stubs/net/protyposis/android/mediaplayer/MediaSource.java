/*
 * Stand-in for net.protyposis.android.mediaplayer.MediaSource (MediaPlayer-Extended), which the
 * registry does not serve. A source of media for this package's MediaPlayer; the player hands it
 * the platform android.media.MediaPlayer that does the decoding.
 */
package net.protyposis.android.mediaplayer;

import java.io.IOException;

public interface MediaSource {

    /**
     * Sets this source as the data source of the platform player.
     */
    void setDataSourceOn(android.media.MediaPlayer player) throws IOException;
}
