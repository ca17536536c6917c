// Stand-in for QMUI's QMUIAnimationListView (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView (the animated data changes of the original are plain notifications here). */
public class QMUIAnimationListView extends ListView {
    public QMUIAnimationListView(Context context) { super(context); }
    public QMUIAnimationListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public QMUIAnimationListView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
