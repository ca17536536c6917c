/*
 * Outgoing connect packet with command 0x1 that presents a session token, its creation time and
 * the last sequence number seen.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;

public class ConnectReq extends GAPSessionPacket {

    private final long token;
    private final int tokenCreateTime;
    private final int lastSeq;

    public ConnectReq(long token, int tokenCreateTime, int lastSeq) {
        this.token = token;
        this.tokenCreateTime = tokenCreateTime;
        this.lastSeq = lastSeq;
    }

    @Override
    short getCommand() {
        return 0x1;
    }

    /**
     * Body is 16 bytes: an 8-byte token, then a 4-byte creation time, then a 4-byte sequence.
     */
    void serializeBody(ByteBuffer buf) {
        buf.putLong(token);
        buf.putInt(tokenCreateTime);
        buf.putInt(lastSeq);
    }

    void deserializeBody(ByteBuffer buf, int bodyLength) {
        // no body
    }
}
