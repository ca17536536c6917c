package com.tencent.calvaza.reader.feature;

import java.util.Locale;

/**
 * A link to an audio file of the book: either already in the audio form ("audio://" and the
 * file's path in the book) or a plain link to a file with an audio extension. The indexer turns
 * the latter into the former with the path resolved inside the book; a tap plays it.
 */
public class Audio {
    private static final String PREFIX = "audio://";
    private static final String[] EXTENSIONS = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".amr", ".silk"};

    private Audio() {
    }

    public static boolean isAudio(String href) {
        if (href == null || href.isEmpty()) {
            return false;
        }
        if (href.startsWith(PREFIX)) {
            return true;
        }
        String path = stripQuery(href).toLowerCase(Locale.ROOT);
        for (String ext : EXTENSIONS) {
            if (path.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The audio's path, without the audio prefix. */
    public static String deserialize(String href) {
        if (href == null) {
            return "";
        }
        return href.startsWith(PREFIX) ? href.substring(PREFIX.length()) : href;
    }

    public static String serialize(String path) {
        return PREFIX + (path == null ? "" : path);
    }

    private static String stripQuery(String href) {
        int end = href.length();
        int q = href.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = href.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        return href.substring(0, end);
    }
}
