// Stand-in for the moai framework's Caches (the maker's, not served): written from the project's callers.
package moai.io;

import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Shared empty arrays, per-thread scratch buffers, stream copying and measured-width caches. */
public final class Caches {
    private static final int[] EMPTY_INTS = new int[0];
    private static final byte[] EMPTY_BYTES = new byte[0];
    private static final ThreadLocal<char[]> CHARS = new ThreadLocal<char[]>() {
        @Override
        protected char[] initialValue() {
            return new char[8192];
        }
    };
    private static final ThreadLocal<char[]> ONE_CHAR = new ThreadLocal<char[]>() {
        @Override
        protected char[] initialValue() {
            return new char[1];
        }
    };
    private static final ThreadLocal<byte[]> BYTES = new ThreadLocal<byte[]>();
    private static final Map<Paint, Map<Character, Float>> WIDTHS = java.util.Collections.synchronizedMap(
            new java.util.WeakHashMap<Paint, Map<Character, Float>>());

    private Caches() {
    }

    public static int[] emptyInts() {
        return EMPTY_INTS;
    }

    public static byte[] emptyBytes() {
        return EMPTY_BYTES;
    }

    /** This thread's scratch char buffer. */
    public static char[] chars() {
        return CHARS.get();
    }

    /** This thread's one-char buffer holding c. */
    public static char[] buffer(char c) {
        char[] b = ONE_CHAR.get();
        b[0] = c;
        return b;
    }

    /** This thread's scratch byte buffer of at least length bytes. */
    public static byte[] bytes(int length) {
        byte[] b = BYTES.get();
        if (b == null || b.length < length) {
            b = new byte[Math.max(length, 1024)];
            BYTES.set(b);
        }
        return b;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    public static String toString(InputStream in) throws IOException {
        return new String(toByteArray(in), StandardCharsets.UTF_8);
    }

    /** The stream's text (UTF-8) as characters; the stream is read to its end, not closed. */
    public static char[] toSharedCharArray(InputStream in) throws IOException {
        return new String(toByteArray(in), StandardCharsets.UTF_8).toCharArray();
    }

    /** Copies all characters from the reader to the writer; the number copied. */
    /** The stream's text (read as UTF-8) written to out; the number of chars copied. */
    public static long copy(InputStream in, java.io.Writer out) throws IOException {
        return copy(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8), out);
    }

    public static long copy(java.io.Reader in, java.io.Writer out) throws IOException {
        char[] buf = new char[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /** The text's characters (a fresh array the caller may keep). */
    public static char[] toSharedCharArray(String text) {
        return text.toCharArray();
    }

    /**
     * The width of one character in the paint in whole pixels (rounded), remembered per paint: the
     * Java callers keep it in int widths (the typesetter's node widths are int).
     */
    public static int measureText(Paint paint, char c) {
        Map<Character, Float> widths = WIDTHS.get(paint);
        if (widths == null) {
            widths = new ConcurrentHashMap<Character, Float>();
            WIDTHS.put(paint, widths);
        }
        Float w = widths.get(c);
        if (w == null) {
            w = paint.measureText(String.valueOf(c));
            widths.put(c, w);
        }
        return Math.round(w);
    }

    public static float measureText(Paint paint, String text) {
        float w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += measureText(paint, text.charAt(i));
        }
        return w;
    }

    /** Chinese, Japanese or Korean script. */
    public static boolean isCJK(char c) {
        Character.UnicodeBlock b = Character.UnicodeBlock.of(c);
        return b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || b == Character.UnicodeBlock.HIRAGANA
                || b == Character.UnicodeBlock.KATAKANA
                || b == Character.UnicodeBlock.HANGUL_SYLLABLES
                || b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /** Whitespace and invisible characters that text comparison skips. */
    public static boolean ignoreIncludeSpecial(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c) || c == '\u200b' || c == '\ufeff'
                || c == '\ufffc' || Character.getType(c) == Character.CONTROL;
    }

    /** The text without the characters {@link #ignoreIncludeSpecial} skips. */
    public static String wrapIgnoreChar(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!ignoreIncludeSpecial(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
