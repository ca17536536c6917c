package com.tencent.calvaza.reader.feature;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A footnote kept in a link's href: the note's text behind the footnote prefix, URL-encoded so it
 * survives the style storage. The indexer writes it for footnote images; a tap shows the text.
 */
public class FootNote {
    private static final String PREFIX = "footnote://";

    private FootNote() {
    }

    public static boolean isFootNote(String href) {
        return href != null && href.startsWith(PREFIX);
    }

    public static String serialize(String note) {
        try {
            return PREFIX + URLEncoder.encode(note == null ? "" : note, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return PREFIX + note;
        }
    }

    /** The note's text; "" for an href that is not a footnote. */
    public static String deserialize(String href) {
        if (!isFootNote(href)) {
            return "";
        }
        String encoded = href.substring(PREFIX.length());
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return encoded;
        }
    }
}
