// Stand-in for Guava's Closeables under its minified name (com.google.common.d.i), which the callers
// use: written from the project's callers; each member hands on to the served
// com.google.common.io.Closeables.
package com.google.common.d;

import com.google.common.io.Closeables;

import java.io.InputStream;
import java.io.Reader;

public final class i {
    private i() {
    }

    /** Closes the stream (null is fine), logging and swallowing an IOException, as Closeables.closeQuietly(InputStream). */
    public static void c(InputStream inputStream) {
        Closeables.closeQuietly(inputStream);
    }

    /** Closes the reader (null is fine), logging and swallowing an IOException, as Closeables.closeQuietly(Reader). */
    public static void c(Reader reader) {
        Closeables.closeQuietly(reader);
    }
}
