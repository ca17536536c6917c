package com.tencent.calvaza.reader.feature;

/**
 * A link in a book that opens a page of the app (its own "calvaza://" scheme) instead of a place
 * in the book or a web page.
 */
public class SchemeLink {
    public static final String SCHEME_PREFIX = "calvaza://";

    private SchemeLink() {
    }

    public static boolean isScheme(String href) {
        return href != null && href.regionMatches(true, 0, SCHEME_PREFIX, 0, SCHEME_PREFIX.length());
    }
}
