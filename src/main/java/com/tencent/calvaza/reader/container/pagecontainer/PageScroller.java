/*
 * Routes ScreenScroller's scroll hooks through a swappable ScrollOrientation strategy, so one
 * scroller serves both page-flip and continuous reading. The horizontal strategy forwards nearly
 * every hook to ScreenScroller's own behaviour. The vertical strategy runs its own Scroller-driven
 * flings and smooth scrolls, asking the PageContainer's layout manager how far content may move
 * and which page a scroll offset falls on. setOrientation picks the strategy, and the constructor
 * starts in horizontal mode. Both strategies read and write the base class's shared fields
 * (mScroll, mState, the scroll limits and the listener), so callers always go through the public
 * methods here.
 */
package com.tencent.calvaza.reader.container.pagecontainer;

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
     * The listener passed to the constructor, cast to PageContainer; the inner strategies reach it
     * through the static getPageContainer.
     */
    private PageContainer mPageContainer;
    private ScrollOrientation mScrollOrientation;
    /**
     * Vertical strategy: owns a Scroller plus its interpolators and drives flings itself instead
     * of using the base class's fling logic.
     */
    private final ScrollOrientation VERTICAL_SCROLL = new ScrollOrientation() {

        // Computes (x-1)^5 + 1, so f(0)=0 and f(1)=1 with a fast start and a soft stop; for
        // example 0.5 maps to 0.96875. smoothScrollBy uses it when no interpolator is given.
        private final Interpolator sQuinticInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                input -= 1.0f;
                return input * input * input * input * input + 1;
            }
        };

        // Interpolator used for finger flings in flingToScreen.
        private final Interpolator sDecelerateInterpolator = new DecelerateInterpolator(4f);

        private Interpolator mScrollInterpolator = sDecelerateInterpolator;
        // Created lazily by initFlingScroller, so it is only valid after a fling or smooth scroll
        // has started.
        private Scroller mFlingScroller = null;
        // Passed to onScrollFinish so the listener can tell user-driven scrolls from programmatic
        // ones.
        private boolean mUserAction = true;
        // True only while turnToScreen calls scrollScreenGroup; it makes computeDstScreenScroll
        // and computeScreenIndex use the base-class page arithmetic instead of the layout manager.
        private boolean mJumpedToScreen;

        // The fling is started with -mFlingVelocity, so a positive velocity moves toward smaller
        // scroll values. It is allowed only while there is room in that direction.
        private boolean canFling() {
            return (mFlingVelocity > 0 && mScroll > mMinScroll)
                    || (mFlingVelocity < 0 && mScroll < mMaxScroll);
        }

        // A Scroller takes its interpolator when it is built, so switching interpolators (compared
        // by identity) means building a new one. Flywheel is off, so a new fling does not add the
        // speed of an earlier one.
        private void initFlingScroller(Interpolator interpolator) {
            if (mFlingScroller == null || mScrollInterpolator != interpolator) {
                mScrollInterpolator = interpolator;
                Context context = getPageContainer(PageScroller.this).getContext();
                mFlingScroller = new Scroller(context, mScrollInterpolator, false);
            }
        }

        // Returns to idle and calls onScrollFinish. The random effect is refreshed only when the
        // previous scroll was not sitting at the start or end.
        private void onFlingFinished() {
            mState = 0;
            if (null != mEffector && !isOldScrollAtStartAndEnd()) {
                mEffector.updateRandomEffect();
            }
            mExternalScrolling = false;
            resetValue();
            mListener.onScrollFinish(getCurrentScreen(), mUserAction);
        }

        @Override
        void abortSmoothScroll() {
            // Only acts while a scroll is running, so the listener never receives a second
            // onScrollFinish for a scroll that has already ended.
            if (0 != mState) {
                mState = 0;
                resetValue();
                mListener.onScrollFinish(getCurrentScreen(), mUserAction);
            }
        }

        @Override
        public int checkScrollDelta(int delta) {
            int scroll = mScroll + delta;
            // The upper bound is exclusive. With limits 0..1000 and mScroll 990, a delta of 10
            // gives 1000, which counts as out of range and goes to onScrollAtEnd.
            if (scroll < mMinScroll || scroll >= mMaxScroll) {
                return onScrollAtEnd(delta);
            }
            return delta;
        }

        @Override
        int computeDstScreenScroll() {
            final int dstScreen = getDstScreen();
            // If the destination page is already the first visible one, the current scroll is
            // kept, so no snap to the page's top is forced.
            if (!mJumpedToScreen && getPageContainer(PageScroller.this).findFirstVisiblePageInfo().getPosition() == dstScreen) {
                return getScroll();
            }

            return PageScroller.super.computeDstScreenScroll();
        }

        @Override
        int computeScreenIndex(int scroll) {
            final int position = getPageContainer(PageScroller.this).mLayoutManager.getPositionByScroll(scroll);
            // A negative position means the layout manager could not map the scroll, so the
            // base-class calculation is used.
            if (position >= 0 && !mJumpedToScreen) {
                return position;
            }

            return PageScroller.super.computeScreenIndex(scroll);
        }

        @Override
        void computeScrollLimit() {
            // Vertical scrolling starts unbounded. Real edges come from setMinScroll/setMaxScroll
            // and from the layout manager in onComputeFlingOffset.
            mMinScroll = Integer.MIN_VALUE;
            mMaxScroll = Integer.MAX_VALUE;
        }

        @Override
        boolean flingToScreen(int screen) {
            boolean invoked = Math.abs(mFlingVelocity) >= mMinFlingVelocity && canFling();
            if (invoked) {
                initFlingScroller(sDecelerateInterpolator);
                mUserAction = true;
                // The fling is left unbounded here; onComputeFlingOffset clamps each frame to the
                // limits and to what the layout manager accepts.
                mFlingScroller.fling(0, mScroll, 0, -mFlingVelocity,
                        Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
                // Reports the fling's projected travel, its final Y minus the current scroll, to
                // the base class.
                onFling(mScroll, mFlingScroller.getFinalY() - mScroll, 32768);
                mListener.onFlingStart();
                return true;
            }
            // Too slow to fling, but a scroll is in progress: end it here, marked as a user
            // action, and report it as handled.
            if (0 != mState) {
                mState = 0;
                resetValue();
                mListener.onScrollFinish(getCurrentScreen(), true);
                return true;
            }
            return false;
        }

        @Override
        boolean isFlingFinished() {
            return mFlingScroller.isFinished();
        }

        @Override
        float onComputeFlingOffset(float defaultFactor) {
            boolean moreAvailable = mFlingScroller.computeScrollOffset();
            // Overshoot counts only while the Scroller still runs and the factor passed in exceeds
            // 1.
            mIsOvershooting = !isFlingFinished() && defaultFactor > 1.0f;
            if (moreAvailable && !isFinished()) {
                int stretchedScroll = mFlingScroller.getCurrY();
                final int newScroll;
                // Hitting a scroll limit always ends the fling
                boolean shouldForceScrollingDone = true;
                if (stretchedScroll < mMinScroll) {
                    newScroll = mMinScroll;
                } else if (stretchedScroll > mMaxScroll) {
                    newScroll = mMaxScroll;
                } else {
                    // The layout manager may shorten the move; any change means content ran out.
                    // Example: mScroll 500, Scroller at 540, delta -40; if -25 comes back, the
                    // scroll goes to 525 and the fling ends.
                    int delta = mScroll - stretchedScroll;
                    int checkedDelta = getPageContainer(PageScroller.this).mLayoutManager.computeScrollOffset(delta);
                    shouldForceScrollingDone = checkedDelta != delta;
                    newScroll = mScroll - checkedDelta;
                }
                // The destination screen is updated before scrolling, so the scroll and its
                // listeners see the page under the new offset.
                setDstScreen(computeScreenIndex(newScroll));
                scrollScreenGroup(newScroll, mUserAction);
                if (shouldForceScrollingDone) {
                    onFlingFinished();
                    defaultFactor = 1.0f;
                }
                return defaultFactor;
            } else {
                onFlingFinished();
            }
            return 1.0f;
        }

        @Override
        void setScreen(int screen) {
            // Only records the destination; nothing scrolls until a later scroll uses it.
            setDstScreen(screen);
        }

        @Override
        void smoothScrollBy(int distance, Interpolator interpolator, int duration, boolean userAction) {
            // State 1 is told apart so the listener hears that a running animation is being
            // replaced before startScroll overrides it.
            if (mState == 1) {
                mListener.onFlingIntercepted();
            }

            mUserAction = userAction;
            if (null == interpolator) {
                interpolator = sQuinticInterpolator;
            }
            initFlingScroller(interpolator);
            mFlingScroller.startScroll(0, mScroll, 0, distance, duration);
            onFling(mScroll, distance, duration);
            mListener.onFlingStart();
        }

        @Override
        void turnToScreen(int screen, boolean animation) {
            abortAnimation();

            setDstScreen(screen);
            // Already at offset 0 and targeting screen 0: only the current screen is updated, with
            // onScreenChanged fired only if it actually changed.
            if (getDstScreen() == 0 && mScroll == 0) {
                int lastScreen = mCurrentScreen;
                mCurrentScreen = 0;
                if (mCurrentScreen != lastScreen) {
                    mListener.onScreenChanged(mCurrentScreen, lastScreen);
                }
            } else {
                // The flag brackets the jump so that page-to-scroll mapping uses base-class
                // arithmetic during this call only.
                mJumpedToScreen = true;
                scrollScreenGroup(computeDstScreenScroll(), animation);
                mJumpedToScreen = false;
            }
        }
    };

    /**
     * Horizontal strategy: delegates to ScreenScroller. Smooth scrolling and abortSmoothScroll
     * fail a debug assertion, and setScreen does nothing.
     */
    private final ScrollOrientation HORIZONTAL_SCROLL = new ScrollOrientation() {
        @Override
        void abortSmoothScroll() {
            ValidateHelper.assertInDebug("not supported in horizontal mode", false);
        }

        @Override
        public int checkScrollDelta(int delta) {
            return PageScroller.super.checkDelta(delta);
        }

        @Override
        int computeDstScreenScroll() {
            return PageScroller.super.computeDstScreenScroll();
        }

        @Override
        int computeScreenIndex(int scroll) {
            return PageScroller.super.computeScreenIndex(scroll);
        }

        @Override
        void computeScrollLimit() {
            PageScroller.super.computeScrollRange();
        }

        @Override
        boolean flingToScreen(int screen) {
            return PageScroller.super.flingToScreen(screen);
        }

        @Override
        boolean isFlingFinished() {
            return PageScroller.super.isFlingFinished();
        }

        @Override
        float onComputeFlingOffset(float defaultFactor) {
            return PageScroller.super.onComputeFlingOffset(defaultFactor);
        }

        @Override
        void setScreen(int screen) {
            // not supported in horizontal mode
        }

        @Override
        void smoothScrollBy(int distance, Interpolator interpolator, int duration, boolean userAction) {
            ValidateHelper.assertInDebug("not supported in horizontal mode", false);
        }

        @Override
        void turnToScreen(int whichScreen, boolean animated) {
            // Jumping to a page here is the base-class setCurrentScreen, animated when requested.
            PageScroller.super.setCurrentScreen(whichScreen, animated);
        }
    };

    public PageScroller(Context context, ScreenScrollerListener listener) {
        this(context, listener, null);
    }

    public PageScroller(Context context, ScreenScrollerListener listener,
                        FastVelocityTracker tracker) {
        super(context, listener, tracker);
        // The listener must be a PageContainer or this cast throws.
        mPageContainer = (PageContainer) listener;
        mScrollOrientation = HORIZONTAL_SCROLL;
    }

    public void abortSmoothScroll() {
        mScrollOrientation.abortSmoothScroll();
    }

    @Override
    protected int checkDelta(int delta) {
        return mScrollOrientation.checkScrollDelta(delta);
    }

    @Override
    protected int computeDstScreenScroll() {
        return mScrollOrientation.computeDstScreenScroll();
    }

    @Override
    protected int computeScreenIndex(int scroll) {
        return mScrollOrientation.computeScreenIndex(scroll);
    }

    @Override
    protected void computeScrollRange() {
        mScrollOrientation.computeScrollLimit();
    }

    @Override
    protected boolean flingToScreen(int screen) {
        return mScrollOrientation.flingToScreen(screen);
    }

    public int getMaxScroll() {
        return mMaxScroll;
    }

    public int getMinScroll() {
        return mMinScroll;
    }

    public int getOldScroll() {
        return mOldScroll;
    }

    @Override
    protected boolean isFlingFinished() {
        return mScrollOrientation.isFlingFinished();
    }

    @Override
    protected float onComputeFlingOffset(float defaultFactor) {
        return mScrollOrientation.onComputeFlingOffset(defaultFactor);
    }

    public void scrollBy(int delta) {
        // Moves relative to the current scroll, always flagged as a user action.
        scrollScreenGroup(getScroll() + delta, true);
    }

    void setMaxScroll(final int maxScroll) {
        mMaxScroll = maxScroll;
    }

    void setMinScroll(final int minScroll) {
        mMinScroll = minScroll;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // Value 1 selects vertical; every other value selects horizontal.
        mScrollOrientation = orientation != 1 ? HORIZONTAL_SCROLL : VERTICAL_SCROLL;
    }

    public void setScreen(int page) {
        mScrollOrientation.setScreen(page);
    }

    public void smoothScrollBy(int delta, boolean userAction) {
        // Default 500 duration with a null interpolator, which the vertical strategy replaces with
        // the quintic curve.
        mScrollOrientation.smoothScrollBy(delta, null, 500, userAction);
    }

    public void smoothScrollBy(int delta, Interpolator interpolator, int duration, boolean userAction) {
        mScrollOrientation.smoothScrollBy(delta, interpolator, duration, userAction);
    }

    public void turnToScreen(int screen, boolean animated) {
        mScrollOrientation.turnToScreen(screen, animated);
    }

    /**
     * Static accessor so the anonymous strategy classes can reach the container.
     */
    static PageContainer getPageContainer(PageScroller scroller) {
        return scroller.mPageContainer;
    }

    /**
     * Strategy contract: each hook maps to one overridden ScreenScroller method or one public
     * entry point of PageScroller.
     */
    private abstract class ScrollOrientation {
        abstract void abortSmoothScroll();

        abstract int checkScrollDelta(int delta);

        abstract int computeDstScreenScroll();

        abstract int computeScreenIndex(int scroll);

        abstract void computeScrollLimit();

        abstract boolean flingToScreen(int screen);

        abstract boolean isFlingFinished();

        abstract float onComputeFlingOffset(float defaultFactor);

        abstract void setScreen(int page);

        abstract void smoothScrollBy(int delta, Interpolator interpolator, int duration, boolean
                userAction);

        abstract void turnToScreen(int whichScreen, boolean animated);
    }
}
