/*
 * Extends ScreenScroller and routes its overridable hooks (delta checks, scroll range, flings,
 * screen index and screen turns) through a strategy object. setOrientation picks that strategy:
 * orientation 1 selects the vertical one, and any other value selects the horizontal one, which is
 * also the constructor default. The horizontal strategy defers to ScreenScroller. The vertical one
 * drives its own Scroller, asks the PageContainer's layout manager for page positions and how far
 * a scroll may go, and widens the limits to the full int range when the range is computed. The
 * listener passed in must be a PageContainer, because it is cast to one.
 */
package com.tencent.calvaza.reader.container.pageview;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.tencent.calvaza.util.ValidateHelper;

import moai.scroller.FastVelocityTracker;
import moai.scroller.ScreenScroller;
import moai.scroller.ScreenScrollerListener;

public class PageScroller extends ScreenScroller {

    /**
     * Supplies the Context for the vertical Scroller and the layout manager that maps scroll
     * offsets to page positions.
     */
    private PageContainer mPageContainer;

    /**
     * Each abstract method backs the PageScroller method of the same or a similar name.
     */
    private abstract class ScrollOrientation {
        abstract void abortSmoothScroll();

        abstract int checkScrollDelta(int delta);

        abstract int computeDstScreenScroll();

        abstract int computeScreenIndex(int scroll);

        abstract void computeScrollLimit();

        abstract boolean flingToScreen(int velocityY);

        abstract boolean isFlingFinished();

        abstract float onComputeFlingOffset(float flingTime);

        abstract void smoothScrollBy(int offsetY, Interpolator interpolator, int time, boolean userAction);

        abstract void turnToScreen(int index, boolean smooth);
    }

    private final ScrollOrientation VERTICAL_SCROLL = new ScrollOrientation() {
        private Scroller mFlingScroller;
        // True only while turnToScreen runs scrollScreenGroup, so computeDstScreenScroll and
        // computeScreenIndex use ScreenScroller's own arithmetic instead of layout manager
        // positions.
        private boolean mJumpedToScreen;
        private Interpolator mScrollInterpolator;
        private final Interpolator sDecelerateInterpolator;
        private final Interpolator sQuinticInterpolator;
        private boolean mUserAction;

        {
            // Quintic ease-out, f(t) = (t-1)^5 + 1: f(0)=0, f(1)=1, f(0.5)=0.96875, so most of the
            // distance is covered early; smoothScrollBy uses it when given a null interpolator.
            sQuinticInterpolator = new Interpolator() {

                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return (((((t * t) * t) * t) * t) + 1.0f);
                }
            };
            sDecelerateInterpolator = new DecelerateInterpolator(4f);
            mUserAction = true;
            // mFlingScroller is still null here, so the first initFlingScroller call builds it
            // even though the interpolator already matches.
            mScrollInterpolator = sDecelerateInterpolator;
        }

        // The Scroller is flung with -mFlingVelocity, so positive velocity needs room above
        // mMinScroll and negative velocity needs room below mMaxScroll; zero velocity never
        // flings.
        private boolean canFling() {
            if ((mFlingVelocity > 0) && (mScroll > mMinScroll)) {
                return true;
            }
            if ((mFlingVelocity < 0) && (mScroll < mMaxScroll)) {
                return true;
            }
            return false;
        }

        // Scroller fixes its interpolator at construction, so a new one is built whenever the
        // interpolator differs by reference; flywheel is off, so a new fling does not add the
        // previous fling's velocity.
        private void initFlingScroller(Interpolator interpolator) {
            if ((mFlingScroller == null) || (mScrollInterpolator != interpolator)) {
                mScrollInterpolator = interpolator;
                Context context = mPageContainer.getContext();
                mFlingScroller = new Scroller(context, interpolator, false);
            }
        }

        private void onFlingFinished() {
            // State 0 is the idle value that abortSmoothScroll and flingToScreen test before
            // finishing a scroll.
            mState = 0;
            if ((mEffector != null) && !isOldScrollAtStartAndEnd()) {
                mEffector.updateRandomEffect();
            }
            mExternalScrolling = false;
            resetValue();
            mListener.onScrollFinish(getCurrentScreen(), mUserAction);
        }

        void abortSmoothScroll() {
            // Does nothing when already idle, so the listener is not sent a second scroll-finish.
            if (mState != 0) {
                mState = 0;
                resetValue();
                mListener.onScrollFinish(getCurrentScreen(), mUserAction);
            }
        }

        public int checkScrollDelta(int scrollDelta) {
            int newScroll = mScroll + scrollDelta;
            // Accepts the delta while the new scroll stays in [mMinScroll, mMaxScroll); e.g.
            // mScroll 100, max 150, delta 60 gives 160, so onScrollAtEnd(60) decides.
            if ((newScroll >= mMinScroll) && (newScroll < mMaxScroll)) {
                return scrollDelta;
            }
            return onScrollAtEnd(scrollDelta);
        }

        int computeDstScreenScroll() {
            int position = getDstScreen();
            // If the first visible page is already the destination, the current scroll is kept
            // instead of snapping to ScreenScroller's page offset; turnToScreen skips this through
            // mJumpedToScreen.
            if (!mJumpedToScreen &&
                    mPageContainer.getLayoutManager().findFirstVisiblePageInfo()
                            .getPosition() == position) {
                return getScroll();
            }
            return PageScroller.super.computeDstScreenScroll();
        }

        int computeScreenIndex(int scroll) {
            int index = mPageContainer.getLayoutManager().getPositionByScroll(scroll);
            // A negative position, meaning the layout manager found no page, falls back to
            // ScreenScroller.
            if (index < 0 || mJumpedToScreen) {
                return PageScroller.super.computeScreenIndex(scroll);
            }
            return index;
        }

        void computeScrollLimit() {
            // Unbounded, so reaching the end of the content is detected through the layout manager
            // in onComputeFlingOffset.
            mMinScroll = Integer.MIN_VALUE;
            mMaxScroll = Integer.MAX_VALUE;
        }

        boolean flingToScreen(int velocityY) {
            boolean fling = true;
            // A fast enough fling starts the Scroller from mScroll with open bounds and tells
            // ScreenScroller the projected distance, finalY - mScroll.
            if ((Math.abs(mFlingVelocity) >= mMinFlingVelocity) && canFling()) {
                initFlingScroller(sDecelerateInterpolator);
                mUserAction = true;
                mFlingScroller
                        .fling(0, mScroll, 0, -mFlingVelocity, Integer.MIN_VALUE, Integer.MAX_VALUE,
                                Integer.MIN_VALUE, Integer.MAX_VALUE);
                onFling(mScroll, mFlingScroller.getFinalY() - mScroll, 32768);
                mListener.onFlingStart();
                return true;
            }
            // A slow fling finishes any active scroll and returns true, or returns false when the
            // scroller was already idle.
            boolean notify = (mState != 0);
            if (notify) {
                mState = 0;
                resetValue();
                mListener.onScrollFinish(getCurrentScreen(), true);
            }
            return !notify ? false : fling;
        }

        boolean isFlingFinished() {
            return mFlingScroller.isFinished();
        }

        float onComputeFlingOffset(float offset) {
            boolean flying = mFlingScroller.computeScrollOffset();
            // Flagged as overshooting while the Scroller still runs and the passed value exceeds
            // 1.
            mIsOvershooting = !isFlingFinished() && (offset > 1);
            if (flying && !isFinished()){
                int currY = mFlingScroller.getCurrY();
                int scroll;
                // Clamped to the scroll limits counts as reaching the end
                boolean atEnd = true;
                // A position outside the limits is clamped and ends the fling.
                if (currY < mMinScroll) {
                    scroll = mMinScroll;
                } else if (currY > mMaxScroll) {
                    scroll = mMaxScroll;
                } else {
                    // E.g. mScroll 500, currY 540 gives -40; if the layout manager returns -40 the
                    // fling goes on at 540, but if it returns -10 the scroll becomes 510 and the
                    // fling ends.
                    int parentDeltaY = mScroll - currY;
                    int delta = mPageContainer.getLayoutManager()
                            .computeScrollOffset(parentDeltaY);
                    atEnd = (delta != parentDeltaY);
                    scroll = mScroll - delta;
                }
                // The destination screen follows every frame, so the listener always sees the page
                // under the current scroll.
                setDstScreen(computeScreenIndex(scroll));
                scrollScreenGroup(scroll, mUserAction);
                if (atEnd) {
                    onFlingFinished();
                    return 1.0f;
                }
                // Each finishing branch returns 1.0f; otherwise the passed value comes back
                // unchanged.
                return offset;
            } else {
                onFlingFinished();
                return 1.0f;
            }
        }

        void smoothScrollBy(int offsetY, Interpolator interpolator, int time,
                            boolean userAction) {
            // A running fling (state 1) is reported as intercepted before this scroll replaces it.
            if (mState == 1) {
                mListener.onFlingIntercepted();
            }
            mUserAction = userAction;
            if (interpolator == null) {
                interpolator = sQuinticInterpolator;
            }
            initFlingScroller(interpolator);
            // Moves vertically by offsetY over time milliseconds, starting from the current
            // scroll.
            mFlingScroller.startScroll(0, mScroll, 0, offsetY, time);
            onFling(mScroll, offsetY, time);
            mListener.onFlingStart();
        }

        void turnToScreen(int index, boolean immediate) {
            abortAnimation();
            setDstScreen(index);
            // Index 0 while already at scroll 0 only updates mCurrentScreen and notifies on a
            // change, without scrolling.
            if ((getDstScreen() == 0) && (mScroll == 0)) {
                int oldIndex = mCurrentScreen;
                mCurrentScreen = 0;
                if (mCurrentScreen != oldIndex) {
                    mListener.onScreenChanged(mCurrentScreen, oldIndex);
                }
            } else {
                // The flag makes the target offset come from ScreenScroller rather than the
                // visible page, and it is cleared right after.
                mJumpedToScreen = true;
                scrollScreenGroup(computeDstScreenScroll(), immediate);
                mJumpedToScreen = false;
            }
        }
    };

    /**
     * Delegates to ScreenScroller; smoothScrollBy and abortSmoothScroll do nothing but raise a
     * debug assertion.
     */
    private final ScrollOrientation HORIZONTAL_SCROLL = new ScrollOrientation() {

        void abortSmoothScroll() {
            ValidateHelper.assertInDebug("not supported in horizontal mode", false);
        }

        public int checkScrollDelta(int scrollDelta) {
            return PageScroller.super.checkDelta(scrollDelta);
        }

        int computeDstScreenScroll() {
            return PageScroller.super.computeDstScreenScroll();
        }

        int computeScreenIndex(int scroll) {
            return PageScroller.super.computeScreenIndex(scroll);
        }

        void computeScrollLimit() {
            PageScroller.super.computeScrollRange();
        }

        boolean flingToScreen(int velocityY) {
            return PageScroller.super.flingToScreen(velocityY);
        }

        boolean isFlingFinished() {
            return PageScroller.super.isFlingFinished();
        }

        float onComputeFlingOffset(float offset) {
            return PageScroller.super.onComputeFlingOffset(offset);
        }

        void smoothScrollBy(int offsetX, Interpolator interpolator, int time,
                            boolean userAction) {
            ValidateHelper.assertInDebug("not supported in horizontal mode", false);
        }

        void turnToScreen(int index, boolean smooth) {
            PageScroller.super.setCurrentScreen(index, smooth);
        }
    };
    /**
     * Set to horizontal by the constructor and replaced only by setOrientation.
     */
    private ScrollOrientation mScrollOrientation;


    public PageScroller(Context context,
                        ScreenScrollerListener listener) {
        this(context, listener, null);
    }

    public PageScroller(Context context,
                        ScreenScrollerListener listener,
                        FastVelocityTracker tracker) {
        super(context, listener, tracker);
        // Any listener that is not a PageContainer throws ClassCastException here.
        mPageContainer = ((PageContainer) listener);
        mScrollOrientation = HORIZONTAL_SCROLL;
    }

    public void abortSmoothScroll() {
        mScrollOrientation.abortSmoothScroll();
    }

    protected int checkDelta(int scrollDelta) {
        return mScrollOrientation.checkScrollDelta(scrollDelta);
    }

    protected int computeDstScreenScroll() {
        return mScrollOrientation.computeDstScreenScroll();
    }

    protected int computeScreenIndex(int scroll) {
        return mScrollOrientation.computeScreenIndex(scroll);
    }

    protected void computeScrollRange() {
        mScrollOrientation.computeScrollLimit();
    }

    protected boolean flingToScreen(int velocityY) {
        return mScrollOrientation.flingToScreen(velocityY);
    }

    public int getMaxScroll() {
        return mMaxScroll;
    }

    public int getMinScroll() {
        return mMinScroll;
    }

    public int getOldScroll(){
        return mOldScroll;
    }

    protected boolean isFlingFinished() {
        return mScrollOrientation.isFlingFinished();
    }

    protected float onComputeFlingOffset(float time) {
        return mScrollOrientation.onComputeFlingOffset(time);
    }

    protected void onFling(int scroll, int distance, int duration) {
        // Every fling reaches ScreenScroller with duration 0, whatever was passed (500 or 32768 in
        // this class); the vertical Scroller keeps the real timing.
        super.onFling(scroll, distance, 0);
    }

    public void scrollBy(int offset) {
        // The target is relative: current getScroll() plus offset.
        scrollScreenGroup(getScroll() + offset, true);
    }

    /**
     * The vertical strategy's computeScrollLimit overwrites these with the full int range.
     */
    void setMaxScroll(int maxScroll) {
        mMaxScroll = maxScroll;
    }

    void setMinScroll(int minScroll) {
        mMinScroll = minScroll;
    }

    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // The strategy is switched after ScreenScroller has applied the orientation.
        mScrollOrientation = orientation == 1 ? VERTICAL_SCROLL : HORIZONTAL_SCROLL;
    }

    public void smoothScrollBy(int offset, Interpolator interpolator, int time,
                               boolean userAction) {
        mScrollOrientation.smoothScrollBy(offset, interpolator, time, userAction);
    }

    public void smoothScrollBy(int offset, boolean userAction) {
        // Defaults to 500 ms; vertically the null interpolator becomes the quintic ease-out.
        mScrollOrientation.smoothScrollBy(offset, null, 500, userAction);
    }

    public void turnToScreen(int index, boolean immediate) {
        mScrollOrientation.turnToScreen(index, immediate);
    }
}
