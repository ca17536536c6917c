package com.tencent.calvaza.tinyfiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the tiny files (audio filled in range by range, see {@link TinyFileFormat}): writes a
 * downloaded range into one and hands out {@link Editor}s that tell what a file holds. Editors are
 * kept per path so that the player and the downloader see the same ranges; {@link #clearCache()}
 * forgets them (after the files themselves were cleared).
 */
public final class TinyFilesManager {
    private static final TinyFilesManager INSTANCE = new TinyFilesManager();

    private final Map<String, Editor> editors = new HashMap<>();
    /** Length and time of the file each editor was read from: a file replaced behind our back is read again. */
    private final Map<String, long[]> stamps = new HashMap<>();

    private void remember(String path, Editor editor) {
        File file = new File(path);
        editors.put(path, editor);
        stamps.put(path, new long[]{file.length(), file.lastModified()});
    }

    private boolean fresh(String path) {
        long[] stamp = stamps.get(path);
        File file = new File(path);
        return stamp != null && stamp[0] == file.length() && stamp[1] == file.lastModified();
    }

    private TinyFilesManager() {
    }

    public static TinyFilesManager instance() {
        return INSTANCE;
    }

    /** The editor of the tiny file at the path; null when there is no such file or it is no tiny file. */
    public synchronized Editor getEditor(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            editors.remove(path);
            return null;
        }
        Editor cached = editors.get(path);
        if (cached != null && fresh(path)) {
            return cached;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            TinyFileFormat.Index index = TinyFileFormat.read(raf);
            if (index == null) {
                return null;
            }
            Editor editor = cached != null ? cached : new Editor(path, index);
            editor.update(index);
            remember(path, editor);
            return editor;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the bytes of chunkFilePath (the downloaded range, starting at chunk's offset) into the
     * tiny file at path, making it (with the given content length) when it is not a tiny file yet.
     * True when the range was stored.
     */
    public synchronized boolean writeChunk(String path, long totalLength, Chunk chunk, String chunkFilePath) throws IOException {
        File source = new File(chunkFilePath);
        if (!source.isFile() || chunk == null || totalLength <= 0) {
            return false;
        }
        long length = Math.min(Math.min(chunk.getLength(), source.length()), totalLength - chunk.getOffset());
        if (chunk.getOffset() < 0 || length <= 0) {
            return false;
        }
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        TinyFileFormat.Index index;
        try (RandomAccessFile raf = new RandomAccessFile(target, "rw")) {
            index = TinyFileFormat.read(raf);
            if (index == null || index.total != totalLength) {
                // A new file, or one made for another length: start it over.
                raf.setLength(0);
                TinyFileFormat.writeHeader(raf, totalLength);
                index = new TinyFileFormat.Index(totalLength, new java.util.ArrayList<Chunk>());
            }
            byte[] buffer = new byte[64 * 1024];
            long written = 0;
            try (InputStream in = new FileInputStream(source)) {
                raf.seek(TinyFileFormat.HEADER_SIZE + chunk.getOffset());
                while (written < length) {
                    int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - written));
                    if (n < 0) {
                        break;
                    }
                    raf.write(buffer, 0, n);
                    written += n;
                }
            }
            if (written <= 0) {
                return false;
            }
            index = index.plus(new Chunk(chunk.getOffset(), written));
            TinyFileFormat.writeIndex(raf, index);
        }
        Editor editor = editors.get(path);
        if (editor != null) {
            editor.update(index);
        } else {
            editor = new Editor(path, index);
        }
        remember(path, editor);
        return true;
    }

    /** Forgets every editor (the cached files are being cleared). */
    public synchronized void clearCache() {
        editors.clear();
        stamps.clear();
    }
}
