/*
 * Adapts Android's GestureDetector to the reader. onLogicTouchEvent feeds each event to the
 * platform detector, whose callbacks sort the gesture into tap, long press, fling or a one- or
 * two-finger scroll and forward it to a pluggable ReaderGesture. mHandled collects whether any
 * hook consumed the current gesture, and interceptTouch reports it so a parent can take over the
 * stream. An ACTION_DOWN resets all per-gesture state. The scroll direction is locked once per
 * gesture, after movement passes the touch slop.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.tencent.calvaza.reader.container.touch.TouchInterface;

public class ReaderGestureDetector implements GestureDetector.OnGestureListener, TouchInterface {

    /**
     * Scroll lock modes; NONE holds until movement passes the slop, and a mode once set lasts
     * until the next ACTION_DOWN.
     */
    private final static int HANDLE_SCROLL_NONE = 0;
    private final static int HANDLE_VERTICAL_SCROLL = 1;
    private final static int HANDLE_HORIZONTAL_SCROLL = 2;
    private final static int HANDLE_HORIZONTAL_SCROLL_TWO_POINTER = 3;
    private final static int HANDLE_VERTICAL_SCROLL_TWO_POINTER = 4;
    private final int mTouchSlop;
    /**
     * Sticky within a gesture: most hooks OR their result into it, so one true keeps it true until
     * it is cleared.
     */
    protected boolean mHandled = false;
    /**
     * Set by cancel(); while true, events skip the platform detector and report unhandled until
     * the next ACTION_DOWN.
     */
    private boolean mCancel = false;
    /**
     * Starts as CANCEL so that the very first ACTION_DOWN counts as the start of a fresh gesture
     * in interceptTouch.
     */
    private int mLastAction = MotionEvent.ACTION_CANCEL;
    private GestureDetector mGestureDetector;
    private ReaderGesture mReaderGesture;
    private int mHandleScroll = HANDLE_SCROLL_NONE;
    private final boolean mDetectDoubleTap;
    /**
     * Once a tap has been consumed, onScroll no longer picks a scroll direction for this gesture.
     */
    private boolean mClickHandled = false;
    /**
     * Copy of the first scroll event that had two pointers; it is the baseline for the second
     * finger's movement.
     */
    private MotionEvent mScrollSecondPoint;

    public ReaderGestureDetector(Context context, String key) {
        this(context, key, false);
    }

    public ReaderGestureDetector(Context context, String key,
                                 boolean detectDoubleTap) {
        mGestureDetector = new GestureDetector(context, this);
        mDetectDoubleTap = detectDoubleTap;
        // With double-tap detection on, single taps reach handleSingleTap only after the detector
        // confirms that no second tap followed.
        if (mDetectDoubleTap) {
            mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    handleSingleTap(e);
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return mReaderGesture.onDoubleTap(e);
                }
            });
        }
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public ReaderGesture getReaderGesture() {
        return mReaderGesture;
    }

    public void setReaderGesture(ReaderGesture readerGesture) {
        mReaderGesture = readerGesture;
    }

    private void handleSingleTap(MotionEvent e) {
        // Taps are ignored once a scroll direction has been locked.
        if (mReaderGesture != null && mHandleScroll == HANDLE_SCROLL_NONE) {
            mHandled = mReaderGesture.onClick(e) || mHandled;
            if (mHandled) {
                mClickHandled = true;
            }
        }
    }

    private void reset() {
        mHandled = false;
        mHandleScroll = HANDLE_SCROLL_NONE;
        mClickHandled = false;
        mScrollSecondPoint = null;
    }

    /**
     * Sends a synthetic ACTION_CANCEL through the normal path, so the detector drops its state and
     * ReaderGesture gets onTouchEnd. mCancel is set only afterwards; set earlier, the synthetic
     * event itself would skip the detector.
     */
    public void cancel() {
        if (!mCancel) {
            MotionEvent event =
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            onLogicTouchEvent(event);
            event.recycle();
            mCancel = true;
        }
    }

    /**
     * A DOWN that follows an UP or CANCEL starts a new gesture: it clears mHandled and never
     * intercepts. For later events, for example a MOVE after scrollLeft returned true, the sticky
     * flag decides.
     */
    public boolean interceptTouch(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (mLastAction == MotionEvent.ACTION_CANCEL || mLastAction == MotionEvent.ACTION_UP)) {
            mHandled = false;
            return false;
        }
        return mHandled;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mReaderGesture != null && e1 != null) {
            mHandled = mReaderGesture.onFling(e1, e2, velocityX, velocityY);
        }
        return false;
    }

    @Override
    public boolean onLogicTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // compare correctly.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        mLastAction = action;
        // Per-gesture state must be cleared before the detector sees the down event.
        if (action == MotionEvent.ACTION_DOWN) {
            mCancel = false;
            reset();
        }
        if (mReaderGesture != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                mReaderGesture.onTouchStart(ev);
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                mReaderGesture.onTouchStartWithTwoPointers(ev);
            }
        }
        // After cancel() the detector is not fed at all and the event reports unhandled.
        boolean handled = !mCancel
                && (mGestureDetector.onTouchEvent(ev) || mHandled);
        if (mReaderGesture != null) {
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL) {
                mReaderGesture.onTouchEnd(ev);
            } else if (action == MotionEvent.ACTION_POINTER_UP) {
                mReaderGesture.onTouchEndWithTwoPointers(ev);
            }
        }
        // Cleared after onTouchEnd, so a cancelled gesture never leaves interception on.
        if (action == MotionEvent.ACTION_CANCEL) {
            mHandled = false;
        }
        return handled;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mReaderGesture != null) {
            mHandled = mReaderGesture.onLongClick(e) || mHandled;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        // The guard reports the event as handled without touching any state.
        if (e1 == null || e2 == null) {
            return true;
        }
        if (e2.getPointerCount() == 2 && mScrollSecondPoint == null) {
            // Taken once per gesture, so the second finger's movement is measured from where it
            // first joined the scroll.
            mScrollSecondPoint = MotionEvent.obtain(e2);
        }
        // The first finger is measured in raw screen coordinates from the down event; the second
        // finger uses view coordinates from the snapshot.
        final float diffX = e2.getRawX() - e1.getRawX();
        final float diffY = e2.getRawY() - e1.getRawY();
        final float absDiffX = Math.abs(diffX);
        final float absDiffY = Math.abs(diffY);
        float diffX2 = 0;
        float diffY2 = 0;
        float absDiffX2 = 0;
        float absDiffY2 = 0;
        if (e2.getPointerCount() == 2) {
            // mScrollSecondPoint is non-null here, because the check above stores it whenever two
            // pointers are present.
            diffX2 = e2.getX(1) - mScrollSecondPoint.getX(1);
            diffY2 = e2.getY(1) - mScrollSecondPoint.getY(1);
            absDiffX2 = Math.abs(diffX2);
            absDiffY2 = Math.abs(diffY2);
        }
        if (mHandleScroll == HANDLE_SCROLL_NONE && !mClickHandled) {
            if (e2.getPointerCount() == 1) {
                if (absDiffX > mTouchSlop || absDiffY > mTouchSlop) {
                    // Horizontal when X movement is at least Y movement: dx 20 and dy 15 give
                    // 0.75, so horizontal; dx 10 and dy 30 give 3, so vertical. With dx 0 the
                    // ratio is infinite, so the scroll is vertical.
                    if (absDiffY / absDiffX <= 1) {
                        mHandleScroll = HANDLE_HORIZONTAL_SCROLL;
                    } else {
                        mHandleScroll = HANDLE_VERTICAL_SCROLL;
                    }
                }
            } else if (e2.getPointerCount() == 2) {
                // Both fingers must pass the slop on the same axis, and horizontal is tested
                // first; otherwise the mode stays NONE and the next event tries again.
                if (absDiffX > mTouchSlop && absDiffX2 > mTouchSlop) {
                    mHandleScroll = HANDLE_HORIZONTAL_SCROLL_TWO_POINTER;
                } else if (absDiffY > mTouchSlop && absDiffY2 > mTouchSlop) {
                    mHandleScroll = HANDLE_VERTICAL_SCROLL_TWO_POINTER;
                }
            }
        }
        if (mReaderGesture != null) {
            if (mHandleScroll == HANDLE_VERTICAL_SCROLL) {
                // The direction comes from total displacement since the down event on every call.
                // A drag that moves back past its start switches from scrollDown to scrollUp, and
                // zero counts as up.
                if (diffY > 0) {
                    mHandled = mReaderGesture.scrollDown(e1, e2) || mHandled;
                } else {
                    mHandled = mReaderGesture.scrollUp(e1, e2) || mHandled;
                }
            } else if (mHandleScroll == HANDLE_HORIZONTAL_SCROLL) {
                if (diffX > 0) {
                    mHandled = mReaderGesture.scrollRight(e1, e2) || mHandled;
                } else {
                    mHandled = mReaderGesture.scrollLeft(e1, e2) || mHandled;
                }
            } else if (mHandleScroll == HANDLE_HORIZONTAL_SCROLL_TWO_POINTER) {
                // If the two fingers move in opposite directions, no two-pointer hook is called.
                if (diffX > 0 && diffX2 > 0) {
                    mHandled = mReaderGesture.scrollRightWithTwoPointers(e1, e2) || mHandled;
                } else if (diffX < 0 && diffX2 < 0) {
                    mHandled = mReaderGesture.scrollLeftWithTwoPointers(e1, e2) || mHandled;
                }
            } else if (mHandleScroll == HANDLE_VERTICAL_SCROLL_TWO_POINTER) {
                if (diffY > 0 && diffY2 > 0) {
                    mHandled = mReaderGesture.scrollDownWithTwoPointers(e1, e2) || mHandled;
                } else if (diffY < 0 && diffY2 < 0) {
                    mHandled = mReaderGesture.scrollUpWithTwoPointers(e1, e2) || mHandled;
                }
            }
        }
        return mHandled;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // With double-tap detection on, the up is marked handled at once and the click waits for
        // onSingleTapConfirmed.
        if (mDetectDoubleTap) {
            mHandled = true;
        } else {
            handleSingleTap(e);
        }
        return true;
    }

    public void resetTouch() {
        // cancel() does nothing if the gesture was already cancelled, so mHandled is cleared here
        // as well.
        cancel();
        mHandled = false;
    }

    /**
     * Base callback set in which every hook returns false; subclasses override only what they
     * need. A true from a click, scroll, long-press or fling hook marks the gesture handled, while
     * the touch start and end hooks' return values are ignored.
     */
    public static class ReaderGesture {
        public boolean onTouchStart(MotionEvent e) {
            return false;
        }

        public boolean onTouchStartWithTwoPointers(MotionEvent e) {
            return false;
        }

        public boolean onTouchEnd(MotionEvent e) {
            return false;
        }

        public boolean onTouchEndWithTwoPointers(MotionEvent e) {
            return false;
        }

        public boolean onClick(MotionEvent e) {
            return false;
        }

        public boolean onLongClick(MotionEvent e) {
            return false;
        }

        public boolean scrollLeft(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        public boolean scrollRight(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        public boolean scrollUp(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        public boolean scrollDown(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        public boolean scrollLeftWithTwoPointers(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        public boolean scrollRightWithTwoPointers(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        public boolean scrollUpWithTwoPointers(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        public boolean scrollDownWithTwoPointers(MotionEvent e1, MotionEvent e2) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return false;
        }
    }

    @Override
    public boolean iteratorIntercept(@NonNull MotionEvent e) {
        return false;
    }
}
