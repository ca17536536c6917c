/*
 * Session start packet with command 0x8000 that carries a random key and a timestamp;
 * GAPSerialization encrypts it with RSA.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;
import java.util.Date;

public class StartSessionReq extends GAPPacket {

    private final byte[] rndKey;
    private final Date time;

    public StartSessionReq(byte[] rndKey, Date time) {
        super();
        this.rndKey = rndKey;
        this.time = time;
    }

    @Override
    public void serialize(ByteBuffer buf) {
        // Writes the header fields itself, with body length and checksum left at zero and no
        // random bytes.
        buf.put(VERSION);
        buf.putShort((short) 0x34);
        buf.putShort((short) 0x8000);
        buf.put(id);
        buf.putInt(0); // length
        buf.put((byte) 0); // checksum
        buf.put(rndKey);
        // getTime is in milliseconds, so 1500 ms is written as 1 and then 500.
        long usecs = time.getTime();
        buf.putInt((int) (usecs / 1000));
        buf.putInt((int) (usecs % 1000));
    }

    @Override
    public void deserialize(ByteBuffer buf) {
    }
}
