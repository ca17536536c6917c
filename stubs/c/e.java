// Stand-in for okio's Buffer under its minified name (c.e), which the callers use: written from the
// project's callers; each member hands on to the served okio.Buffer.
package c;

import okio.Buffer;

public final class e {
    private final Buffer buffer = new Buffer();

    /** Appends the chars of {@code string} from {@code beginIndex} to {@code endIndex} as UTF-8, as Buffer.writeUtf8(String, int, int). */
    public e c(String string, int beginIndex, int endIndex) {
        buffer.writeUtf8(string, beginIndex, endIndex);
        return this;
    }

    /** Appends one code point as UTF-8, as Buffer.writeUtf8CodePoint(int). */
    public e eQ(int codePoint) {
        buffer.writeUtf8CodePoint(codePoint);
        return this;
    }

    /** Reads (and removes) the whole content as a UTF-8 string, as Buffer.readUtf8(). */
    public String yH() {
        return buffer.readUtf8();
    }
}
