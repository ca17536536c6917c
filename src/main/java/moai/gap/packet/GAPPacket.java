/*
 * Base for every packet on this protocol, giving each one a random 2-byte id at construction plus
 * a byte-sum checksum helper.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;
import java.util.Random;

public abstract class GAPPacket {
    public static class ChecksumValidationFailed extends RuntimeException {
        public ChecksumValidationFailed() {
            super("checksum validation failed");
        }
    }

    static final byte VERSION = 0x1;
    Random random = new Random();
    /**
     * Two raw bytes that are written straight into headers; getId and setId view them as one
     * big-endian short, so bytes 0x01 0x02 read as 258.
     */
    final byte[] id = new byte[2];

    GAPPacket() {
        random.nextBytes(id);
    }

    public abstract void deserialize(ByteBuffer buf);

    public abstract void serialize(ByteBuffer buf);

    /**
     * Absolute reads, so the buffer position is left unchanged; the byte sum wraps modulo 256,
     * e.g. 0x80 plus 0x90 gives 0x10.
     */
    byte checksum(ByteBuffer buf, int bodyStartPos, int bodyLen) {
        byte sum = 0;
        for (int i = 0; i < bodyLen; ++i) {
            sum += buf.get(bodyStartPos + i);
        }
        return sum;
    }

    public short getId() {
        return ByteBuffer.wrap(id).getShort();
    }

    public void setId(short id) {
        ByteBuffer.wrap(this.id).putShort(id);
    }
}
