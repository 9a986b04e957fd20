package analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The metadata of the app's tracking ids (the ids the code passes and the trackingId attribute of
 * the *Tracking views), read from assets/tracking_ids.json: an object of id -> {"name": ...}.
 */
public class TrackingConfig {

    private static final String FILE = "tracking_ids.json";

    private static JSONObject ids;

    /**
     * The metadata of the id, or null for a null or unknown id.
     */
    public static JSONObject getMetaData(Context context, String id) {
        if (id == null || context == null)
            return null;
        JSONObject all = load(context);
        return all != null ? all.optJSONObject(id) : null;
    }

    private static synchronized JSONObject load(Context context) {
        if (ids == null) {
            try (InputStream in = context.getAssets().open(FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1)
                    out.write(buf, 0, n);
                ids = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return ids;
    }
}
