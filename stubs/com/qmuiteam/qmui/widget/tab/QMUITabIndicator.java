// Stand-in for QMUI's QMUITabIndicator (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.tab;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/** The bar under (or over) the selected tab: its height, whether it sits on top, and whether it spans the text only. */
public class QMUITabIndicator {
    private final int mIndicatorHeight;
    private final boolean mIndicatorTop;
    private final boolean mIsIndicatorWidthFollowContent;
    private final Rect mRect = new Rect();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = 0xFF000000;

    public QMUITabIndicator(int indicatorHeight, boolean indicatorTop, boolean isIndicatorWidthFollowContent) {
        mIndicatorHeight = indicatorHeight;
        mIndicatorTop = indicatorTop;
        mIsIndicatorWidthFollowContent = isIndicatorWidthFollowContent;
    }

    public boolean isIndicatorWidthFollowContent() { return mIsIndicatorWidthFollowContent; }
    public boolean isIndicatorTop() { return mIndicatorTop; }
    public int getIndicatorHeight() { return mIndicatorHeight; }

    /** Horizontal extent and colour of the indicator, from the selected tab. */
    public void updateInfo(int left, int width, int color, float offsetPercent) {
        mRect.left = left;
        mRect.right = left + width;
        mColor = color;
    }

    /** Draws the indicator between viewTop and viewBottom of the host. */
    public void draw(View hostView, Canvas canvas, int viewTop, int viewBottom) {
        if (mIndicatorHeight <= 0) return;
        if (mIndicatorTop) { mRect.top = viewTop; mRect.bottom = viewTop + mIndicatorHeight; }
        else { mRect.top = viewBottom - mIndicatorHeight; mRect.bottom = viewBottom; }
        mPaint.setColor(mColor);
        canvas.drawRect(mRect, mPaint);
    }
}
