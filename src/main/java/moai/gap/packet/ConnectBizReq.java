/*
 * Connect request that carries a business type and terminal type on top of the plain connect
 * fields, sent as command 0x9.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;

public class ConnectBizReq extends ConnectReq {

    private final short bizType;
    private final short termType;

    public ConnectBizReq(long token, int tokenCreateTime, int lastSeq, short bizType, short termType) {
        super(token, tokenCreateTime, lastSeq);
        this.bizType = bizType;
        this.termType = termType;
    }

    @Override
    void serializeBody(ByteBuffer buf) {
        super.serializeBody(buf);
        buf.putShort(bizType);
        buf.putShort(termType);
    }

    @Override
    short getCommand() {
        return 0x9;
    }
}
