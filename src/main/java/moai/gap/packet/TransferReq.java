/*
 * Outgoing transfer packet with command 0x7 that batches user-addressed payloads added one at a
 * time before serialization.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TransferReq extends GAPSessionPacket {

    private final List<Transfer> transferList = new ArrayList<Transfer>();

    static public class Transfer {
        private final long usr;
        private final byte[] body;

        /**
         * The body array is stored as given.
         */
        public Transfer(long usr, byte[] body) {
            this.usr = usr;
            this.body = body;
        }
    }

    public void add(Transfer t) {
        transferList.add(t);
    }

    @Override
    short getCommand() {
        return 0x7;
    }

    @Override
    void serializeBody(ByteBuffer buf) {
        // The count is written as a short, so only the low 16 bits of the list size reach the
        // wire.
        buf.putShort((short) transferList.size());
        for(Transfer t : transferList) {
            // Each entry is the constant 0xe, the body length, the user id and then the body
            // bytes.
            buf.putShort((short) 0xe);
            buf.putInt(t.body.length);
            buf.putLong(t.usr);
            buf.put(t.body);
        }
    }

    @Override
    void deserializeBody(ByteBuffer buf, int bodyLength) {
        // noop
    }
}
