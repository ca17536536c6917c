/*
 * Incoming notification batch with command 0x5. Its body is parsed into Notify entries kept in a
 * set ordered by sequence number.
 */
package moai.gap.packet;

import java.nio.ByteBuffer;
import java.util.SortedSet;
import java.util.TreeSet;

public class NotifyReq extends GAPSessionPacket {

    private static final String TAG = "Notify";

    /**
     * Notifications that share a sequence number compare as equal, so the set keeps only the first
     * one parsed.
     */
    private SortedSet<Notify> notifyData = new TreeSet<Notify>();

    public static class Notify implements Comparable<Notify> {
        private final long usr;
        private final int seq;
        private final byte flags;
        private final byte[] body;

        public Notify(long usr, int seq, byte flags, byte[] body) {
            this.usr = usr;
            this.seq = seq;
            this.flags = flags;
            this.body = body;
        }

        public byte[] getBody() {
            return body;
        }

        public byte getFlags() {
            return flags;
        }

        public int getSeq() {
            return seq;
        }

        public long getUsr() {
            return usr;
        }

        @Override
        public int compareTo(Notify another) {
            // Ascending by sequence; a null argument compares as equal.
            return another != null ? seq - another.seq : 0;
        }
    }

    public NotifyReq() {
    }

    @Override
    short getCommand() {
        return 0x5;
    }

    @Override
    void serializeBody(ByteBuffer buf) {
        // no body
    }

    @Override
    void deserializeBody(ByteBuffer buf, int bodyLength) {
        // Cleared first so that parsing into a reused packet does not mix in entries from an
        // earlier batch.
        notifyData.clear();
        short notificationCount = buf.getShort();
        // Each entry is a skipped short, a short body length, an 8-byte user, a 4-byte sequence, a
        // flag byte and then the body bytes.
        for(int i = 0; i < notificationCount; ++i) {
            buf.getShort();
            short bodyLen = buf.getShort();
            long usr = buf.getLong();
            int seq = buf.getInt();
            byte flags = buf.get();
            byte[] body = new byte[bodyLen];
            buf.get(body);
            Notify n = new Notify(usr, seq, flags, body);
            notifyData.add(n);
        }
    }

    /**
     * Returns the live set, so callers see and can change the packet's own contents.
     */
    public SortedSet<Notify> getNotifyData() {
        return notifyData;
    }
}
