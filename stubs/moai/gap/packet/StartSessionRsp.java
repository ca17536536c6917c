// Stand-in for the moai framework's gap StartSessionRsp (the maker's, not served): written from the project's callers.
package moai.gap.packet;

import java.nio.ByteBuffer;

/**
 * The server's answer to {@link StartSessionReq}: after the same 12-byte header (version, header
 * length, command 0x8001, id, body length, checksum) it carries the 32-byte session key (16 bytes
 * AES key, 16 bytes IV) that replaces the client's.
 */
public class StartSessionRsp extends GAPPacket {

    static final short COMMAND = (short) 0x8001;

    private final byte[] gapKey = new byte[32];

    @Override
    public void deserialize(ByteBuffer buf) {
        buf.get(); // version
        buf.getShort(); // header length
        buf.getShort(); // command
        buf.get(id);
        buf.getInt(); // body length
        buf.get(); // checksum
        buf.get(gapKey);
    }

    @Override
    public void serialize(ByteBuffer buf) {
        buf.put(VERSION);
        buf.putShort((short) 0x2c);
        buf.putShort(COMMAND);
        buf.put(id);
        buf.putInt(gapKey.length);
        buf.put((byte) 0);
        buf.put(gapKey);
    }

    public byte[] getGapKey() {
        return gapKey.clone();
    }
}
