// Stand-in for QMUI's QMUIBottomSheetBehavior (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** Material bottom-sheet behaviour whose downward drag can be vetoed by a decision maker, and which can refuse drags. */
public class QMUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public interface DownDragDecisionMaker {
        boolean canDrag(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent event);
    }

    private boolean mAllowDrag = true;
    private DownDragDecisionMaker mDownDragDecisionMaker;

    public QMUIBottomSheetBehavior() { super(); }
    public QMUIBottomSheetBehavior(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAllowDrag(boolean allowDrag) { mAllowDrag = allowDrag; }
    public boolean isAllowDrag() { return mAllowDrag; }

    public void setDownDragDecisionMaker(DownDragDecisionMaker maker) { mDownDragDecisionMaker = maker; }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!mAllowDrag) return false;
        if (mDownDragDecisionMaker != null && event.getAction() == MotionEvent.ACTION_DOWN
                && !mDownDragDecisionMaker.canDrag(parent, child, event)) {
            return false;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!mAllowDrag) return false;
        return super.onTouchEvent(parent, child, event);
    }
}
