// Stand-in for ijkplayer's IMediaDataSource (ijkplayer is not served): random-access bytes of a
// media source, the same contract as android.media.MediaDataSource.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    /** Reads up to size bytes at position into buffer[offset..]; -1 at the end. */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /** Total size in bytes, or -1 when unknown. */
    long getSize() throws IOException;

    void close() throws IOException;
}
