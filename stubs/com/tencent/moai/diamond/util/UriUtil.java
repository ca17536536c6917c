// Stand-in for the maker's image loader UriUtil (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.util;

import android.net.Uri;

/** Uri helpers. */
public final class UriUtil {
    private UriUtil() {
    }

    /** The parsed uri; a null or empty string gives Uri.EMPTY (never null). */
    public static Uri parseUriOrNull(String uri) {
        return uri == null || uri.isEmpty() ? Uri.EMPTY : Uri.parse(uri);
    }

    public static boolean isNetworkUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isLocalFileUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return scheme == null || "file".equalsIgnoreCase(scheme);
    }
}
