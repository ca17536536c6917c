// Stand-in for QMUI's QMUIContinuousNestedTopAreaBehavior (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior put on the top area of a QMUIContinuousNestedScrollLayout. In this stand-in the scroll layout
 * itself places its parts and handles the drag, so the behavior keeps CoordinatorLayout's defaults; callers
 * subclass it to veto touch interception (onInterceptTouchEvent) for their top area.
 */
public class QMUIContinuousNestedTopAreaBehavior extends CoordinatorLayout.Behavior<View> {
    public QMUIContinuousNestedTopAreaBehavior(Context context) { super(context, null); }
    public QMUIContinuousNestedTopAreaBehavior(Context context, AttributeSet attrs) { super(context, attrs); }

    private QMUIContinuousNestedScrollLayout mLayout;

    /** The behavior of [layout]'s top area: its offset is the layout's own offset, negated. */
    public QMUIContinuousNestedTopAreaBehavior(Context context, QMUIContinuousNestedScrollLayout layout) {
        super(context, null);
        mLayout = layout;
    }

    /** Puts the top area at [offset] (0 = at its start, -n = n pixels scrolled up); false when unbound. */
    public boolean setTopAndBottomOffset(int offset) {
        if (mLayout == null) return false;
        mLayout.setTopAreaOffset(-offset);
        return true;
    }

    public int getTopAndBottomOffset() { return mLayout == null ? 0 : -mLayout.getOffsetCurrent(); }
}
