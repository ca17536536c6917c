/*
 * Lets an extractor look ahead in a DataSource without losing bytes. Peeks read from the source
 * into mPeekBuffer, and later reads and skips take those bytes from the front of the buffer before
 * going back to the source. mPosition is the read position and the peek position is mPosition plus
 * mPeekBufferPosition; mPeekBufferLength counts the bytes held, and is kept no smaller than that
 * offset. Every source read goes through readFromDataSource, which turns a source end into -1 or
 * an EOFException, and every read or skip then moves the position through commitBytesRead. seekTo
 * moves the source and empties the buffer.
 */
package com.tencent.calvaza.audio.player.exo.extractor;

import com.tencent.calvaza.audio.player.exo.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * An {@link ExtractorInput} over a {@link DataSource}; peeked bytes are kept in a buffer and handed
 * out again to the reads that follow.
 */
public final class DefaultExtractorInput implements ExtractorInput {

    /**
     * The first size of the peek buffer, and the least free space a growth leaves past the bytes
     * needed.
     */
    private static final int PEEK_MIN_FREE_SPACE_AFTER_RESIZE = 64 * 1024;
    private static final int SCRATCH_SPACE_SIZE = 4096;

    private final DataSource mDataSource;
    private final long mLength;
    /**
     * A throwaway target for skips served by the source; each chunk lands at index 0 and is
     * dropped.
     */
    private final byte[] mScratchSpace = new byte[SCRATCH_SPACE_SIZE];

    private long mPosition;
    private byte[] mPeekBuffer = new byte[PEEK_MIN_FREE_SPACE_AFTER_RESIZE];
    /** How far the peek position is past the read position. */
    private int mPeekBufferPosition;
    /** How many bytes past the read position the peek buffer holds. */
    private int mPeekBufferLength;

    /**
     * @param dataSource the source, which is read from its current position on
     * @param position   the position in the stream that this is
     * @param length     the length of the stream, or -1 when it is not known
     */
    public DefaultExtractorInput(DataSource dataSource, long position, long length) {
        mDataSource = dataSource;
        mPosition = position;
        mLength = length;
    }

    @Override
    public int read(byte[] target, int offset, int length) throws IOException {
        // Held peek bytes are handed out first, and the source is read only when none are left, so
        // one call never mixes the two and may return fewer bytes than asked.
        int bytesRead = readFromPeekBuffer(target, offset, length);
        if (bytesRead == 0) {
            bytesRead = readFromDataSource(target, offset, length, 0, true);
        }
        commitBytesRead(bytesRead);
        return bytesRead;
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        int bytesRead = readFromPeekBuffer(target, offset, length);
        // Each pass adds what the source gave to the running total. -1 comes back only when
        // nothing was read yet, because an end after some bytes throws.
        while (bytesRead < length && bytesRead != -1) {
            bytesRead = readFromDataSource(target, offset, length, bytesRead, allowEndOfInput);
        }
        commitBytesRead(bytesRead);
        // A -1 is not committed, so a refused read leaves the position where it was.
        return bytesRead != -1;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException {
        readFully(target, offset, length, false);
    }

    @Override
    public boolean skipFully(int length, boolean allowEndOfInput) throws IOException {
        int bytesSkipped = skipFromPeekBuffer(length);
        while (bytesSkipped < length && bytesSkipped != -1) {
            int toSkip = Math.min(length, bytesSkipped + mScratchSpace.length);
            // toSkip is the running total to reach, at most one scratch-full more. The offset
            // -bytesSkipped cancels the bytesAlreadyRead added inside readFromDataSource, so each
            // chunk is written from index 0 of mScratchSpace. For example, skipping 10000 bytes
            // with nothing peeked reads 4096, 4096 and then 1808.
            bytesSkipped = readFromDataSource(mScratchSpace, -bytesSkipped, toSkip, bytesSkipped, allowEndOfInput);
        }
        commitBytesRead(bytesSkipped);
        return bytesSkipped != -1;
    }

    @Override
    public void skipFully(int length) throws IOException {
        skipFully(length, false);
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
        if (!advancePeekPosition(length, allowEndOfInput)) {
            return false;
        }
        // After the advance, the bytes asked for end at the new peek offset, so they start length
        // bytes before it.
        System.arraycopy(mPeekBuffer, mPeekBufferPosition - length, target, offset, length);
        return true;
    }

    @Override
    public void peekFully(byte[] target, int offset, int length) throws IOException {
        peekFully(target, offset, length, false);
    }

    @Override
    public boolean advancePeekPosition(int length, boolean allowEndOfInput) throws IOException {
        ensureSpaceForPeek(length);
        // Bytes already held past the peek offset count toward the length, so peeking the same
        // area again after a reset does not touch the source.
        int bytesPeeked = mPeekBufferLength - mPeekBufferPosition;
        while (bytesPeeked < length) {
            // New bytes go after those already held; the source may end only before the first of
            // them.
            bytesPeeked = readFromDataSource(mPeekBuffer, mPeekBufferPosition, length, bytesPeeked, allowEndOfInput);
            if (bytesPeeked == -1) {
                return false;
            }
            mPeekBufferLength = mPeekBufferPosition + bytesPeeked;
        }
        mPeekBufferPosition += length;
        return true;
    }

    @Override
    public void advancePeekPosition(int length) throws IOException {
        advancePeekPosition(length, false);
    }

    @Override
    public void resetPeekPosition() {
        mPeekBufferPosition = 0;
    }

    @Override
    public long getPeekPosition() {
        return mPosition + mPeekBufferPosition;
    }

    @Override
    public long getPosition() {
        return mPosition;
    }

    @Override
    public long getLength() {
        return mLength;
    }

    @Override
    public void seekTo(long position) throws IOException {
        // A negative position always throws; a position past the length throws only when the
        // length is known.
        if (position < 0 || (mLength >= 0 && position > mLength)) {
            throw new EOFException("Seek to " + position + " outside the input of " + mLength + " bytes");
        }
        mDataSource.seekTo(position);
        mPosition = position;
        // Peeked bytes belong to the old position, so both the offset and the held count are
        // cleared.
        mPeekBufferPosition = 0;
        mPeekBufferLength = 0;
    }

    private void ensureSpaceForPeek(int length) {
        int requiredLength = mPeekBufferPosition + length;
        if (requiredLength > mPeekBuffer.length) {
            // Grows to the largest of the need, double the size, and the need plus 64 KiB. For
            // example, a 65536-byte buffer at offset 60000 asked for 10000 bytes needs 70000 and
            // grows to max(70000, 131072, 135536) = 135536.
            int newPeekCapacity = Math.max(requiredLength, Math.max(mPeekBuffer.length * 2, requiredLength + PEEK_MIN_FREE_SPACE_AFTER_RESIZE));
            mPeekBuffer = Arrays.copyOf(mPeekBuffer, newPeekCapacity);
        }
    }

    private int skipFromPeekBuffer(int length) {
        // Only held bytes are skipped here; the caller reads the rest from the source.
        int bytesSkipped = Math.min(mPeekBufferLength, length);
        updatePeekBuffer(bytesSkipped);
        return bytesSkipped;
    }

    private int readFromPeekBuffer(byte[] target, int offset, int length) {
        if (mPeekBufferLength == 0) {
            return 0;
        }
        int peekBytes = Math.min(mPeekBufferLength, length);
        System.arraycopy(mPeekBuffer, 0, target, offset, peekBytes);
        updatePeekBuffer(peekBytes);
        return peekBytes;
    }

    /** Drops the first {@code bytesConsumed} bytes of the peek buffer (now read). */
    private void updatePeekBuffer(int bytesConsumed) {
        mPeekBufferLength -= bytesConsumed;
        // The peek offset moves back with the consumed bytes but never below the read position.
        mPeekBufferPosition = Math.max(0, mPeekBufferPosition - bytesConsumed);
        // Moves the unread held bytes to the front, so index 0 is always the byte at mPosition.
        System.arraycopy(mPeekBuffer, bytesConsumed, mPeekBuffer, 0, mPeekBufferLength);
    }

    /**
     * Reads into {@code target} at {@code offset + bytesAlreadyRead}, up to {@code length} bytes in
     * all; returns the bytes read in all, or -1 when the source ended before any byte and that is
     * allowed.
     */
    private int readFromDataSource(byte[] target, int offset, int length, int bytesAlreadyRead,
                                   boolean allowEndOfInput) throws IOException {
        // A pending interrupt stops the read with an InterruptedIOException, and
        // Thread.interrupted clears the flag.
        if (Thread.interrupted()) {
            throw new java.io.InterruptedIOException();
        }
        int bytesRead = mDataSource.read(target, offset + bytesAlreadyRead, length - bytesAlreadyRead);
        if (bytesRead == -1) {
            if (bytesAlreadyRead == 0 && allowEndOfInput) {
                return -1;
            }
            throw new EOFException();
        }
        return bytesAlreadyRead + bytesRead;
    }

    private void commitBytesRead(int bytesRead) {
        if (bytesRead != -1) {
            mPosition += bytesRead;
        }
    }
}
