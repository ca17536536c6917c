/*
 * Turns drag gestures and programmatic scroll requests into animated positions that a
 * ReaderLayoutScrollListener applies to a reader layout. The touch handlers damp the finger's
 * travel, clamp it into an optional range and retarget a 450 ms Scroller animation. The host must
 * then call computeScroll on each frame; it pushes the current position to the listener and, once
 * the animation ends with no finger down, reports onScrollEnd. mScrollState (0 idle, 1 scrolling)
 * and mIsTouching are shared by the handlers, computeScroll and isFlying. Edge crossings are
 * reported as DIR_* values, through onTouchMoveAtEdge during a drag and onOverEdgeTouchUp on
 * release or fling.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ReaderLayoutScroller
  extends Scroller
{
  /**
   * Values of mScrollState; the methods compare against the literals 0 and 1 rather than these
   * names.
   */
  private static final int FINISHED = 0;
  private static final int ON_SCROLL = 1;
  /**
   * Direction codes passed to the listener; DIR_CENTER means the position lies inside the given
   * bounds.
   */
  public static final int DIR_LEFT = 0;
  public static final int DIR_TOP = 1;
  public static final int DIR_RIGHT = 2;
  public static final int DIR_BOTTOM = 3;
  public static final int DIR_CENTER = -1;
  /**
   * When true, checkPosition clamps drag targets into mRange, which holds [min, max].
   */
  private boolean mLimitScrollRange;
  private int[] mRange = new int[2];
  
  private ReaderLayoutScrollListener mListener;
  
  private boolean mIsTouching;
  
  /**
   * 0 while idle, 1 from the first drag move or smooth scroll until computeScroll sees the
   * animation finish with no finger down.
   */
  private int mScrollState;
  
  private int mStartScrollX;
  
  private int mStartScrollY;
  
  /**
   * Last direction reported for the current drag, so onTouchMoveAtEdge fires only when it changes.
   */
  private int mOverEdgeDirection;
  
  /**
   * While paused, pointer travel accumulates in mPausedDx/mPausedDy with the opposite sign to the
   * drag distance, so the damped target stays put; mLastRawX/mLastRawY hold the previous raw
   * coordinate for that delta.
   */
  private boolean mIsMovePaused = false;
  private int mPausedDx = 0;
  private int mPausedDy = 0;
  private float mLastRawX = 0.0F;
  private float mLastRawY = 0.0F;
  
  public ReaderLayoutScroller(Context context) {
    super(context);
  }
  
  public ReaderLayoutScroller(Context context, Interpolator interpolator) {
    super(context, interpolator);
  }
  
  public ReaderLayoutScroller(Context context, Interpolator interpolator, boolean flywheel) {
    super(context, interpolator, flywheel);
  }
  
  public void setReaderLayoutScrollListener(ReaderLayoutScrollListener listener) {
    this.mListener = listener;
  }
  
  /**
   * Clamps into [mRange[0], mRange[1]] only when limiting is on; with range 0..100, -20 becomes 0,
   * 150 becomes 100 and 40 passes through.
   */
  private int checkPosition(int position) {
    if (this.mLimitScrollRange) {
      if (position < this.mRange[0]) {
        position = Math.max(this.mRange[0], Math.min(this.mRange[1], position));
      } else if (position > this.mRange[1]) {
        position = Math.max(this.mRange[0], Math.min(this.mRange[1], position));
      }
    }
    return position;
  }
  
  /**
   * Starts from the previous animation's final position rather than the current one, so rapid move
   * events keep retargeting one continuous animation. The state is set and a redraw requested even
   * for a zero delta. A listener must be set before any scroll call.
   */
  private void smoothScrollBy(int dx, int dy) {
    if ((dx != 0) || (dy != 0)) {
      startScroll(getFinalX(), getFinalY(), dx, dy, 450);
    }
    this.mScrollState = 1;
    this.mListener.invalidate();
  }
  
  /**
   * Converts an absolute target into a delta from the final position, e.g. final x 30 and target
   * 50 animates by 20.
   */
  private void smoothScrollTo(int x, int y) {
    smoothScrollBy(x - getFinalX(), y - getFinalY());
  }
  
  /**
   * Announces onScrollStart only when idle and both coordinates differ from the final position; a
   * non-smooth request skips the Scroller and has the listener jump directly.
   */
  public void scrollTo(int x, int y, boolean smooth) {
    if ((this.mScrollState == 0) && (x != getFinalX()) && (y != getFinalY())) {
      this.mListener.onScrollStart();
    }
    if (!smooth) {
      this.mListener.scrollTo(x, y, this.mIsTouching);
    } else {
      smoothScrollTo(x, y);
    }
  }
  
  /**
   * Relative form of scrollTo; the immediate case goes through the listener's scrollBy.
   */
  public void scrollBy(int dx, int dy, boolean smooth) {
    if ((this.mScrollState == 0) && (dx != 0) && (dy != 0)) {
      this.mListener.onScrollStart();
    }
    if (!smooth) {
      this.mListener.scrollBy(dx, dy);
    } else {
      smoothScrollBy(dx, dy);
    }
  }
  
  /**
   * True while a scroll is in progress and no finger is down, i.e. during the animation that
   * follows a release.
   */
  public boolean isFlying() {
    return (this.mScrollState != 0) && (!this.mIsTouching);
  }
  
  /**
   * While the animation runs, each call applies the current position and invalidates so another
   * frame follows. After it finishes, onScrollEnd is reported once, but only after release; during
   * a drag the state stays 1, so the next move does not restart the gesture.
   */
  public void computeScroll() {
    if (computeScrollOffset()) {
      this.mListener.scrollTo(getCurrX(), getCurrY(), this.mIsTouching);
      this.mListener.invalidate();
    } else if ((this.mScrollState != 0) && (!this.mIsTouching)) {
      this.mListener.onScrollEnd(getCurrX(), getCurrY());
      this.mScrollState = 0;
    }
  }
  
  /**
   * Skips work when the same range is already active. Equal bounds turn limiting off without
   * storing them, e.g. setRange(5, 5) leaves drags unclamped; max below min throws
   * IllegalArgumentException.
   */
  public void setRange(int min, int max) {
    if ((!this.mLimitScrollRange) || (min != this.mRange[0]) || (max != this.mRange[1])) {
      if (max < min) {
        throw new IllegalArgumentException();
      }
      if (max == min) {
        this.mLimitScrollRange = false;
      } else {
        this.mLimitScrollRange = true;
        this.mRange[0] = min;
        this.mRange[1] = max;
      }
    }
  }
  
  public void setLimitScroll(boolean limitScrollRange) {
    this.mLimitScrollRange = limitScrollRange;
  }
  
  /**
   * Action 2 is MotionEvent.ACTION_MOVE; 1, 3 and 6 are ACTION_UP, ACTION_CANCEL and
   * ACTION_POINTER_UP. Returns true only for moves.
   */
  public boolean handleScrollHorizontal(int minX, int maxX, MotionEvent downEvent, MotionEvent moveEvent) {
    int action = moveEvent.getAction() & 0xFF;
    switch (action) {
    case 2: 
      // Positive when the finger is left of where it went down.
      int distance = (int)(downEvent.getRawX() - moveEvent.getRawX());
      // The first move of a gesture reports DIR_LEFT for a leftward or zero drag and DIR_RIGHT
      // otherwise, and snapshots the start position and edge state.
      if (this.mScrollState == 0) {
        this.mListener.onTouchBeginMove(distance >= 0 ? 0 : 2);
        this.mStartScrollX = getCurrX();
        this.mOverEdgeDirection = getHorizontalDirection(minX, maxX, this.mStartScrollX);
        this.mListener.onScrollStart();
        this.mScrollState = 1;
        this.mPausedDx = 0;
        this.mIsMovePaused = false;
        this.mLastRawX = moveEvent.getRawX();
      }
      this.mIsTouching = true;
      if (this.mIsMovePaused) {
        this.mPausedDx = ((int)(this.mPausedDx + (moveEvent.getRawX() - this.mLastRawX)));
      }
      // the drag distance is damped before being applied
      int position = checkPosition(this.mStartScrollX + (distance + this.mPausedDx) / 3);
      smoothScrollTo(position, 0);
      int direction = getHorizontalDirection(minX, maxX, position);
      if (this.mOverEdgeDirection != direction) {
        this.mListener.onTouchMoveAtEdge(this.mOverEdgeDirection, direction);
        this.mOverEdgeDirection = direction;
      }
      this.mLastRawX = moveEvent.getRawX();
      return true;
    case 1: 
    case 3: 
    case 6: 
      // Reported once per gesture, based on where the animation is heading: below minX gives
      // DIR_LEFT, above maxX DIR_RIGHT, otherwise DIR_CENTER. Clearing mIsTouching lets
      // computeScroll end the scroll.
      if (this.mIsTouching) {
        if (getFinalX() < minX) {
          this.mListener.onOverEdgeTouchUp(0);
        } else if (getFinalX() > maxX) {
          this.mListener.onOverEdgeTouchUp(2);
        } else {
          this.mListener.onOverEdgeTouchUp(-1);
        }
        this.mIsTouching = false;
      }
      break;
    }
    this.mLastRawX = moveEvent.getRawX();
    return false;
  }
  
  /**
   * Ends the touch and reports forwardDirection for positive velocity, backwardDirection for zero
   * or negative.
   */
  public void handleHorizontalFling(int forwardDirection, int backwardDirection, float velocityX) {
    this.mIsTouching = false;
    if (velocityX > 0.0F) {
      this.mListener.onOverEdgeTouchUp(forwardDirection);
    } else {
      this.mListener.onOverEdgeTouchUp(backwardDirection);
    }
  }
  
  public boolean handleScrollVertical(int minY, int maxY, MotionEvent downEvent, MotionEvent moveEvent) {
    int action = moveEvent.getAction() & 0xFF;
    switch (action) {
    case 2: 
      int distance = (int)(downEvent.getRawY() - moveEvent.getRawY());
      if (this.mScrollState == 0) {
        this.mListener.onTouchBeginMove(distance >= 0 ? 1 : 3);
        this.mStartScrollY = getCurrY();
        this.mOverEdgeDirection = getVerticalDirection(minY, maxY, this.mStartScrollY);
        this.mListener.onScrollStart();
        this.mScrollState = 1;
        this.mPausedDy = 0;
        this.mIsMovePaused = false;
        this.mLastRawY = moveEvent.getRawY();
      }
      this.mIsTouching = true;
      if (this.mIsMovePaused) {
        this.mPausedDy = ((int)(this.mPausedDy + (moveEvent.getRawY() - this.mLastRawY)));
      }
      // Vertical damping divides by 1.75: start 0 and a 70 px upward drag give 40.
      int position = checkPosition((int)(this.mStartScrollY + (distance + this.mPausedDy) / 1.75D));
      smoothScrollTo(0, position);
      int direction = getVerticalDirection(minY, maxY, position);
      if (this.mOverEdgeDirection != direction) {
        this.mListener.onTouchMoveAtEdge(this.mOverEdgeDirection, direction);
        this.mOverEdgeDirection = direction;
      }
      this.mLastRawY = moveEvent.getRawY();
      return true;
    case 1: 
    case 3: 
    case 6: 
      if (this.mIsTouching) {
        if (getFinalY() < minY) {
          this.mListener.onOverEdgeTouchUp(1);
        } else if (getFinalY() > maxY) {
          this.mListener.onOverEdgeTouchUp(3);
        } else {
          this.mListener.onOverEdgeTouchUp(-1);
        }
        this.mIsTouching = false;
      }
      break;
    }
    this.mLastRawY = moveEvent.getRawY();
    return false;
  }
  
  /**
   * Positive velocityY reports DIR_TOP, any other value DIR_BOTTOM.
   */
  public void handleVerticalFling(int minY, int maxY, float velocityX, float velocityY) {
    this.mIsTouching = false;
    getVerticalDirection(minY, maxY, this.mStartScrollY);
    if (velocityY > 0.0F) {
      this.mListener.onOverEdgeTouchUp(1);
    } else {
      this.mListener.onOverEdgeTouchUp(3);
    }
  }
  
  /**
   * Returns DIR_CENTER when min <= position <= max; with 0..100, -5 gives DIR_LEFT and 101 gives
   * DIR_RIGHT.
   */
  private int getHorizontalDirection(int min, int max, int position) {
    int direction = -1;
    if ((min > position) || (position > max)) {
      if (position < min) {
        direction = 0;
      } else if (position > max) {
        direction = 2;
      }
    }
    return direction;
  }
  
  private int getVerticalDirection(int min, int max, int position) {
    int direction = -1;
    if ((min > position) || (position > max)) {
      if (position < min) {
        direction = 1;
      } else if (position > max) {
        direction = 3;
      }
    }
    return direction;
  }
  
  public void resumeMove() {
    this.mIsMovePaused = false;
  }
  
  /**
   * Freezes the drag target until resumeMove; movement during the pause is absorbed, not applied
   * later.
   */
  public void pauseMove() {
    this.mIsMovePaused = true;
  }
  
  /**
   * Callbacks through which the scroller moves and redraws the host and reports gesture and edge
   * events; direction arguments are DIR_* values.
   */
  public static abstract interface ReaderLayoutScrollListener {
    public abstract void onScrollEnd(int x, int y);
    
    public abstract void onScrollStart();
    
    public abstract void scrollTo(int x, int y, boolean isTouching);
    
    public abstract void scrollBy(int dx, int dy);
    
    public abstract void invalidate();
    
    public abstract void onOverEdgeTouchUp(int direction);
    
    public abstract void onTouchMoveAtEdge(int oldDirection, int newDirection);
    
    public abstract void onTouchBeginMove(int direction);
  }
}
