/*
 * Heartbeat request with command 0x3; its body is empty in both directions.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;

public class HeartBeatReq extends GAPSessionPacket {
    @Override
    short getCommand() {
        return 0x3;
    }

    void serializeBody(ByteBuffer buf) {
        // no body
    }

    void deserializeBody(ByteBuffer buf, int bodyLength) {
        // no body
    }
}
