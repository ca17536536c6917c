// Stand-in for the moai framework's ZipDecryptInputStream (the maker's, not served): written from the project's callers.
package moai.io;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a zip whose entries use the traditional PKWARE encryption (APPNOTE 6.1) into a plain zip
 * stream, for a {@link java.util.zip.ZipInputStream} on top: each local header loses its
 * encrypted flag and the 12-byte encryption header, the entry data is decrypted with the password.
 * Entries that are not encrypted pass unchanged; everything from the central directory on passes
 * unchanged (ZipInputStream stops there). Entries must carry their compressed size in the local
 * header.
 */
public class ZipDecryptInputStream extends InputStream {

    private static final int LOCAL_HEADER = 0x04034b50;
    private static final int DATA_DESCRIPTOR = 0x08074b50;
    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            CRC_TABLE[n] = c;
        }
    }

    private final InputStream in;
    private final char[] password;
    private final int[] keys = new int[3];

    private byte[] out = new byte[0];
    private int outPos;
    /** Bytes of the current entry's data still to decrypt; -1 between entries. */
    private long dataLeft = -1;
    private boolean encrypted;
    private boolean descriptor;
    private boolean passThrough;

    public ZipDecryptInputStream(InputStream stream, char[] password) {
        this.in = stream;
        this.password = password;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    private byte[] readFully(int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) {
                throw new EOFException();
            }
            got += r;
        }
        return b;
    }

    private static int le32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    private static void put32(byte[] b, int off, long v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }

    private static int crc(int c, int b) {
        return CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
    }

    private void initKeys() {
        keys[0] = 0x12345678;
        keys[1] = 0x23456789;
        keys[2] = 0x34567890;
        for (char c : password) {
            updateKeys((byte) c);
        }
    }

    private void updateKeys(byte b) {
        keys[0] = crc(keys[0], b);
        keys[1] = keys[1] + (keys[0] & 0xff);
        keys[1] = keys[1] * 134775813 + 1;
        keys[2] = crc(keys[2], keys[1] >>> 24);
    }

    private byte decryptByte(int c) {
        int temp = (keys[2] & 0xffff) | 2;
        byte plain = (byte) (c ^ ((temp * (temp ^ 1)) >>> 8));
        updateKeys(plain);
        return plain;
    }

    /** Produces the next chunk of output; false at the end. */
    private boolean fill() throws IOException {
        if (passThrough) {
            byte[] b = new byte[8192];
            int n = in.read(b);
            if (n < 0) {
                return false;
            }
            out = b;
            outPos = 0;
            out = java.util.Arrays.copyOf(b, n);
            return true;
        }
        if (dataLeft > 0) {
            int n = (int) Math.min(8192, dataLeft);
            byte[] b = readFully(n);
            if (encrypted) {
                for (int i = 0; i < n; i++) {
                    b[i] = decryptByte(b[i] & 0xff);
                }
            }
            dataLeft -= n;
            out = b;
            outPos = 0;
            return true;
        }
        if (dataLeft == 0) {
            dataLeft = -1;
            if (descriptor) {
                // optional signature, crc, compressed size (less the 12 header bytes), size
                byte[] first = readFully(4);
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] rest;
                if (le32(first, 0) == DATA_DESCRIPTOR) {
                    bo.write(first);
                    rest = readFully(12);
                } else {
                    rest = new byte[12];
                    System.arraycopy(first, 0, rest, 0, 4);
                    System.arraycopy(readFully(8), 0, rest, 4, 8);
                }
                if (encrypted) {
                    // the local header already holds crc and sizes and lost its descriptor flag
                    // (a stored entry with a descriptor is refused by ZipInputStream): drop it
                    out = new byte[0];
                    outPos = 0;
                    return true;
                }
                bo.write(rest);
                out = bo.toByteArray();
                outPos = 0;
                return true;
            }
        }
        int b0 = in.read();
        if (b0 < 0) {
            return false;
        }
        byte[] sig = new byte[4];
        sig[0] = (byte) b0;
        System.arraycopy(readFully(3), 0, sig, 1, 3);
        if (le32(sig, 0) != LOCAL_HEADER) {
            passThrough = true;
            out = sig;
            outPos = 0;
            return true;
        }
        byte[] head = readFully(26);
        int flags = le16(head, 2);
        long compSize = le32(head, 14) & 0xffffffffL;
        int nameLen = le16(head, 22);
        int extraLen = le16(head, 24);
        byte[] nameExtra = readFully(nameLen + extraLen);
        encrypted = (flags & 1) != 0;
        descriptor = (flags & 8) != 0;
        if (descriptor && compSize == 0 && encrypted) {
            throw new IOException("encrypted zip entry without its size in the local header");
        }
        long dataSize = compSize;
        if (encrypted) {
            head[2] = (byte) (flags & ~1 & ~8);
            if (compSize >= 12) {
                put32(head, 14, compSize - 12);
            }
            initKeys();
            byte[] encHeader = readFully(12);
            for (int i = 0; i < 12; i++) {
                decryptByte(encHeader[i] & 0xff);
            }
            dataSize = compSize - 12;
        }
        dataLeft = Math.max(0, dataSize);
        ByteArrayOutputStream bo = new ByteArrayOutputStream(30 + nameExtra.length);
        bo.write(sig);
        bo.write(head);
        bo.write(nameExtra);
        out = bo.toByteArray();
        outPos = 0;
        return true;
    }

    @Override
    public int read() throws IOException {
        while (outPos >= out.length) {
            if (!fill()) {
                return -1;
            }
        }
        return out[outPos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        while (outPos >= out.length) {
            if (!fill()) {
                return -1;
            }
        }
        int n = Math.min(len, out.length - outPos);
        System.arraycopy(out, outPos, b, off, n);
        outPos += n;
        return n;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
