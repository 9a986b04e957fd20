package app.storage;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Helper methods for working with various Urls
 */
public class UrlUtils {

    /**
     * Normalizes a path to required structure.
     * Paths can not start or end with /, nor can they contain //.
     *
     * @param path The input with arbitrary formatting.
     * @return The output formatted as a proper Storage path.
     */
    public static String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // Strings with no leading, trailing or doubled slash come back unchanged.
        if (!path.startsWith("/") && !path.endsWith("/") && !path.contains("//")) {
            return path;
        }
        StringBuilder pathBuilder = new StringBuilder();
        // "/a//b/" gives segments "", "a", "", "b", "" and yields "a/b"; "///" yields "".
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (!TextUtils.isEmpty(segment)) {
                if (pathBuilder.length() > 0) {
                    pathBuilder.append("/");
                    pathBuilder.append(segment);
                } else {
                    pathBuilder.append(segment);
                }
            }
        }
        return pathBuilder.toString();
    }

    /**
     * Encodes a path to be url safe while keeping its '/' separators unencoded.
     *
     * @param pathSegment The path to encode.
     * @return The encoded path.
     */
    public static String encodeSegment(String pathSegment) {
        if (TextUtils.isEmpty(pathSegment)) return "";
        String encoded = Uri.encode(pathSegment);
        // Uri.encode also escapes '/' as %2F, and only that is undone, so "a b/c" becomes
        // "a%20b/c".
        return decodeSegment(encoded);
    }

    public static String decodeSegment(String encodedSegment) {
        // Throws on null, unlike encodeSegment, which returns "".
        Preconditions.checkNotNull(encodedSegment);
        return encodedSegment.replace("%2F", "/");
    }
}
