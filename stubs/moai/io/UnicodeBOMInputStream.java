// Stand-in for the moai framework's UnicodeBOMInputStream (the maker's, not served): written from the project's callers.
package moai.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Reads past a Unicode byte-order mark: the constructor looks at the first bytes,
 * {@link #getBOM()} tells which mark (if any) was there and {@link #skipBOM()} drops it.
 */
public class UnicodeBOMInputStream extends InputStream {

    public static final class BOM {
        public static final BOM NONE = new BOM(new byte[0], "NONE");
        public static final BOM UTF_8 = new BOM(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, "UTF-8");
        public static final BOM UTF_16_LE = new BOM(new byte[]{(byte) 0xFF, (byte) 0xFE}, "UTF-16 little-endian");
        public static final BOM UTF_16_BE = new BOM(new byte[]{(byte) 0xFE, (byte) 0xFF}, "UTF-16 big-endian");
        public static final BOM UTF_32_LE = new BOM(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 0}, "UTF-32 little-endian");
        public static final BOM UTF_32_BE = new BOM(new byte[]{0, 0, (byte) 0xFE, (byte) 0xFF}, "UTF-32 big-endian");

        private final byte[] bytes;
        private final String description;

        private BOM(byte[] bytes, String description) {
            this.bytes = bytes;
            this.description = description;
        }

        public byte[] getBytes() {
            return bytes.clone();
        }

        @Override
        public String toString() {
            return description;
        }
    }

    private final PushbackInputStream in;
    private final BOM bom;
    private boolean skipped;

    public UnicodeBOMInputStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new NullPointerException("invalid input stream: null is not allowed");
        }
        in = new PushbackInputStream(inputStream, 4);
        byte[] b = new byte[4];
        int n = 0;
        while (n < 4) {
            int r = in.read(b, n, 4 - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        if (n == 4 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE && b[2] == 0 && b[3] == 0) {
            bom = BOM.UTF_32_LE;
        } else if (n == 4 && b[0] == 0 && b[1] == 0 && b[2] == (byte) 0xFE && b[3] == (byte) 0xFF) {
            bom = BOM.UTF_32_BE;
        } else if (n >= 3 && b[0] == (byte) 0xEF && b[1] == (byte) 0xBB && b[2] == (byte) 0xBF) {
            bom = BOM.UTF_8;
        } else if (n >= 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xFE) {
            bom = BOM.UTF_16_LE;
        } else if (n >= 2 && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) {
            bom = BOM.UTF_16_BE;
        } else {
            bom = BOM.NONE;
        }
        if (n > 0) {
            in.unread(b, 0, n);
        }
    }

    public final BOM getBOM() {
        return bom;
    }

    public final synchronized UnicodeBOMInputStream skipBOM() throws IOException {
        if (!skipped) {
            long left = bom.bytes.length;
            while (left > 0) {
                long s = in.skip(left);
                if (s <= 0) {
                    break;
                }
                left -= s;
            }
            skipped = true;
        }
        return this;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
