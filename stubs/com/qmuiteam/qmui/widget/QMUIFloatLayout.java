// Stand-in for QMUI's QMUIFloatLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out left to right, wrapping to a new line when one does not fit, with the horizontal and
 * vertical spacing, line limit and gravity (left, centre, right) its callers set.
 */
public class QMUIFloatLayout extends ViewGroup {
    private int mChildHorizontalSpacing;
    private int mChildVerticalSpacing;
    private int mGravity = Gravity.LEFT;
    private int mMaxLines = Integer.MAX_VALUE;
    private int mMaxNumber = Integer.MAX_VALUE;

    public QMUIFloatLayout(Context context) { this(context, null); }
    public QMUIFloatLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    /**
     * The AttributeSet goes only to the base view, so the spacing, gravity, line limit and item
     * limit are not read from XML and stay at the field defaults until a setter runs; the
     * library's float layout takes them from its own styleable attributes.
     */
    public QMUIFloatLayout(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public void setChildHorizontalSpacing(int spacing) { mChildHorizontalSpacing = spacing; requestLayout(); }
    public void setChildVerticalSpacing(int spacing) { mChildVerticalSpacing = spacing; requestLayout(); }
    public int getChildHorizontalSpacing() { return mChildHorizontalSpacing; }
    public int getChildVerticalSpacing() { return mChildVerticalSpacing; }
    public void setGravity(int gravity) { mGravity = gravity; requestLayout(); }
    public int getGravity() { return mGravity; }
    public void setMaxLines(int maxLines) { mMaxLines = maxLines; requestLayout(); }
    public int getMaxLines() { return mMaxLines; }
    public void setMaxNumber(int maxNumber) { mMaxNumber = maxNumber; requestLayout(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0, lineHeight = 0, totalHeight = 0, maxLineWidth = 0, lines = 0, count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + mChildHorizontalSpacing + cw > available) {
                lines++;
                totalHeight += lineHeight + mChildVerticalSpacing;
                maxLineWidth = Math.max(maxLineWidth, lineWidth);
                lineWidth = 0; lineHeight = 0;
                if (lines >= mMaxLines) break;
            }
            if (count >= mMaxNumber) break;
            lineWidth += (lineWidth > 0 ? mChildHorizontalSpacing : 0) + cw;
            lineHeight = Math.max(lineHeight, ch);
            count++;
        }
        if (lineWidth > 0 && lines < mMaxLines) { totalHeight += lineHeight; maxLineWidth = Math.max(maxLineWidth, lineWidth); }
        else if (totalHeight > 0) totalHeight -= mChildVerticalSpacing;
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : Math.min(maxLineWidth + getPaddingLeft() + getPaddingRight(), widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int i = 0, n = getChildCount(), lines = 0, count = 0;
        while (i < n && lines < mMaxLines) {
            int lineStart = i, lineWidth = 0, lineHeight = 0;
            while (i < n) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) { i++; continue; }
                int cw = child.getMeasuredWidth();
                if (lineWidth > 0 && lineWidth + mChildHorizontalSpacing + cw > available) break;
                if (count >= mMaxNumber) break;
                lineWidth += (lineWidth > 0 ? mChildHorizontalSpacing : 0) + cw;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
                i++; count++;
            }
            int horizontal = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int left = getPaddingLeft();
            if (horizontal == Gravity.CENTER_HORIZONTAL) left += (available - lineWidth) / 2;
            else if (horizontal == Gravity.RIGHT || horizontal == Gravity.END) left += available - lineWidth;
            for (int j = lineStart; j < i; j++) {
                View child = getChildAt(j);
                if (child.getVisibility() == GONE) continue;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + mChildHorizontalSpacing;
            }
            if (i == lineStart) break;
            top += lineHeight + mChildVerticalSpacing;
            lines++;
            if (count >= mMaxNumber) break;
        }
        for (; i < n; i++) getChildAt(i).layout(0, 0, 0, 0);
    }
}
