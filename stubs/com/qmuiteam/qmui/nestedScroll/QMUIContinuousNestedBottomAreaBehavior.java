// Stand-in for QMUI's QMUIContinuousNestedBottomAreaBehavior (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior put on the bottom area of a QMUIContinuousNestedScrollLayout. In this stand-in the scroll layout
 * itself places the bottom area under the top area, so the behavior keeps CoordinatorLayout's defaults.
 */
public class QMUIContinuousNestedBottomAreaBehavior extends CoordinatorLayout.Behavior<View> {
    public QMUIContinuousNestedBottomAreaBehavior() { super(); }
    public QMUIContinuousNestedBottomAreaBehavior(Context context, AttributeSet attrs) { super(context, attrs); }
}
