// Stand-in for QMUI's QMUIPriorityLinearLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A QMUILinearLayout whose LayoutParams carry a priority (kept for the callers; layout is LinearLayout's). */
public class QMUIPriorityLinearLayout extends QMUILinearLayout {
    public QMUIPriorityLinearLayout(Context context) { super(context); }
    public QMUIPriorityLinearLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIPriorityLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() { return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) { return new LayoutParams(lp); }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        public static final int PRIORITY_DISPOSABLE = 1;
        public static final int PRIORITY_MINI_CONTENT_PROTECTION = 2;
        public static final int PRIORITY_INCOMPRESSIBLE = 3;
        public int priority = PRIORITY_MINI_CONTENT_PROTECTION;
        public int miniContentProtectionSize = 0;

        public LayoutParams(Context c, AttributeSet attrs) { super(c, attrs); }
        public LayoutParams(int width, int height) { super(width, height); }
        public LayoutParams(int width, int height, float weight) { super(width, height, weight); }
        public LayoutParams(ViewGroup.LayoutParams p) { super(p); }
        public LayoutParams(ViewGroup.MarginLayoutParams source) { super(source); }

        /** One of the PRIORITY_* values: which child gives up room first when the row is too narrow. */
        public void setPriority(int priority) { this.priority = priority; }
    }
}
