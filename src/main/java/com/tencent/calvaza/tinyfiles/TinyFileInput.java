package com.tencent.calvaza.tinyfiles;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the content of a tiny file. A read stops at the end of the stored range under the read
 * position; a position with no data yet reads nothing (-1), the caller then waits for the download.
 */
public final class TinyFileInput implements Closeable {
    private final String path;
    private RandomAccessFile raf;
    private TinyFileFormat.Index index;
    private long position;

    public TinyFileInput(String path) {
        this.path = path;
    }

    /** Opens the file; false when it is missing or no tiny file. */
    public boolean prepare() throws IOException {
        close();
        File file = new File(path);
        if (!file.isFile()) {
            return false;
        }
        raf = new RandomAccessFile(file, "r");
        index = TinyFileFormat.read(raf);
        if (index == null) {
            close();
            return false;
        }
        return true;
    }

    /** Moves the read position (in content bytes). */
    public void seek(long position) throws IOException {
        if (raf == null) {
            throw new IOException("tiny file not prepared: " + path);
        }
        this.position = position;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (raf == null) {
            throw new IOException("tiny file not prepared: " + path);
        }
        if (length == 0) {
            return 0;
        }
        if (position >= index.total) {
            return -1;
        }
        Chunk chunk = index.find(position);
        if (chunk == null) {
            // Written meanwhile? Read the ranges again before giving up.
            TinyFileFormat.Index fresh = TinyFileFormat.read(raf);
            if (fresh != null) {
                index = fresh;
                chunk = index.find(position);
            }
            if (chunk == null) {
                return -1;
            }
        }
        int n = (int) Math.min(length, chunk.getEnd() - position);
        raf.seek(TinyFileFormat.HEADER_SIZE + position);
        int read = raf.read(buffer, offset, n);
        if (read > 0) {
            position += read;
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        RandomAccessFile r = raf;
        raf = null;
        if (r != null) {
            r.close();
        }
    }
}
