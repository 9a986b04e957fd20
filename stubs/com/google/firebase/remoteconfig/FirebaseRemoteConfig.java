/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config, not
 * served by the registry). Defaults come from an XML resource of <entry><key/><value/></entry>
 * items; fetch reads the remote values from the JSON object in the file named by the system
 * property firebase.remoteconfig.file (no setting: no remote values), keeping them for the cache
 * time asked; activate makes the fetched values the ones read.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    /** System property naming the JSON file that holds the remote values. */
    public static final String FILE_PROPERTY = "firebase.remoteconfig.file";

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private Map<String, String> lastFetched;
    private long lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Reads the key/value entries of the XML resource; they replace the earlier defaults.
     */
    public synchronized void setDefaults(int resourceId) {
        defaults.clear();
        XmlResourceParser parser = applicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the defaults resource " + resourceId, e);
        } finally {
            parser.close();
        }
    }

    /**
     * Values fetched less than cacheExpirationSeconds ago are used again, unless in developer mode.
     */
    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        long now = SystemClock.elapsedRealtime();
        if (lastFetched != null && !settings.isDeveloperModeEnabled()
                && now - lastFetchMillis < cacheExpirationSeconds * 1000) {
            fetched = lastFetched;
            source.setResult(null);
            return source.getTask();
        }
        try {
            Map<String, String> values = new HashMap<>();
            String name = System.getProperty(FILE_PROPERTY);
            if (name != null) {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8));
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, String.valueOf(json.get(key)));
                }
            }
            fetched = values;
            lastFetched = values;
            lastFetchMillis = now;
            source.setResult(null);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * True when there were fetched values to make active.
     */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    /**
     * The active value, else the default; false when neither is set.
     */
    public synchronized boolean getBoolean(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null && TRUE.matcher(value).matches();
    }

    /**
     * Firebase takes its context from the app it is set up for; this stand-in asks the framework
     * for the running application.
     */
    private static Context applicationContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running application", e);
        }
    }
}
