// Stand-in for the moai framework's Indexes (the maker's, not served): written from the project's callers.
package moai.core.utilities;

import java.io.EOFException;
import java.util.Arrays;

import okio.Buffer;

/**
 * Compact int-array codecs of the reader's index files. encodeHaffman writes each int as a
 * zigzag varint (small numbers take one byte) and decodeHaffman reads them back; the repeat form
 * stores runs as (value, count) pairs; decodeIndex reads big-endian 4-byte ints.
 */
public final class Indexes {
    private Indexes() {
    }

    private static int zigzag(int v) {
        return (v << 1) ^ (v >> 31);
    }

    private static int unzigzag(int v) {
        return (v >>> 1) ^ -(v & 1);
    }

    private static int writeVarint(int value, Buffer out) {
        int v = zigzag(value);
        int n = 0;
        while ((v & ~0x7f) != 0) {
            out.writeByte((v & 0x7f) | 0x80);
            v >>>= 7;
            n++;
        }
        out.writeByte(v);
        return n + 1;
    }

    /** Encodes the ints from the buffer's position to its limit. */
    public static byte[] encodeHaffman(java.nio.IntBuffer values) {
        java.nio.IntBuffer v = values.duplicate();
        int[] ints = new int[v.remaining()];
        v.get(ints);
        return encodeHaffman(ints);
    }

    public static byte[] encodeHaffman(int[] values) {
        Buffer out = new Buffer();
        encodeHaffman(values, out);
        return out.readByteArray();
    }

    /** Writes the values to out; the number of bytes written. */
    public static int encodeHaffman(int[] values, Buffer out) {
        int n = 0;
        for (int v : values) {
            n += writeVarint(v, out);
        }
        return n;
    }

    /** Encodes the big-endian ints held in ints (all of them) into out; the bytes written. */
    public static int encodeHaffman(Buffer ints, Buffer out) {
        int n = 0;
        try {
            while (ints.size() >= 4) {
                n += writeVarint(ints.readInt(), out);
            }
        } catch (RuntimeException e) {
            throw new IllegalStateException(e);
        }
        return n;
    }

    public static int[] decodeHaffman(byte[] data) {
        return data == null ? new int[0] : decodeHaffman(data, 0, data.length);
    }

    public static int[] decodeHaffman(byte[] data, int offset, int length) {
        int[] out = new int[Math.max(4, length)];
        int count = 0;
        int end = offset + length;
        int i = offset;
        while (i < end) {
            int v = 0;
            int shift = 0;
            int b;
            do {
                b = data[i++] & 0xff;
                v |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0 && i < end);
            if (count == out.length) {
                out = Arrays.copyOf(out, out.length * 2);
            }
            out[count++] = unzigzag(v);
        }
        return Arrays.copyOf(out, count);
    }

    /** Big-endian 4-byte ints. */
    public static int[] decodeIndex(byte[] data) {
        int[] out = new int[data.length / 4];
        for (int i = 0; i < out.length; i++) {
            int p = i * 4;
            out[i] = ((data[p] & 0xff) << 24) | ((data[p + 1] & 0xff) << 16) | ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);
        }
        return out;
    }

    /** Runs of equal values as (value, count) pairs. */
    public static int[] encodeRepeatToBuffer(int[] values) {
        int[] out = new int[values.length * 2];
        int n = 0;
        for (int i = 0; i < values.length; ) {
            int j = i;
            while (j < values.length && values[j] == values[i]) {
                j++;
            }
            out[n++] = values[i];
            out[n++] = j - i;
            i = j;
        }
        return Arrays.copyOf(out, n);
    }

    /**
     * The same run encoding for the big-endian ints held in ints (all of them are read): the
     * (value, count) pairs come back as big-endian ints in a new buffer.
     */
    public static Buffer encodeRepeatToBuffer(Buffer ints) {
        int[] values = new int[(int) (ints.size() / 4)];
        for (int i = 0; i < values.length; i++) {
            values[i] = ints.readInt();
        }
        Buffer out = new Buffer();
        for (int v : encodeRepeatToBuffer(values)) {
            out.writeInt(v);
        }
        return out;
    }

    public static int[] decodeRepeat(int[] pairs) {
        int total = 0;
        for (int i = 1; i < pairs.length; i += 2) {
            total += pairs[i];
        }
        int[] out = new int[total];
        int n = 0;
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Arrays.fill(out, n, n + pairs[i + 1], pairs[i]);
            n += pairs[i + 1];
        }
        return out;
    }

    /** The UTF-8 length of chars [start, start + count). */
    public static int calculateByteLength(char[] chars, int start, int count) {
        int n = 0;
        for (int i = start; i < start + count; i++) {
            char c = chars[i];
            if (c < 0x80) {
                n += 1;
            } else if (c < 0x800) {
                n += 2;
            } else if (Character.isHighSurrogate(c) && i + 1 < start + count && Character.isLowSurrogate(chars[i + 1])) {
                n += 4;
                i++;
            } else {
                n += 3;
            }
        }
        return n;
    }

    public static int calculateByteLength(CharSequence text, int start, int count) {
        char[] chars = new char[count];
        for (int i = 0; i < count; i++) {
            chars[i] = text.charAt(start + i);
        }
        return calculateByteLength(chars, 0, count);
    }
}
