package db;

import net.protyposis.android.mediaplayer.MediaSource;

import java.io.File;
import java.io.IOException;

/**
 * The clouds video behind the seated practice timer, as a source for the protyposis player. It
 * reads the copy of the asset that MindfulHelpers.getCloudFileFromAssets leaves in a file.
 */
public class CloudFileDataSource implements MediaSource {

    private final File file;

    public CloudFileDataSource(File file) {
        this.file = file;
    }

    @Override
    public void setDataSourceOn(android.media.MediaPlayer player) throws IOException {
        player.setDataSource(file.getAbsolutePath());
    }
}
