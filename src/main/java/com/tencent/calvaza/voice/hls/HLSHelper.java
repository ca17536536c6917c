package com.tencent.calvaza.voice.hls;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The binary header of the recorded-audio upload (one POST per piece, header then piece bytes),
 * big-endian:
 * request  = magic(int) checkKeyLen(int) checkKey sha1Len(int) sha1 fileLength(long) offset(long)
 *            dataLength(int);
 * response = magic(int) flag(int: 0 send the next piece, 1 complete, else failed) nextOffset(long).
 */
public final class HLSHelper {
    public static final int MAGIC = 0x484C5331; // "HLS1"

    private HLSHelper() {
    }

    /** The header of the piece of dataLength bytes at offset of a file of fileLength bytes. */
    public static byte[] headerToBytes(byte[] checkKey, byte[] sha1, long fileLength, int dataLength, long offset) {
        byte[] key = checkKey != null ? checkKey : new byte[0];
        byte[] sha = sha1 != null ? sha1 : new byte[0];
        ByteBuffer buf = ByteBuffer.allocate(4 + 4 + key.length + 4 + sha.length + 8 + 8 + 4).order(ByteOrder.BIG_ENDIAN);
        buf.putInt(MAGIC);
        buf.putInt(key.length).put(key);
        buf.putInt(sha.length).put(sha);
        buf.putLong(fileLength);
        buf.putLong(offset);
        buf.putInt(dataLength);
        return buf.array();
    }

    /** Reads the server's answer into resp; a body too short or of another magic is a failure. */
    public static void bytesToHeader(byte[] body, HLSResponse resp) {
        if (body == null) {
            resp.setFlag(-1);
            return;
        }
        try {
            ByteBuffer buf = ByteBuffer.wrap(body).order(ByteOrder.BIG_ENDIAN);
            if (buf.getInt() != MAGIC) {
                resp.setFlag(-1);
                return;
            }
            resp.setFlag(buf.getInt());
            resp.setNextOffset(buf.getLong());
        } catch (BufferUnderflowException e) {
            resp.setFlag(-1);
        }
    }
}
