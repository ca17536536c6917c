/*
 * Packet layout shared by all session commands: a 14-byte header followed by a body that
 * subclasses write and parse. The header holds version, header length, command, id, body length, a
 * checksum over the body and two random bytes. Serialization writes placeholders for length and
 * checksum and fills them in after the body is written.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;

public abstract class GAPSessionPacket extends GAPPacket {

    private byte[] rndBytes = new byte[2];

    @Override
    public void deserialize(ByteBuffer buf) {
        buf.get(); // version
        buf.getShort(); // header length
        buf.getShort(); // command
        buf.get(id);
        int bodyLength = buf.getInt();
        byte checksum = buf.get();
        buf.get(rndBytes);
        // Absolute reads leave the position at the body start, so deserializeBody still reads from
        // the first body byte; a mismatch throws before any body is parsed.
        byte cs = checksum(buf, buf.position(), bodyLength);
        if (cs != checksum) {
            throw new ChecksumValidationFailed();
        }
        deserializeBody(buf, bodyLength);
    }

    abstract void deserializeBody(ByteBuffer buf, int bodyLength);

    @Override
    public void serialize(ByteBuffer buf) {
        buf.put(VERSION);
        // 1 version + 2 header length + 2 command + 2 id + 4 body length + 1 checksum + 2 random
        // bytes = 14.
        buf.putShort((short)0xe); // NOTE: length of packet headers
        buf.putShort(getCommand());
        buf.put(id);
        int bodyLengthPos = buf.position();
        buf.putInt(0); // body length
        int checkSumPos = buf.position();
        buf.put((byte) 0); // checksum
        random.nextBytes(rndBytes);
        buf.put(rndBytes);
        int bodyStartPos = buf.position();
        serializeBody(buf);
        // Back-fills the length and checksum with absolute puts, so the position stays at the end
        // of the body.
        buf.putInt(bodyLengthPos, buf.position() - bodyStartPos);
        buf.put(checkSumPos, checksum(buf, bodyStartPos, buf.position() - bodyStartPos));
    }

    abstract short getCommand();
    abstract void serializeBody(ByteBuffer buf);
}
