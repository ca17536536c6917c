package com.tencent.calvaza.audio.player.exo.extractor;

/**
 * Holds the byte position an extractor asks the input to move to when it returns
 * {@link Extractor#RESULT_SEEK}.
 */
public final class PositionHolder {

    /** The position the input should read from next. */
    public long position;
}
