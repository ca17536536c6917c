package com.tencent.calvaza.tinyfiles;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout of a tiny file: an audio file that is filled in piece by piece as its ranges are
 * downloaded. One file holds everything, so a cache can move it as a whole:
 * <pre>
 *   int  MAGIC
 *   long total length of the content
 *   byte[total length] content, valid only inside the stored ranges
 *   int  number of ranges, then per range: long offset, long length (sorted, merged)
 * </pre>
 */
final class TinyFileFormat {
    static final int MAGIC = 0x54494e59; // "TINY"
    static final int HEADER_SIZE = 4 + 8;

    private TinyFileFormat() {
    }

    /** The content length and stored ranges of the file, or null when it is no tiny file. */
    static Index read(RandomAccessFile raf) throws IOException {
        if (raf.length() < HEADER_SIZE + 4) {
            return null;
        }
        raf.seek(0);
        if (raf.readInt() != MAGIC) {
            return null;
        }
        long total = raf.readLong();
        if (total < 0 || raf.length() < HEADER_SIZE + total + 4) {
            return null;
        }
        raf.seek(HEADER_SIZE + total);
        int count = raf.readInt();
        if (count < 0 || raf.length() < HEADER_SIZE + total + 4 + 16L * count) {
            return null;
        }
        List<Chunk> chunks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            long offset = raf.readLong();
            long length = raf.readLong();
            chunks.add(new Chunk(offset, length));
        }
        return new Index(total, chunks);
    }

    static void writeHeader(RandomAccessFile raf, long total) throws IOException {
        raf.seek(0);
        raf.writeInt(MAGIC);
        raf.writeLong(total);
    }

    static void writeIndex(RandomAccessFile raf, Index index) throws IOException {
        raf.seek(HEADER_SIZE + index.total);
        raf.writeInt(index.chunks.size());
        for (Chunk c : index.chunks) {
            raf.writeLong(c.getOffset());
            raf.writeLong(c.getLength());
        }
        raf.setLength(raf.getFilePointer());
    }

    /** Content length plus the sorted, non-overlapping ranges that hold data. */
    static final class Index {
        final long total;
        final List<Chunk> chunks;

        Index(long total, List<Chunk> chunks) {
            this.total = total;
            this.chunks = chunks;
        }

        /** The stored range holding the position, or null. */
        Chunk find(long position) {
            for (Chunk c : chunks) {
                if (c.contains(position)) {
                    return c;
                }
                if (c.getOffset() > position) {
                    break;
                }
            }
            return null;
        }

        /** The first range from the position on that holds no data yet, or null when none is missing. */
        Chunk nextMiss(long position) {
            long pos = Math.max(0, position);
            if (pos >= total) {
                return null;
            }
            for (Chunk c : chunks) {
                if (c.getEnd() <= pos) {
                    continue;
                }
                if (c.getOffset() > pos) {
                    return new Chunk(pos, c.getOffset() - pos);
                }
                pos = c.getEnd();
                if (pos >= total) {
                    return null;
                }
            }
            return new Chunk(pos, total - pos);
        }

        /** This index with the range added, merged with its neighbours. */
        Index plus(Chunk added) {
            long start = Math.max(0, added.getOffset());
            long end = Math.min(total, added.getEnd());
            List<Chunk> out = new ArrayList<>(chunks.size() + 1);
            if (end <= start) {
                out.addAll(chunks);
                return new Index(total, out);
            }
            boolean placed = false;
            for (Chunk c : chunks) {
                if (c.getEnd() < start) {
                    out.add(c);
                } else if (c.getOffset() > end) {
                    if (!placed) {
                        out.add(new Chunk(start, end - start));
                        placed = true;
                    }
                    out.add(c);
                } else {
                    start = Math.min(start, c.getOffset());
                    end = Math.max(end, c.getEnd());
                }
            }
            if (!placed) {
                out.add(new Chunk(start, end - start));
            }
            return new Index(total, out);
        }
    }
}
