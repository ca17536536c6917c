/*
 * Routes each touch event to an ordered list of TouchInterface candidates. The first candidate
 * that claims the event owns the rest of the gesture, and all other candidates are cancelled. On
 * ACTION_DOWN the owner flag is cleared and every candidate is reset. Until some candidate claims,
 * events are fed to each candidate in array order. WrapChildrenView lets a ViewGroup's
 * TouchInterface children act as one candidate. Each event goes to the child that claims it, or
 * otherwise to the parent's own dispatch.
 */
package com.tencent.calvaza.reader.container.touch;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TouchHandler implements TouchInterface {

    /**
     * Implemented by the parent view, so WrapChildrenView can hand it events that no child claims,
     * and a synthetic cancel.
     */
    public interface SuperDispatchTouchEvent {
        boolean superDispatchTouchEvent(MotionEvent event);
    }

    /**
     * Array order is priority order: earlier candidates are asked first and win ties.
     */
    public TouchInterface[] candidates;

    /**
     * Keeps cancel from reaching the candidates more than once per gesture; ACTION_DOWN clears it.
     */
    private boolean mCancel = false;

    /**
     * Set once a candidate claims, so interceptTouch stays true for the rest of the gesture.
     */
    private boolean mTouchHandle = false;

    private TouchInterface interceptTouchCandidate(MotionEvent ev) {
        if (candidates != null) {
            for (TouchInterface candidate : candidates) {
                // The first claiming candidate in array order wins, and later ones are not asked.
                if (candidate.interceptTouch(ev)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    public static boolean isPointInView(MotionEvent ev, View child) {
        return isPointInView(ev.getX(), ev.getY(), child);
    }

    public static boolean isPointInView(float x, float y, View v) {
        // Bounds are strict: with a width of 100, x 0 and x 100 both count as outside.
        return 0 < x && x < v.getWidth()
                && 0 < y && y < v.getHeight();
    }

    @Override
    public void cancel() {
        mTouchHandle = false;
        if (!mCancel) {
            if (candidates != null) {
                for (TouchInterface candidate : candidates) {
                    candidate.cancel();
                }
            }
            mCancel = true;
        }
    }

    @Override
    public boolean iteratorIntercept(@NonNull MotionEvent event) {
        return false;
    }

    @Override
    public void resetTouch() {
        mTouchHandle = false;
        if (candidates != null) {
            for (TouchInterface candidate : candidates) {
                candidate.resetTouch();
            }
        }
    }

    @Override
    public boolean interceptTouch(@NonNull MotionEvent event) {
        return mTouchHandle || interceptTouchCandidate(event) != null;
    }

    @Override
    public boolean onLogicTouchEvent(MotionEvent event) {

        // A new gesture clears the owner and cancel flags and resets every candidate before any of
        // them sees the down event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCancel = false;
            mTouchHandle = false;
            if (candidates != null) {
                for (TouchInterface candidate : candidates) {
                    candidate.resetTouch();
                }
            }
        }

        if (candidates != null) {
            TouchInterface interceptTouch = interceptTouchCandidate(event);
            boolean first = false;
            if (interceptTouch == null) {
                // When nobody has claimed yet, each candidate sees the event in turn and is asked
                // again right after. first marks that the owner has already had this event, so it
                // is not fed twice.
                for (TouchInterface candidate : candidates) {
                    candidate.onLogicTouchEvent(event);
                    if (candidate.interceptTouch(event)) {
                        interceptTouch = candidate;
                        first = true;
                        break;
                    }
                    // A candidate reporting iteratorIntercept ends the round: the others are
                    // cancelled, but mTouchHandle stays false and no owner is recorded.
                    if (candidate.iteratorIntercept(event)) {
                        for (TouchInterface cancel : candidates) {
                            if (cancel != candidate) {
                                cancel.cancel();
                            }
                        }
                        return true;
                    }
                }
            }

            if(interceptTouch != null) {
                mTouchHandle = true;
                if(!first) {
                    interceptTouch.onLogicTouchEvent(event);
                }
                // The owner's rivals are cancelled on every event it owns, not only on the first.
                for (TouchInterface cancel : candidates) {
                    if (cancel != interceptTouch) {
                        cancel.cancel();
                    }
                }
            }
        }
        // Reports the event as consumed whatever the candidates did, even with no candidates.
        return true;
    }

    public void setCandidates(TouchInterface[] candidates) {
        this.candidates = candidates;
    }

    /** The argument-list form, as setCandidates(a, b, c): the same as passing them as one array. */
    public void setCandidates(TouchInterface first, TouchInterface... rest) {
        // setCandidates(a, b, c) gives rest of length 2, and all becomes {a, b, c} with a first in
        // priority.
        TouchInterface[] all = new TouchInterface[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        setCandidates(all);
    }

    /****************************** dump ******************************/


    public void dump(String dumpTag, String tab) {
        StringBuilder stringBuilder = new StringBuilder(tab);
        // Sends a synthetic ACTION_CANCEL at (0, 0) to each candidate's interceptTouch and then
        // recycles it.
        MotionEvent cancel = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        for (TouchInterface anInterface : candidates) {

            anInterface.interceptTouch(cancel);
        }
        cancel.recycle();
    }

    public static class WrapChildrenView implements TouchInterface {

        /**
         * Children visited during the current event, top-most first; rebuilt on each event.
         */
        private final List<TouchInterface> mPageView = new ArrayList<>();
        private final ViewGroup parent;
        /**
         * False while the parent's own dispatch has a gesture started by an ACTION_DOWN; cancel
         * then sends the parent one ACTION_CANCEL and sets it back to true.
         */
        private boolean mCancelSelf = true;
        /**
         * Set when a child claims an event after the parent has dispatched it; only resetTouch and
         * cancel clear it.
         */
        private boolean mTouchHandled = false;
        private final SuperDispatchTouchEvent superTouchHandle;

        public WrapChildrenView(ViewGroup parent) {
            // This form needs the parent itself to implement SuperDispatchTouchEvent and throws
            // otherwise.
            if (!(parent instanceof SuperDispatchTouchEvent)) {
                throw new IllegalArgumentException("must implements SuperDispatchTouchEvent");
            }
            this.parent = parent;
            superTouchHandle = (SuperDispatchTouchEvent) parent;
        }

        @SuppressWarnings("unused")
        public WrapChildrenView(ViewGroup parent, SuperDispatchTouchEvent superTouchHandle) {
            this.parent = parent;
            this.superTouchHandle = superTouchHandle;
        }

        @Override
        public void resetTouch() {
            mTouchHandled = false;
            // Loops run from the last child down, so the child drawn on top is asked first.
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (child instanceof TouchInterface) {
                    ((TouchInterface) child).resetTouch();
                }
            }
        }

        @Override
        public void cancel() {
            mTouchHandled = false;
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (child instanceof TouchInterface) {
                    ((TouchInterface) child).cancel();
                }
            }
            if (!mCancelSelf) {
                // A synthetic cancel so the parent's own dispatch ends its gesture.
                MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                superTouchHandle.superDispatchTouchEvent(cancel);
                mCancelSelf = true;
                cancel.recycle();
            }
        }

        @Override
        public boolean iteratorIntercept(@NonNull MotionEvent event) {
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (child instanceof TouchInterface) {
                    if (((TouchInterface) child).iteratorIntercept(event)) {
                        return true;
                    }
                }
            }
            return mTouchHandled;
        }

        @Override
        public boolean interceptTouch(@NonNull MotionEvent event) {
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (child instanceof TouchInterface) {
                    // 事件传递的逻辑
                    // 有些view拦截了整个事件，reader不应该接收所有事件
                    MotionEvent newEvent = MotionEvent.obtain(event);
                    try {
                        // Moves the event into child coordinates: parent scrollX 0, child left 50
                        // and event x 120 give x 70 for the child.
                        newEvent.offsetLocation(parent.getScrollX() - child.getLeft(), parent.getScrollY() - child.getTop());
                        if (((TouchInterface) child).interceptTouch(newEvent)) {
                            return true;
                        }
                    } finally {
                        newEvent.recycle();
                    }
                    // A child reporting iteratorIntercept hides the children below it from this
                    // query; it gets the untranslated event.
                    if (((TouchInterface) child).iteratorIntercept(event)) {
                        break;
                    }
                }

            }
            return mTouchHandled;
        }

        @Override
        public boolean onLogicTouchEvent(@NonNull MotionEvent event) {
            // Asks the children from top to bottom with translated events. The first claimer gets
            // the event alone, and otherwise the parent dispatches it.
            TouchInterface onIntercepts = null;
            mPageView.clear();
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View child = parent.getChildAt(i);
                if (child instanceof TouchInterface) {
                    mPageView.add(((TouchInterface) child));
                    // 有些view拦截了整个事件，reader不应该接收所有事件
                    MotionEvent newEvent = MotionEvent.obtain(event);
                    transformTouchEvent(newEvent, child);
                    try {
                        if (((TouchInterface) child).interceptTouch(newEvent)) {
                            onIntercepts = ((TouchInterface) child);
                            break;
                        }
                    } finally {
                        newEvent.recycle();
                    }
                    if (((TouchInterface) child).iteratorIntercept(event)) {
                        break;
                    }
                }

            }
            if (onIntercepts == null) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    mCancelSelf = false;
                }
                // No child claimed, so the parent's own dispatch handles the original,
                // untranslated event.
                boolean handled = superTouchHandle.superDispatchTouchEvent(event);
                if (mPageView.size() > 0) {
                    // Re-asks each visited child after the parent dispatch. A late claim sets
                    // mTouchHandled, so later interceptTouch calls on this wrapper return true.
                    for (int i = 0, length = mPageView.size(); i < length; i++) {
                        TouchInterface touchInterface = mPageView.get(i);
                        View child = ((View) touchInterface);
                        MotionEvent newEvent = MotionEvent.obtain(event);
                        transformTouchEvent(newEvent, child);
                        if (touchInterface.interceptTouch(newEvent)) {
                            mTouchHandled = true;
                        }
                        newEvent.recycle();
                    }
                }
                return handled;
            } else {
                // The claiming child alone receives the event in its own coordinates; the parent's
                // dispatch does not see it.
                View onIntercept = ((View) onIntercepts);
                MotionEvent newEvent = MotionEvent.obtain(event);
                transformTouchEvent(newEvent, onIntercept);
                boolean handled = onIntercepts.onLogicTouchEvent(newEvent);
                newEvent.recycle();

                return handled;
            }
        }

        private void transformTouchEvent(MotionEvent event, View child) {
            int scrollX = parent.getScrollX();
            int scrollY = parent.getScrollY();
            // Same translation as in interceptTouch: parent scroll minus the child's left and top
            // edges.
            event.offsetLocation((float) (scrollX - child.getLeft()), (float) (scrollY - child.getTop()));
        }
    }
}
