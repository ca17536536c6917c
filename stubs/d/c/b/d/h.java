// Stand-in for Guava's Closeables under the minified name the callers use (d.c.b.d = com.google.common.io;
// Guava is served, but not under these member names): h.a(closeable, swallowIOException) = Closeables.close,
// h.a(inputStream) = Closeables.closeQuietly. Written from the project's callers.
package d.c.b.d;

import com.google.common.io.Closeables;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class h {
    private h() {
    }

    /** Closes c (null is fine); an IOException from close is logged and dropped when swallowIOException, else thrown. */
    public static void a(Closeable c, boolean swallowIOException) throws IOException {
        Closeables.close(c, swallowIOException);
    }

    /** Closes the stream (null is fine), logging and dropping an IOException from close. */
    public static void a(InputStream in) {
        Closeables.closeQuietly(in);
    }
}
