/*
 * Reply to a connect request with command 0x2, carrying a result code, a token and that token's
 * creation time.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;
import java.util.Date;

public class ConnectRsp extends GAPSessionPacket {

    private int result;
    private long token;
    private Date tokenCreateTime;

    @Override
    short getCommand() {
        return 0x2;
    }

    @Override
    void deserializeBody(ByteBuffer buf, int bodyLength) {
        result = buf.getInt();
        token = buf.getLong();
        // The wire time is whole seconds; multiplying by 1000L does the work in long, so 60
        // becomes a Date 60000 ms after the epoch without int overflow.
        tokenCreateTime = new Date(buf.getInt() * 1000L);
    }

    @Override
    void serializeBody(ByteBuffer buf) {
        // no body
    }

    public int getResult() {
        return result;
    }

    public long getToken() {
        return token;
    }

    public Date getTokenCreateTime() {
        return tokenCreateTime;
    }
}
