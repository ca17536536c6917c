package com.tencent.calvaza.audio.player.exo.upstream.http;

/**
 * A byte range of an audio file, from start (inclusive) to end (exclusive). The whole file is the
 * range from 0 with no end; a range with no end asks for everything from its start.
 */
public final class Range {
    /** The end of a range that runs to the end of the file. */
    public static final long OPEN_END = -1L;

    private static final Range WHOLE = new Range(0L, OPEN_END);

    private final long mStart;
    private final long mEnd;

    public Range(long start, long end) {
        mStart = start;
        mEnd = end;
    }

    public static Range whole() {
        return WHOLE;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    /** True for the whole file: from 0, no end. */
    public boolean isWhole() {
        return mStart == 0L && mEnd == OPEN_END;
    }

    /**
     * The range widened to whole blocks of the given size: the start down and the end up to a
     * multiple of it (start 100, end 1500, size 1024 gives 0 to 2048). A range with no end stays
     * open.
     */
    public Range ceil(long blockSize) {
        if (blockSize <= 0) {
            return this;
        }
        long start = (mStart / blockSize) * blockSize;
        long end = mEnd == OPEN_END ? OPEN_END : ((mEnd + blockSize - 1) / blockSize) * blockSize;
        if (start == mStart && end == mEnd) {
            return this;
        }
        return new Range(start, end);
    }

    /** The value of an HTTP Range header for it: "bytes=100-1499", or "bytes=100-" with no end. */
    public String toHeaderString() {
        return mEnd == OPEN_END ? "bytes=" + mStart + "-" : "bytes=" + mStart + "-" + (mEnd - 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Range)) return false;
        Range range = (Range) o;
        return mStart == range.mStart && mEnd == range.mEnd;
    }

    @Override
    public int hashCode() {
        return (int) (mStart ^ (mStart >>> 32)) * 31 + (int) (mEnd ^ (mEnd >>> 32));
    }

    @Override
    public String toString() {
        return "Range[" + mStart + ", " + (mEnd == OPEN_END ? "end" : String.valueOf(mEnd)) + ")";
    }
}
