/*
 * Immutable half-open byte range [offset, offset + length), so with offset 10 and length 5 getEnd
 * is 15, contains is true for 10 to 14 only, and toString prints Chunk[10, 15).
 */
package com.tencent.calvaza.tinyfiles;

/** A byte range of a file: {@code length} bytes from {@code offset}. */
public final class Chunk {
    private final long offset;
    private final long length;

    public Chunk(long offset, long length) {
        this.offset = offset;
        this.length = length;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public long getEnd() {
        return offset + length;
    }

    public boolean contains(long position) {
        return position >= offset && position < offset + length;
    }

    @Override
    public String toString() {
        return "Chunk[" + offset + ", " + (offset + length) + ")";
    }
}
