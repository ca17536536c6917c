/*
 * Detects a tap on a link-like span of page text and hands the span's text to action().
 * interceptTouch maps the down and up points to character positions. A tap counts only when both
 * land on the same character inside one of the ranges that getRange gives for the chapter. On such
 * a tap it stores the range in mStart and mEnd and claims the event. onLogicTouchEvent then reads
 * that text, passes it to action and clears the range.
 */
package com.tencent.calvaza.reader.container.touch;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.tencent.calvaza.reader.container.pageview.PageView;
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate;
import com.tencent.calvaza.reader.domain.Node;
import com.tencent.calvaza.reader.domain.PositionType;
import com.tencent.calvaza.util.WRLog;

import moai.ik.helper.CharacterHelper;

public abstract class LinkTouch implements TouchInterface {
    protected PageViewActionDelegate mActionHandler;
    /**
     * mStart and mEnd hold the character range of the tapped link; -1 in either means no tap is
     * pending.
     */
    private int mStart = -1;
    private int mEnd = -1;

    private Node.PositionInfo mPositionInfo = new Node.PositionInfo();

    abstract void action(String content);

    abstract int[] getRange();


    /**
     * Caches each chapter's ranges as flat pairs {start0, end0, start1, end1, ...}, keyed by
     * chapter uid.
     */
    private SparseArray<int[]> mMap = new SparseArray<>();

    /**
     * Counts getRange calls per chapter, so a chapter whose ranges keep coming back null or empty
     * is asked at most five times.
     */
    private SparseIntArray mRangeCallTimes = new SparseIntArray();

    private int mDownPosition = -1;

    @Override
    public void resetTouch() {

    }

    @Override
    public final void cancel() {

    }


    @Override
    public boolean iteratorIntercept(@NonNull MotionEvent event) {
        return false;
    }

    private final PageView mSourceView;

    LinkTouch(PageView sourceView) {
        mSourceView = sourceView;
    }

    private int mapUiPosition(MotionEvent event, Node.PositionInfo info) {
        // Moves the touch point from view coordinates to page-content coordinates by removing the
        // content margins; a point that is not INNER text yields -1.
        int x = (int) (event.getX() - mSourceView.getPageViewContentLeftMargin());
        int y = (int) (event.getY() - mSourceView.getPageViewContentTopMargin());
        if (mSourceView.getPage().coordinate2Position(x, y, info) == PositionType.INNER) {
            return info.uiPosInChar;
        }
        return -1;
    }


    @Override
    public final boolean interceptTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownPosition = mapUiPosition(event, mPositionInfo);

                // A page of -1 skips the range check, so the down position is kept as mapped.
                int page = getPage();
                if (page != -1) {
                    int[] range = mSourceView.getPage().getCursor().pageInterval(page);
                    resetPositionInfo();
                    // A down point outside the current page's character interval is discarded, so
                    // the tap can never match on ACTION_UP.
                    if (mDownPosition > range[1] || mDownPosition < range[0]) {
                        mDownPosition = -1;
                    }
                }
                // ACTION_DOWN is never claimed; only the matching ACTION_UP can claim the gesture.
                return false;
            }
            case MotionEvent.ACTION_UP: {
                int position = mapUiPosition(event, mPositionInfo);
                // The up point must map to the same character as the down point, so drags and taps
                // outside text are ignored.
                if (position != -1 && position == mDownPosition) {
                    position = mPositionInfo.uiPosInChar;
                    int chapterUid = getChapterUid();
                    int[] interval = mMap.get(chapterUid);
                    // SparseIntArray returns 0 for an unknown chapter, so the first lookup starts
                    // the count at zero.
                    Integer callTimes = mRangeCallTimes.get(chapterUid);

                    if ((interval == null || interval.length == 0) && callTimes < 5) {
                        interval = getRange();
                        mRangeCallTimes.put(chapterUid, ++callTimes);
                        mMap.put(chapterUid, interval);
                    }

                    if (interval != null) {
                        // Walks the pairs: with interval {10, 20, 35, 40} and position 37, the
                        // first pair fails and the second sets mStart 35 and mEnd 40.
                        for (int i = 0; i < interval.length; i += 2) {
                            if (interval[i] <= position && interval[i + 1] >= position) {
                                mStart = interval[i];
                                mEnd = interval[i + 1];
                                resetPositionInfo();
                                return true;
                            }
                        }
                    }
                }

                resetPositionInfo();
                return false;
            }

            default:
                return false;
        }
    }


    protected final int getChapterUid() {
        return mSourceView.getPage().getChapterUid();
    }

    protected final int getPage() {
        return mSourceView.getPage().getPage();
    }

    private void resetPositionInfo() {
        mPositionInfo = new Node.PositionInfo();
    }

    @Override
    public final boolean onLogicTouchEvent(MotionEvent event) {
        // Acts only after interceptTouch has matched a link; the range is then cleared, so one tap
        // fires action once.
        if (mStart != -1 && mEnd != -1) {
            // Reads the chapter's characters from mStart to mEnd through the page cursor and runs
            // them through CharacterHelper.toBJ before the subclass sees them.
            String s = CharacterHelper.toBJ(mSourceView.getPage().getCursor().getContentInChar(getChapterUid(), mStart, mEnd, true));
            action(s);
            WRLog.log(Log.DEBUG, "LinkLogic", "action:" + s);
            mEnd = -1;
            mStart = -1;
            return true;
        }
        return false;
    }


    public final void setReaderActionHandler(PageViewActionDelegate handler) {
        mActionHandler = handler;
    }
}
