package com.tencent.calvaza.audio.player.exo.upstream;

import java.io.IOException;

/**
 * The audio has no data to load (no url, an empty answer): retrying will not help.
 */
public class DataEmptyException extends IOException {
    private final int mErrorCode;

    public DataEmptyException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
