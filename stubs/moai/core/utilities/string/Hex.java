// Stand-in for the moai framework's Hex (the maker's, not served): written from the project's callers.
package moai.core.utilities.string;

/** Lower-case hex text of bytes, and back. */
public final class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private Hex() {
    }

    public static char[] encodeHexChars(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[data[i] & 0xf];
        }
        return out;
    }

    /** The hex digits of the bytes (callers make a String of them). */
    public static char[] encodeHex(byte[] data) {
        return encodeHexChars(data);
    }

    public static String encodeHexString(byte[] data) {
        return new String(encodeHexChars(data));
    }

    public static String encode(byte[] data) {
        return encodeHexString(data);
    }

    public static byte[] decodeHex(char[] data) {
        if ((data.length & 1) != 0) {
            throw new IllegalArgumentException("odd number of hex digits");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(data[2 * i], 16);
            int lo = Character.digit(data[2 * i + 1], 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not a hex digit at " + (2 * i));
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static byte[] decodeHex(String data) {
        return decodeHex(data.toCharArray());
    }
}
