/*
 * GridView that measures to the full height of its content instead of the height its parent
 * offers, while the width spec is used as given.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Gridview 让其高度充满
 */
public class WrapContentGridView extends GridView {
    public WrapContentGridView(Context context) {
        super(context);
    }

    public WrapContentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is a huge size that still fits in the size bits below the two
        // mode bits of a MeasureSpec; with AT_MOST the grid can take the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
