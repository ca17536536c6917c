package com.tencent.calvaza.audio.player.exo.upstream;

import java.io.Closeable;
import java.io.IOException;

/**
 * A seekable source of audio bytes for the player: {@link #open()} it (true when it holds data at
 * once), {@link #prepare()} it, then {@link #read} from the current offset until it gives -1.
 */
public interface DataSource extends Closeable {
    boolean open() throws IOException;

    void prepare() throws IOException;

    /**
     * Reads up to {@code readLength} bytes into {@code buffer} at {@code offset}; the number read,
     * or -1 at the end of the data.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    /** The position that the next read starts at. */
    long bytesOffset() throws IOException;

    void seekTo(long position) throws IOException;

    /** The total length in bytes. */
    long getLength() throws IOException;

    /** Whether the byte at {@code position} can be read without waiting. */
    boolean isDataBuffered(long position);

    String description();

    void close() throws IOException;
}
