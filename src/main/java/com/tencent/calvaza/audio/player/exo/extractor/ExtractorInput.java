package com.tencent.calvaza.audio.player.exo.extractor;

import java.io.IOException;

/**
 * The bytes an {@link Extractor} reads: reads move the position forward; peeks look ahead of it
 * without moving it (and are read again by later reads), until {@link #resetPeekPosition()}.
 */
public interface ExtractorInput {

    /** Reads up to {@code length} bytes; the number read, or -1 at the end of the input. */
    int read(byte[] target, int offset, int length) throws IOException;

    /**
     * Reads exactly {@code length} bytes. Returns false when the input ends before the first byte
     * and {@code allowEndOfInput} is set; an end within the bytes throws an EOFException.
     */
    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    void readFully(byte[] target, int offset, int length) throws IOException;

    /** Skips {@code length} bytes, as {@link #readFully(byte[], int, int, boolean)}. */
    boolean skipFully(int length, boolean allowEndOfInput) throws IOException;

    void skipFully(int length) throws IOException;

    /** Peeks exactly {@code length} bytes at the peek position and moves it on past them. */
    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException;

    void peekFully(byte[] target, int offset, int length) throws IOException;

    /** Moves the peek position on by {@code length} bytes. */
    boolean advancePeekPosition(int length, boolean allowEndOfInput) throws IOException;

    void advancePeekPosition(int length) throws IOException;

    /** Moves the peek position back to the read position. */
    void resetPeekPosition();

    long getPeekPosition();

    /** The position of the next byte read. */
    long getPosition();

    /** The length of the input, or -1 when it is not known. */
    long getLength();

    /** Reads on from {@code position}, forgetting what was peeked. */
    void seekTo(long position) throws IOException;
}
