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
}
