package com.tencent.calvaza.audio.player.exo.extractor;

import com.tencent.calvaza.audio.player.exo.DecodeBufferOutput;
import com.tencent.calvaza.audio.player.exo.Format;

import java.io.IOException;

/**
 * Pulls the compressed samples of one audio container (mp3, mp4, adts, wav ...) out of an
 * {@link ExtractorInput}, one whole sample per filled {@link DecodeBufferOutput}.
 * <p>
 * Order of use: {@link #sniff} (with the peek position reset afterwards), {@link #prepared} until
 * the format is known, then {@link #read} again and again. Where a call returns
 * {@link #RESULT_SEEK} the caller moves the input to {@link PositionHolder#position} and calls
 * again.
 */
public interface Extractor {

    /** Reading may go on: a sample was put into the output, or a part of the stream was parsed. */
    int RESULT_CONTINUE = 0;
    /** The input has to move to the position in the {@link PositionHolder} before the next call. */
    int RESULT_SEEK = 1;
    /** There is nothing more to read. */
    int RESULT_END_OF_INPUT = -1;

    /** Whether the input (read only by peeking) starts like a stream this extractor reads. */
    boolean sniff(ExtractorInput input) throws IOException;

    /**
     * Reads the stream's headers up to the format of the audio and returns it; where the headers
     * lie elsewhere it asks for seeks (through the holder) and reads on after them.
     *
     * @throws IOException when the input ends or holds no audio this extractor can read
     */
    Format prepared(ExtractorInput input, PositionHolder seekPosition) throws IOException;

    /** Reads on: {@link #RESULT_CONTINUE}, {@link #RESULT_SEEK} or {@link #RESULT_END_OF_INPUT}. */
    int read(ExtractorInput input, PositionHolder seekPosition, DecodeBufferOutput output) throws IOException;

    /** The byte position where the sample at {@code timeUs} starts, or -1 when it is not known. */
    long getPosition(long timeUs);

    /** Goes on from the sample at {@code timeUs}: the next {@link #read} asks for the seek to it. */
    void seek(long timeUs);

    /** Lets go of what the extractor holds. */
    void release();
}
