/*
 * Draws the text as usual, then paints a thin vertical bar along the left edge. The bar is a
 * filled GradientDrawable whose width comes from its intrinsic size and whose height follows the
 * view's content area minus small top and bottom insets.
 */
package com.tencent.calvaza.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.tencent.qbar.R;
import com.tencent.calvaza.ui.emojicon.EmojiconTextView;
import com.tencent.calvaza.util.UIUtil;

/**
 * 阅读页笔记本每条划线出左侧加竖线
 */
public class BookNotesItemQuoteView extends EmojiconTextView {
    /**
     * Configured in the constructor. Its set size supplies the bar width that onDraw reads through
     * getIntrinsicWidth.
     */
    private GradientDrawable mIndicatorDrawable = new GradientDrawable();
    private int mDrawableLeftSpace;
    private int mDrawableInsetTop;
    private int mDrawableInsetBottom;

    public BookNotesItemQuoteView(Context context) {
        this(context, null);
    }

    public BookNotesItemQuoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookNotesItemQuoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIndicatorDrawable.setColor(ContextCompat.getColor(getContext(), R.color.black));
        // Only the 1dp width matters later, because onDraw replaces the 3dp height with bounds
        // derived from the view height.
        mIndicatorDrawable.setSize(UIUtil.dpToPx(1), UIUtil.dpToPx(3));
        mDrawableLeftSpace = 0;
        mDrawableInsetTop = UIUtil.dpToPx(4);
        mDrawableInsetBottom = UIUtil.dpToPx(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the bar is painted on top of it.
        super.onDraw(canvas);
        if (mIndicatorDrawable != null) {
            int left = mDrawableLeftSpace;
            int right = mDrawableLeftSpace + mIndicatorDrawable.getIntrinsicWidth();
            int top = getPaddingTop() + mDrawableInsetTop;
            // For example, at density 1 with height 100px and no padding, top is 4 and bottom is
            // 98, giving a 94px bar.
            int bottom = getHeight() - getPaddingBottom() - mDrawableInsetBottom;
            mIndicatorDrawable.setBounds(left, top, right, bottom);
            mIndicatorDrawable.draw(canvas);
        }
    }

    /**
     * No invalidate is issued here, so the new color shows on the next draw.
     */
    public void setIndicatorColor(int color) {
        mIndicatorDrawable.setColor(color);
    }
}
