/*
 * Transfer acknowledgement with command 0x8; only its header is parsed and checksummed.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;

public class TransferRsp extends GAPSessionPacket {
    @Override
    short getCommand() {
        return 0x8;
    }

    @Override
    void serializeBody(ByteBuffer buf) {
        // no body
    }

    void deserializeBody(ByteBuffer buf, int bodyLength) {
        // no body
    }
}
