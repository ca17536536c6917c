// Stand-in for the moai framework's gap.net Serialization (the maker's, not served): written from the project's callers.
package moai.gap.net;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Turns objects into frames and back. A frame on the wire is a length (getLengthLength() bytes,
 * written by writeLength, read by readLength) followed by that many bytes written by write.
 */
public interface Serialization {
    void write(Connection connection, ByteBuffer buffer, Object object) throws IOException;

    /** Reads one object from buffer, which holds exactly one frame's body. */
    Object read(Connection connection, ByteBuffer buffer) throws IOException;

    int getLengthLength();

    void writeLength(ByteBuffer buffer, int length);

    int readLength(ByteBuffer buffer);
}
