/*
 * Acknowledges notifications with command 0x6 by sending back the last sequence number handled.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;

public class NotifyRsp extends GAPSessionPacket {
    private final int lastSeq;

    public NotifyRsp(int lastSeq) {
        this.lastSeq = lastSeq;
    }

    @Override
    short getCommand() {
        return 0x6;
    }

    @Override
    void serializeBody(ByteBuffer buf) {
        buf.putInt(lastSeq);
    }

    @Override
    void deserializeBody(ByteBuffer buf, int bodyLength) {
        // noop
    }
}
