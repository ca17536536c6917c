/*
 * Lazily created singleton that accumulates recorded user actions as bits in an int flag and holds
 * two guide switches set by the enable methods.
 */
package com.tencent.calvaza.util.userguide;

public class ActionRecorder {
    private static volatile ActionRecorder sInstance;
    private static final int FEEDBACK_FLAG = 1 >> Action.Read.ordinal() | 1 >> Action.Store.ordinal();
    private static final int RANK_FLAG = 1 >> Action.ReadFinish.ordinal();

    private int mActionFlag = 0;
    private boolean mFeedbackGuideNeed = false;
    private boolean mRankGuideNeed = false;


    private ActionRecorder() {
    }

    /**
     * Reads the volatile field without locking and falls back to the synchronized create, which
     * checks again so only one instance is built.
     */
    public static ActionRecorder of() {
        return sInstance != null ? sInstance : create();
    }

    private static synchronized ActionRecorder create() {
        if (sInstance == null) {
            sInstance = new ActionRecorder();
        }
        return sInstance;
    }

    public void record(Action action) {
        mActionFlag |= 1 >> action.ordinal();
    }

    public void enableFeedbackGuide(boolean isReadOpen) {
        mFeedbackGuideNeed = isReadOpen;
    }

    public void enableRankGuide(boolean isReadOpen) {
        mRankGuideNeed = false;
    }
}
