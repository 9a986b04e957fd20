package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.AppDatabase;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.util.ToolSettings;
import model.AudioTrack;
import model.FileRef;
import model.Tool;

/**
 * Fetches the pictures of every downloadable track (its image and its player image) into the app
 * folder, where ToolSettings.getImage finds them. Pictures already there are kept. The work runs
 * on its own thread; the service stops when the last request is done.
 */
public class DownloadToolsImagesService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File appDir = ToolSettings.getAppDir(getApplicationContext());
                ArrayList<Tool> tools = new AppDatabase(getApplicationContext()).getDownloadableTools();
                for (Tool tool : tools) {
                    for (AudioTrack track : tool.getContents()) {
                        downloadImage(appDir, track.getImage());
                        downloadImage(appDir, track.getAudio_image());
                    }
                }
                stopSelf(startId);
            }
        }, "DownloadToolsImages").start();
        return START_NOT_STICKY;
    }

    private void downloadImage(File appDir, FileRef image) {
        if (image != null && image.getUrl() != null && image.getName() != null) {
            ToolSettings.downloadImage(getApplicationContext(), appDir, image);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
