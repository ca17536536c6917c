/*
 * Heartbeat response with command 0x4 and an empty body, so only the header is checked on receipt.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;

public class HeartBeatRsp extends GAPSessionPacket {
    @Override
    short getCommand() {
        return 0x4;
    }

    @Override
    void serializeBody(ByteBuffer buf) {
        // no body
    }

    @Override
    void deserializeBody(ByteBuffer buf, int bodyLength) {
        // no body
    }
}
