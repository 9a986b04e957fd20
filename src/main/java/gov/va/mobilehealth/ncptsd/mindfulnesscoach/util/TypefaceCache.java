package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    /**
     * Entries are keyed by asset path and never removed.
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();
    
    /**
     * Get a typeface from the cache, creating it from the asset if missing
     */
    public static Typeface get(final Context c, final String assetPath) {
        // Holding the lock makes the check and insert a single step, so each asset is loaded only
        // once.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                cache.put(assetPath, t);
            }
            return cache.get(assetPath);
        }
    }
}
