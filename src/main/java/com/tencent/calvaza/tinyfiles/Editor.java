package com.tencent.calvaza.tinyfiles;

import java.io.Closeable;

/**
 * What a tiny file holds: its content length and which ranges are already there. It answers from the
 * index it was made with; {@link TinyFilesManager#getEditor(String)} hands out a fresh one after
 * each write.
 */
public final class Editor implements Closeable {
    private final String path;
    private volatile TinyFileFormat.Index index;

    Editor(String path, TinyFileFormat.Index index) {
        this.path = path;
        this.index = index;
    }

    void update(TinyFileFormat.Index index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    /** The whole content's length in bytes. */
    public long getLength() {
        return index.total;
    }

    /** The stored range that holds the position, or null when its byte is not there yet. */
    public Chunk offset(long position) {
        return index.find(position);
    }

    /** The first missing range at or after the position (up to the next stored one); null when complete from there. */
    public Chunk nextMiss(long position) {
        return index.nextMiss(position);
    }

    /** True when every byte of the content is stored. */
    public boolean isWholeFile() {
        return index.nextMiss(0) == null;
    }

    @Override
    public void close() {
        // Holds no open file: the index is read whole when the editor is made.
    }
}
