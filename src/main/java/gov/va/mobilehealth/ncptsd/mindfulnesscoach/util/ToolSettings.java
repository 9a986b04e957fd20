/*
 * Manages downloadable tools. It fetches their list from Firebase Realtime Database, stores it
 * through AppDatabase, and keeps their media in per-tool folders named "tool_<id>" under the app's
 * external files directory. Control runs getTools, then a reachability check, then anonymous
 * sign-in when no user exists, then startRemoteConfig, fetchTools and parseTools, and finally the
 * caller's ActionCallback. The remote-config flag is saved in shared preferences and read back by
 * areDownloadableToolsEnabled. The check, delete and path helpers all turn a URL into a local name
 * with getFileName, so they agree on where each file lives.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FirebaseStorage;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.Services.DownloadToolsImagesService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import model.AudioTrack;
import model.FileRef;
import model.Tool;

public class ToolSettings {

    /**
     * Remote-config key whose boolean value startRemoteConfig copies into the stored download
     * preference after a successful fetch.
     */
    public static final String FB_MINDFULNESS_DOWNLOAD = "mindfulness_mumble";

    /**
     * Passed to fetch as a cache age in seconds; TimeUnit turns 1 hour into 3600.
     */
    public static long fetch_time = TimeUnit.HOURS.toSeconds(1L); //CACHE 1 HOUR

    /**
     * Storage bucket handed to FirebaseStorage.getInstance by getStorage.
     */
    public static String BUCKET = "gs://tools-bucket.example";

    /**
     * Reads false when the preference has never been written, so downloads stay off until a
     * remote-config result or setDownloadableToolsEnabled stores a value.
     */
    public static boolean areDownloadableToolsEnabled(Context context) {
        return AppUtils.getSharedPreferences(context).getBoolean("mindfulness_mumble_download", false);
    }

    /**
     * Returns true only when the tool folder exists and every enabled track has both its audio and
     * its subtitle file there. Disabled tracks are skipped, so an existing folder with an empty
     * list or only disabled tracks counts as fully downloaded.
     */
    public static boolean checkForAllDownloaded(Context context, int toolId, ArrayList<AudioTrack> audioTracks) {
        File dirPath = getAppDir(context);
        // The path is built by hand rather than through getToolDir, so a check never creates the
        // folder.
        File toolPath = new File(dirPath, "tool_" + Integer.toString(toolId));
        boolean downloaded = false;
        if (toolPath.exists()) {
            for (int i = 0; i < audioTracks.size(); i++) {
                AudioTrack at = audioTracks.get(i);
                if (at.isEnabled()) {
                    String audioName = getFileName(at.getAudio_file_url());
                    String subtitlesName = getFileName(at.getSubtitle_file_url());
                    File trackAudioPath = new File(toolPath, audioName);
                    File trackSubtitlePath = new File(toolPath, subtitlesName);
                    // The first enabled track missing either file ends the scan with false.
                    if (!trackAudioPath.exists() || !trackSubtitlePath.exists()) {
                        return false;
                    }
                }
            }
            downloaded = true;
        }
        return downloaded;
    }

    /**
     * Applies the same two-file test as checkForAllDownloaded to a single track, without looking
     * at its enabled flag.
     */
    public static boolean checkForDownloaded(Context context, Tool t, AudioTrack at) {
        File dirPath = getAppDir(context);
        boolean downloaded = false;
        File toolPath = new File(dirPath, "tool_" + Integer.toString(t.getId()));
        if (toolPath.exists()) {
            String audioName = getFileName(at.getAudio_file_url());
            String subtitlesName = getFileName(at.getSubtitle_file_url());
            File trackAudioPath = new File(toolPath, audioName);
            File trackSubtitlePath = new File(toolPath, subtitlesName);
            if (trackAudioPath.exists() && trackSubtitlePath.exists()) {
                downloaded = true;
            }
        }
        return downloaded;
    }

    /**
     * Recursively removes the whole external files directory, not only the tool_ folders, so files
     * that getImage would look up there are removed too.
     */
    public static void deleteAllDToolsFolder(Context context) {
        File dirPath = getAppDir(context);
        if (dirPath.exists()) {
            AppUtils.deleteDir(dirPath);
        }
    }

    /**
     * getToolDir creates the folder if it is missing, so the folder may be created just before it
     * is deleted.
     */
    public static void deleteTool(Context context, int id) {
        File path = getToolDir(context, id);
        AppUtils.deleteDir(path);
    }

    /**
     * Removes only this track's audio and subtitle files and leaves the tool folder and other
     * tracks in place; a file that is already missing is skipped.
     */
    public static void deleteTool(Context context, int id, AudioTrack track) {
        File toolPath = getToolDir(context, id);
        String audioName = ToolSettings.getFileName(track.getAudio_file_url());
        String subtitlesName = ToolSettings.getFileName(track.getSubtitle_file_url());
        File trackAudioPath = new File(toolPath, audioName);
        File trackSubtitlePath = new File(toolPath, subtitlesName);
        if (trackAudioPath.exists()) {
            trackAudioPath.delete();
        }
        if (trackSubtitlePath.exists()) {
            trackSubtitlePath.delete();
        }

    }

    /**
     * Downloads only when the target file is absent or empty, and does nothing while offline. The
     * stream is decoded to a Bitmap and re-encoded as JPEG at quality 100 under the FileRef name,
     * so the saved file is JPEG whatever format the server sent.
     */
    public static void downloadImage(Context context, File toolPath, FileRef rf) {
        File imagePath = new File(toolPath, rf.getName());
        if (!isFileWithSomething(imagePath)) {
            try {
                if (AppUtils.isNetworkAvailable(context)) {
                    URL url = new URL(rf.getUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Waits at most 15 seconds (15000 ms) to connect.
                    conn.setConnectTimeout(15000);
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    conn.disconnect();
                    // A null bitmap means the bytes could not be decoded; any leftover file at the
                    // path is removed so a later call tries again.
                    if (bitmap != null) {
                        FileOutputStream out = new FileOutputStream(imagePath);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                    } else {
                        if (imagePath.exists()) {
                            imagePath.delete();
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (imagePath.exists()) {
                    imagePath.delete();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                if (imagePath.exists()) {
                    imagePath.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (imagePath.exists()) {
                    imagePath.delete();
                }
            }
        }
    }

    /**
     * Reads the "Tool 1" node once: the value listener is registered and then removed in its first
     * onDataChange. The listener is called after parsing on success and also on cancellation, so
     * the caller hears back either way.
     */
    public static void fetchTools(final Context context, final ActionCallback listener) {
        final DatabaseReference database = FirebaseDatabase.getInstance().getReference();

        database.child("Tool 1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                parseTools(context, dataSnapshot);

                // Without this removal, every later change on the server would parse the tools
                // again and call the listener again.
                database.child("Tool 1").removeEventListener(this);

                if (listener != null) {
                    listener.callback();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (listener != null) {
                    listener.callback();
                }
            }
        });
    }

    /**
     * Returns null for a null context. Otherwise returns the app-specific external files
     * directory, creating it first if it is absent.
     */
    public static File getAppDir(Context context) {
        if (context != null) {
            File dirPath = context.getExternalFilesDir(null);
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }
            return dirPath;
        } else {
            return null;
        }
    }

    /**
     * Maps a remote path to its local file in the tool folder and returns that absolute path
     * whether or not the file exists, creating the folder along the way. Example: tool 3 with a
     * path ending in "/calm.mp3" gives "<app dir>/tool_3/calm.mp3".
     */
    public static String getFileFromDir(Context context, int toolId, String path) {
        File toolDir = getToolDir(context, toolId);
        String name = getFileName(path);
        File toolMediaPath = new File(toolDir, name);
        return toolMediaPath.getAbsolutePath();
    }

    /**
     * Keeps the text after the last '/', so "a/b/c.srt" gives "c.srt". A string without '/' comes
     * back whole, because lastIndexOf returns -1 and substring(0) copies everything.
     */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Looks the key up directly under the app directory, not in a tool folder, and returns null
     * when no such file exists.
     */
    public static Uri getImage(Context context, String key) {
        File dirPath = getAppDir(context);
        File drawablePath = new File(dirPath, key);
        if (drawablePath.exists()) {
            return Uri.fromFile(drawablePath);
        }
        return null;
    }

    public static FirebaseStorage getStorage() {
        return FirebaseStorage.getInstance(BUCKET);
    }

    /**
     * Unlike checkForDownloaded and toolFileExists, this creates tool_<index> when it is missing.
     */
    public static File getToolDir(Context context, int index) {
        File dirPath = getAppDir(context);
        File toolPath = new File(dirPath, "tool_" + Integer.toString(index));
        if (!toolPath.exists()) {
            toolPath.mkdirs();
        }
        return toolPath;
    }

    /**
     * Once the network is reachable, remote config starts in every branch, whether the sign-in
     * task succeeds or fails. The task listeners are scoped to the activity. When unreachable, the
     * listener, if any, is called directly.
     */
    public static void getTools(final Activity activity, final Context context, final ActionCallback listener) {
        AppUtils.isInetReachable(context, new ThresholdListener() {
            @Override
            public void reached(boolean reached) {
                // All Firebase work waits for the reachability result.
                if (reached) {
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    // A user who is already signed in skips the anonymous sign-in.
                    if (mAuth.getCurrentUser() != null) {
                        startRemoteConfig(activity, context, listener);
                    } else {
                        mAuth.signInAnonymously()
                                .addOnSuccessListener(activity, new OnSuccessListener<AuthResult>() {
                                    @Override
                                    public void onSuccess(AuthResult authResult) {
                                        startRemoteConfig(activity, context, listener);
                                    }
                                })

                                .addOnFailureListener(activity, new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        startRemoteConfig(activity, context, listener);
                                    }
                                });
                    }
                } else if (listener != null) {
                    listener.callback();
                }
            }
        });
    }

    /**
     * Dividing the byte length by 1024.0 is positive exactly when the length is positive, so a
     * 1-byte file counts as present and a 0-byte file counts as missing.
     */
    public static boolean isFileWithSomething(File file) {
        boolean result = file.exists();
        if (result) {
            double length = (file.length() / 1024.0);
            result = length > 0.0;
        }
        return result;
    }

    /**
     * Rebuilds the local downloadable-tool table from the snapshot. All stored rows are deleted
     * first, then one Tool is added per child. The casts expect id and duration as Long, enabled
     * as Boolean, and text fields as String.
     */
    public static void parseTools(Context context, DataSnapshot dataSnapshot) {
        AppDatabase helper = new AppDatabase(context);
        helper.deleteAllDownloadableTools();
        for (DataSnapshot sn : dataSnapshot.getChildren()) {
            ArrayList<AudioTrack> data = new ArrayList<>();
            HashMap<String, Object> val = (HashMap<String, Object>) sn.getValue();
            long id = (Long) val.get("id");
            String name = (String) val.get("name");
            String shortName = null;
            String type = (String) val.get("type");
            String description = null;
            boolean enabled = (Boolean) val.get("enabled");
            // A child with "data" is a multi-track tool: each entry under "data" becomes an
            // AudioTrack with its own id and true as the last argument.
            if (sn.hasChild("data")) {
                shortName = (String) val.get("short_name");
                description = (String) val.get("description");
                for (DataSnapshot ds : sn.child("data").getChildren()) {
                    HashMap<String, Object> value = (HashMap<String, Object>) ds.getValue();
                    long tid = (Long) value.get("id");
                    String tName = (String) value.get("name");
                    String tshortName = (String) value.get("short_name");
                    String tdescription = (String) value.get("description");
                    boolean tEnabled = (Boolean) value.get("enabled");
                    String audio = (String) value.get("audio");
                    long duration = (Long) value.get("duration");

                    // The subtitle URL comes from the "srt" field of the "subtitles" child, or is
                    // null when that child is absent.
                    String subtitles = ds.hasChild("subtitles") ? (String) ((HashMap<String, Object>) ds.child("subtitles").getValue()).get("srt") : null;
                    FileRef image;
                    // An image is built from the child's url and name fields, and stays null when
                    // the child has no "image".
                    if (ds.hasChild("image")) {
                        String tName2 = (String) ((HashMap<String, Object>) ds.child("image").getValue()).get("name");
                        String tUrl = (String) ((HashMap<String, Object>) ds.child("image").getValue()).get("url");
                        image = new FileRef(tUrl, tName2);
                    } else {
                        image = null;
                    }
                    FileRef audioImage;
                    // The audio image is handled the same way as the image, from the "audio_image"
                    // child.
                    if (ds.hasChild("audio_image")) {
                        String tName2 = (String) ((HashMap<String, Object>) ds.child("audio_image").getValue()).get("name");
                        String tUrl = (String) ((HashMap<String, Object>) ds.child("audio_image").getValue()).get("url");
                        audioImage = new FileRef(tUrl, tName2);
                    } else {
                        audioImage = null;
                    }
                    data.add(new AudioTrack(tid, tName, tshortName,
                            tdescription, image, audioImage,
                            tEnabled, (int) duration,
                            audio, subtitles, true));
                }
            } else {
                // Without "data", the tool itself is one track: its fields build a single
                // AudioTrack with id -1 and false as the last argument.
                shortName = (String) val.get("short_name");
                description = (String) val.get("description");
                String audio = (String) val.get("audio");
                long duration = (Long) val.get("duration");

                String subtitles = sn.hasChild("subtitles") ? (String) ((HashMap<String, Object>) sn.child("subtitles").getValue()).get("srt") : null;
                FileRef image;
                if (sn.hasChild("image")) {
                    String tName2 = (String) ((HashMap<String, Object>) sn.child("image").getValue()).get("name");
                    String tUrl = (String) ((HashMap<String, Object>) sn.child("image").getValue()).get("url");
                    image = new FileRef(tUrl, tName2);
                } else {
                    image = null;
                }
                FileRef audioImage;
                if (sn.hasChild("audio_image")) {
                    String tName2 = (String) ((HashMap<String, Object>) sn.child("audio_image").getValue()).get("name");
                    String tUrl = (String) ((HashMap<String, Object>) sn.child("audio_image").getValue()).get("url");
                    audioImage = new FileRef(tUrl, tName2);
                } else {
                    audioImage = null;
                }
                // This single track reuses the tool's own name and enabled flag.
                data.add(new AudioTrack(-1, name, shortName,
                        description, image, audioImage,
                        enabled, (int) duration,
                        audio, subtitles, false));
            }

            // The long id from the snapshot is narrowed to int for Tool, as duration was for each
            // track.
            Tool tool = new Tool((int) id, name, shortName, type, description, enabled, data);
            helper.addDownloadableTool(tool);
        }
        // The image download service starts only when the App instance reports it is running; the
        // application context must be an App for this cast.
        if (((App) context.getApplicationContext()).isRunning()) {
            Intent intservice = new Intent(context, DownloadToolsImagesService.class);
            context.startService(intservice);
        }
    }

    public static void setDownloadableToolsEnabled(Context context, boolean value) {
        // commit writes the preference synchronously; its boolean result is not used.
        AppUtils.getSharedPreferencesEditor(context).putBoolean("mindfulness_mumble_download", value).commit();
    }

    /**
     * fetch is asked to accept cached values up to fetch_time seconds old. On success the remote
     * flag is stored; a cancelled fetch keeps the stored flag. The failure listener turns
     * downloads off. Tools are fetched once in each case.
     */
    public static void startRemoteConfig(Activity activity, final Context context, final ActionCallback listener) {
        // The settings and defaults are applied before fetch, so getBoolean can fall back to the
        // value in R.xml.rc_defaults for the key.
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder remoteBuilder = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false);
        mFirebaseRemoteConfig.setConfigSettings(remoteBuilder.build());
        mFirebaseRemoteConfig.setDefaults(R.xml.rc_defaults);

        mFirebaseRemoteConfig.fetch(fetch_time)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values are activated before they are read, so getBoolean
                            // sees the new value rather than the previous one.
                            mFirebaseRemoteConfig.activate();
                            boolean activateValue = mFirebaseRemoteConfig.getBoolean(FB_MINDFULNESS_DOWNLOAD);
                            setDownloadableToolsEnabled(context, activateValue);
                            fetchTools(context, listener);
                        } else if (task.isCanceled()) {
                            fetchTools(context, listener);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        setDownloadableToolsEnabled(context, false);
                        fetchTools(context, listener);
                    }
                });
    }

    /**
     * Uses the same path rule as getFileFromDir, but returns false without creating anything when
     * tool_<index> is absent.
     */
    public static boolean toolFileExists(Context context, String path, int index) {
        File dirPath = getAppDir(context);
        File toolPath = new File(dirPath, "tool_" + Integer.toString(index));
        if (toolPath.exists()) {
            String name = getFileName(path);
            File toolMediaPath = new File(toolPath, name);
            return toolMediaPath.exists();
        }
        return false;
    }

}
