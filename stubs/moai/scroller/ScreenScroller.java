// Stand-in for the moai framework's scroller ScreenScroller (the maker's, not served): written from the project's callers.
package moai.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import moai.scroller.effector.subscreen.SubScreenEffector;

/**
 * Moves a row (or column) of equal screens: a drag scrolls with the finger, lifting it flings to
 * a screen (the next or previous one when fast enough, else the nearest, {@link #setPadding}
 * deciding how far is far enough), and {@link #setCurrentScreen}/{@link #flingToScreen} jump or
 * animate. The scroll position is in pixels (screen index times screen size); the listener hears
 * every change and redraws; {@link #onDraw} paints through the effector.
 * State: 0 idle, 1 animating, 2 dragging.
 */
public class ScreenScroller {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    protected final Context mContext;
    protected final ScreenScrollerListener mListener;
    protected SubScreenEffector mEffector;
    protected FastVelocityTracker mVelocityTracker;

    protected int mOrientation = HORIZONTAL;
    protected int mState;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mScreenSize;
    protected int mScreenCount;
    protected int mCurrentScreen;
    protected int mDstScreen;
    protected int mScroll;
    protected int mOldScroll;
    protected int mMinScroll;
    protected int mMaxScroll;
    protected int mFlingVelocity;
    protected int mMinFlingVelocity;
    protected int mMaxFlingVelocity;
    protected int mTouchSlop;
    protected int mTouchDownP;
    protected int mLastTouchP;
    protected int mScrollingDuration = 500;
    protected float mPadding = 0.5f;
    protected boolean mExternalScrolling;
    protected boolean mIsOvershooting;
    protected Interpolator mInterpolator = new DecelerateInterpolator(1.5f);

    private long mAnimStartTime;
    private int mAnimStart;
    private int mAnimDelta;
    private int mAnimDuration;

    public ScreenScroller(Context context, ScreenScrollerListener listener) {
        this(context, listener, null);
    }

    public ScreenScroller(Context context, ScreenScrollerListener listener, FastVelocityTracker tracker) {
        mContext = context;
        mListener = listener;
        mVelocityTracker = tracker != null ? tracker : new FastVelocityTracker();
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public ScreenScrollerListener getListener() {
        return mListener;
    }

    public void setEffector(SubScreenEffector effector) {
        mEffector = effector;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        abortAnimation();
        mOrientation = orientation;
        mScreenSize = orientation == HORIZONTAL ? mScreenWidth : mScreenHeight;
        computeScrollRange();
        mScroll = computeDstScreenScroll();
    }

    public void setScreenSize(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;
        mScreenSize = mOrientation == HORIZONTAL ? width : height;
        computeScrollRange();
        if (mState == 0) {
            mScroll = computeDstScreenScroll();
        }
    }

    public int getScreenSize() {
        return mScreenSize;
    }

    public int getScreenCount() {
        return mScreenCount;
    }

    public void setScreenCount(int count) {
        mScreenCount = Math.max(0, count);
        computeScrollRange();
        if (mDstScreen >= mScreenCount) {
            setDstScreen(mScreenCount - 1);
        }
    }

    /** The length of an animated move to a screen, in ms. */
    public void setDuration(int duration) {
        mScrollingDuration = duration;
    }

    /** The part of a screen a slow drag must cover to move on to the next screen (0..1). */
    public void setPadding(float padding) {
        mPadding = Math.max(0f, Math.min(1f, padding));
    }

    public void setInterpolator(Interpolator interpolator) {
        if (interpolator != null) {
            mInterpolator = interpolator;
        }
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public int getDstScreen() {
        return mDstScreen;
    }

    protected void setDstScreen(int screen) {
        mDstScreen = Math.max(0, Math.min(screen, Math.max(0, mScreenCount - 1)));
    }

    public int getScroll() {
        return mScroll;
    }

    public boolean isFinished() {
        return mState == 0;
    }

    public boolean isScrolling() {
        return mState != 0;
    }

    /** Jumps (or, animated, moves) to the screen. */
    public void setCurrentScreen(int screen, boolean animated) {
        abortAnimation();
        setDstScreen(screen);
        if (animated && mScreenSize > 0) {
            flingToScreen(mDstScreen, mScrollingDuration);
        } else {
            scrollScreenGroup(computeDstScreenScroll(), false);
            int last = mCurrentScreen;
            mCurrentScreen = mDstScreen;
            if (last != mCurrentScreen) {
                mListener.onScreenChanged(mCurrentScreen, last);
            }
        }
    }

    protected void computeScrollRange() {
        mMinScroll = 0;
        mMaxScroll = Math.max(0, (mScreenCount - 1) * mScreenSize);
    }

    protected int computeDstScreenScroll() {
        return mDstScreen * mScreenSize;
    }

    protected int computeScreenIndex(int scroll) {
        if (mScreenSize <= 0) {
            return mCurrentScreen;
        }
        int index = Math.round(scroll / (float) mScreenSize);
        return Math.max(0, Math.min(index, Math.max(0, mScreenCount - 1)));
    }

    /** The part of a drag step that stays within the screens; at an end the listener is told. */
    protected int checkDelta(int delta) {
        int scroll = mScroll + delta;
        if (scroll < mMinScroll || scroll > mMaxScroll) {
            return onScrollAtEnd(delta);
        }
        return delta;
    }

    protected int onScrollAtEnd(int delta) {
        mListener.onScrollAtEnd();
        int scroll = Math.max(mMinScroll, Math.min(mMaxScroll, mScroll + delta));
        return scroll - mScroll;
    }

    protected boolean isOldScrollAtStartAndEnd() {
        return mOldScroll <= mMinScroll || mOldScroll >= mMaxScroll;
    }

    protected void resetValue() {
        mFlingVelocity = 0;
        mIsOvershooting = false;
    }

    /** Moves the position by a drag step (already checked). */
    protected void onScroll(int delta) {
        scrollScreenGroup(mScroll + delta, true);
    }

    /** Sets the position; the screen under it becomes current; the listener hears and redraws. */
    protected void scrollScreenGroup(int newScroll, boolean isAnimation) {
        int old = mScroll;
        mOldScroll = old;
        mScroll = newScroll;
        int screen = computeScreenIndex(newScroll);
        if (screen != mCurrentScreen) {
            int last = mCurrentScreen;
            mCurrentScreen = screen;
            mListener.onScreenChanged(screen, last);
        }
        if (old != newScroll) {
            mListener.onScrollChanged(newScroll, old, isAnimation);
        }
        mListener.invalidate();
    }

    /** Handles a touch; true when it was used. */
    public boolean onTouchEvent(MotionEvent ev, int action) {
        int p = (int) (mOrientation == HORIZONTAL ? ev.getX() : ev.getY());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mTouchDownP = p;
                mLastTouchP = p;
                if (mState == 1) {
                    mListener.onFlingIntercepted();
                    mState = 2;
                    mExternalScrolling = false;
                } else {
                    mState = 0;
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                mVelocityTracker.addMovement(ev);
                if (mState != 2 && Math.abs(p - mTouchDownP) > mTouchSlop) {
                    mState = 2;
                    mLastTouchP = p;
                    mListener.onScrollStart();
                }
                if (mState == 2) {
                    int delta = mLastTouchP - p;
                    if (delta != 0) {
                        onScroll(checkDelta(delta));
                    }
                    mLastTouchP = p;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mVelocityTracker.addMovement(ev);
                if (mState != 2) {
                    mVelocityTracker.clear();
                    return false;
                }
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                mFlingVelocity = (int) (mOrientation == HORIZONTAL
                        ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity());
                mVelocityTracker.clear();
                int screen;
                if (mScreenSize <= 0) {
                    screen = mCurrentScreen;
                } else {
                    int base = (int) Math.floor(mScroll / (double) mScreenSize);
                    float part = (mScroll - base * mScreenSize) / (float) mScreenSize;
                    if (mFlingVelocity > mMinFlingVelocity) {
                        screen = base;
                    } else if (mFlingVelocity < -mMinFlingVelocity) {
                        screen = base + 1;
                    } else {
                        screen = part >= mPadding ? base + 1 : base;
                    }
                }
                if (!flingToScreen(screen)) {
                    mState = 0;
                    resetValue();
                    mListener.onScrollFinish(getCurrentScreen(), true);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Animates to the screen; false when there was nothing to do. */
    protected boolean flingToScreen(int screen) {
        return flingToScreen(screen, mScrollingDuration);
    }

    protected boolean flingToScreen(int screen, int duration) {
        setDstScreen(screen);
        int dst = computeDstScreenScroll();
        int delta = dst - mScroll;
        if (delta == 0) {
            mState = 0;
            int last = mCurrentScreen;
            mCurrentScreen = mDstScreen;
            if (last != mCurrentScreen) {
                mListener.onScreenChanged(mCurrentScreen, last);
            }
            resetValue();
            mListener.onScrollFinish(getCurrentScreen(), true);
            return true;
        }
        int d = duration;
        if (mScreenSize > 0) {
            // shorter moves take proportionally less time
            d = Math.max(60, (int) (duration * Math.min(1f, Math.abs(delta) / (float) mScreenSize)));
        }
        onFling(mScroll, delta, d);
        mListener.onFlingStart();
        return true;
    }

    /** Starts an animation of the position from start by delta over duration ms. */
    protected void onFling(int start, int delta, int duration) {
        mState = 1;
        mAnimStart = start;
        mAnimDelta = delta;
        mAnimDuration = Math.max(1, duration);
        mAnimStartTime = SystemClock.uptimeMillis();
        mListener.invalidate();
    }

    protected boolean isFlingFinished() {
        return SystemClock.uptimeMillis() - mAnimStartTime >= mAnimDuration;
    }

    /** Advances the animation; answers the factor the next frame uses. */
    protected float onComputeFlingOffset(float defaultFactor) {
        float t = Math.min(1f, (SystemClock.uptimeMillis() - mAnimStartTime) / (float) mAnimDuration);
        int scroll = mAnimStart + Math.round(mAnimDelta * mInterpolator.getInterpolation(t));
        scrollScreenGroup(scroll, true);
        if (t >= 1f) {
            mState = 0;
            mExternalScrolling = false;
            int last = mCurrentScreen;
            mCurrentScreen = computeScreenIndex(mScroll);
            if (last != mCurrentScreen) {
                mListener.onScreenChanged(mCurrentScreen, last);
            }
            resetValue();
            if (mEffector != null) {
                mEffector.updateRandomEffect();
            }
            mListener.onScrollFinish(getCurrentScreen(), true);
            return 1.0f;
        }
        return defaultFactor;
    }

    /** Called from the view's computeScroll: advances a running animation. */
    public void computeScrollOffset() {
        if (mState == 1) {
            onComputeFlingOffset(1.0f);
            if (mState == 1) {
                mListener.invalidate();
            }
        }
    }

    /** Advances a running animation to this frame's position (as computeScrollOffset), e.g. before drawing. */
    public void invalidateScroll() {
        computeScrollOffset();
    }

    /**
     * Goes to the screen: animated over duration ms (a negative duration: the default one), or at
     * once; a jump ends with onScrollFinish(screen, userAction), as a finished scroll does.
     */
    public void gotoScreen(int screen, int duration, boolean animated, boolean userAction) {
        abortAnimation();
        setDstScreen(screen);
        if (animated && mScreenSize > 0) {
            flingToScreen(mDstScreen, duration < 0 ? mScrollingDuration : duration);
            return;
        }
        scrollScreenGroup(computeDstScreenScroll(), false);
        int last = mCurrentScreen;
        mCurrentScreen = mDstScreen;
        if (last != mCurrentScreen) {
            mListener.onScreenChanged(mCurrentScreen, last);
        }
        resetValue();
        mListener.onScrollFinish(mCurrentScreen, userAction);
    }

    /** Stops a running animation where it is headed. */
    public void abortAnimation() {
        if (mState == 1) {
            mState = 0;
            scrollScreenGroup(mAnimStart + mAnimDelta, false);
            resetValue();
        }
    }

    /** Paints the screens for the current position. */
    public void onDraw(Canvas canvas) {
        if (mEffector != null) {
            mEffector.onDraw(canvas);
        }
    }
}
