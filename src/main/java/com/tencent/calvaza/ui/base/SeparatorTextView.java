/*
 * A QMUI alpha text view that takes top and bottom divider drawing and measure-spec adjustment
 * from a QMUILayoutHelper. onMeasure passes both specs through the helper before measuring, and
 * dispatchDraw draws the dividers after the content. The divider setters update the helper and
 * then invalidate, so new settings appear on the next draw.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

public class SeparatorTextView extends QMUIAlphaTextView {

    private QMUILayoutHelper mLayoutHelper;

    public SeparatorTextView(Context context) {
        // Passing null attrs through the two-argument constructor creates the helper with no XML
        // attributes and defStyle 0.
        this(context, null);
    }

    public SeparatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutHelper = new QMUILayoutHelper(context, attrs, 0, this);
    }

    public SeparatorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutHelper = new QMUILayoutHelper(context, attrs, defStyle, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper may replace the incoming specs before the text view measures with them.
        super.onMeasure(mLayoutHelper.getMeasuredWidthSpec(widthMeasureSpec), mLayoutHelper.getMeasuredHeightSpec(heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dividers are drawn after the content so they sit on top of it.
        super.dispatchDraw(canvas);
        mLayoutHelper.drawDividers(canvas, getWidth(), getHeight());
    }

    public void setDividerConfig(int topDividerColor, int topDividerThickness, int topDividerLeftInset, int topDividerRightInset,
                                 int bottomDividerColor, int bottomDividerThickness, int bottomDividerLeftInset, int bottomDividerRightInset) {
        // Both dividers are updated before a single invalidate.
        mLayoutHelper.updateTopDivider(topDividerColor, topDividerThickness, topDividerLeftInset, topDividerRightInset);
        mLayoutHelper.updateBottomDivider(bottomDividerColor, bottomDividerThickness, bottomDividerLeftInset, bottomDividerRightInset);
        invalidate();
    }

    @Override
    public void onlyShowTopDivider(int drawableLeftInsetDp, int drawableRightInsetDp, int dividerColor, int dividerThicknessDp) {
        mLayoutHelper.onlyShowTopDivider(drawableLeftInsetDp, drawableRightInsetDp, dividerColor, dividerThicknessDp);
        invalidate();
    }

    @Override
    public void onlyShowBottomDivider(int drawableLeftInsetDp, int drawableRightInsetDp, int dividerColor, int dividerThicknessDp) {
        mLayoutHelper.onlyShowBottomDivider(drawableLeftInsetDp, drawableRightInsetDp, dividerColor, dividerThicknessDp);
        invalidate();
    }
}
