package com.tencent.calvaza.voice.hls;

/**
 * The upload server's answer to one piece of a recorded audio: whether the file is complete,
 * whether the upload failed, and where the next piece starts.
 */
public class HLSResponse {
    public static final int FLAG_CONTINUE = 0;
    public static final int FLAG_COMPLETE = 1;

    private int mFlag = -1;
    private long mNextOffset = 0;

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        mFlag = flag;
    }

    public long getNextOffset() {
        return mNextOffset;
    }

    public void setNextOffset(long nextOffset) {
        mNextOffset = nextOffset;
    }

    public boolean isComplete() {
        return mFlag == FLAG_COMPLETE;
    }

    /** Neither more to send nor complete: any flag other than continue and complete. */
    public boolean isFailed() {
        return mFlag != FLAG_CONTINUE && mFlag != FLAG_COMPLETE;
    }

    @Override
    public String toString() {
        return "HLSResponse{flag=" + mFlag + ", nextOffset=" + mNextOffset + "}";
    }
}
