package com.tencent.calvaza.officialarticle.fragment;

import android.content.res.Resources;

/**
 * Follows the scroll offsets of a scrolling view and tells whether the last run of scrolling in one
 * direction went far enough to hide the bars (content moved up) or to show them again (content moved
 * down). A change of direction starts a new run; a run counts as far enough from
 * {@link #FAR_ENOUGH_DP} dp on.
 */
public class ScrollHideBarsHelper {

    /** How far (in dp) one run of scrolling must go before the bars follow it. */
    static final int FAR_ENOUGH_DP = 20;

    private final int mFarEnoughPx;
    private boolean mHasOffset = false;
    private int mLastOffset = 0;
    /** The distance of the current run: positive while the offset grows (content moves up), negative while it shrinks. */
    private int mRunDistance = 0;

    public ScrollHideBarsHelper() {
        this(Math.round(FAR_ENOUGH_DP * Resources.getSystem().getDisplayMetrics().density));
    }

    public ScrollHideBarsHelper(int farEnoughPx) {
        mFarEnoughPx = farEnoughPx;
    }

    /** Takes the new scroll offset (e.g. a web view's scrollY less its top padding). */
    public void scroll(int offset) {
        if (!mHasOffset) {
            mHasOffset = true;
            mLastOffset = offset;
            return;
        }
        int delta = offset - mLastOffset;
        mLastOffset = offset;
        if (delta == 0) {
            return;
        }
        if ((delta > 0) == (mRunDistance > 0) || mRunDistance == 0) {
            mRunDistance += delta;
        } else {
            mRunDistance = delta;
        }
    }

    /** True when the last run moved the content up (offset grew) at least the far-enough distance. */
    public boolean isLastScrollUpFarEnough() {
        return mRunDistance >= mFarEnoughPx;
    }

    /** True when the last run moved the content down (offset shrank) at least the far-enough distance. */
    public boolean isLastScrollDownFarEnough() {
        return mRunDistance <= -mFarEnoughPx;
    }
}
