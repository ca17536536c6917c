/*
 * Text view that paints a thin rounded bar at its left edge, running most of its height, in the
 * text color it had when created; setIndicatorColor recolors the bar and redraws.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.tencent.calvaza.ui.base.WRTextView;
import com.tencent.calvaza.util.UIUtil;

public class ReaderIndicatorTextView extends WRTextView {

    private GradientDrawable mIndicatorDrawable;
    private int mDrawableInsetVertical;

    public ReaderIndicatorTextView(Context context) {
        super(context);
        init();
    }

    public ReaderIndicatorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReaderIndicatorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTextStyle(3);
        mIndicatorDrawable = new GradientDrawable();
        // The color is read only once, so later text color changes leave the bar as it was until
        // setIndicatorColor is called.
        mIndicatorDrawable.setColor(getCurrentTextColor());
        mIndicatorDrawable.setCornerRadius(UIUtil.dpToPx(1));
        // Only the 2 dp width is used when drawing; the height comes from the bounds set in
        // onDraw.
        mIndicatorDrawable.setSize(UIUtil.dpToPx(2), UIUtil.dpToPx(3));
        mDrawableInsetVertical = UIUtil.dpToPx(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIndicatorDrawable != null) {
            final int left = 0;
            final int width = mIndicatorDrawable.getIntrinsicWidth();
            // Both edges shift down 1 dp, which moves the bar without changing its length. If 4 dp
            // is 4 px, with no padding and a 40 px height, top is 5 and bottom is 37, so the bar
            // is 32 px tall.
            final int top = getPaddingTop() + mDrawableInsetVertical + QMUIDisplayHelper.dp2px(getContext(), 1);
            final int bottom = getHeight() - getPaddingBottom() - mDrawableInsetVertical + QMUIDisplayHelper.dp2px(getContext(), 1);
            mIndicatorDrawable.setBounds(left, top, left + width, bottom);
            mIndicatorDrawable.draw(canvas);
        }
    }

    public void setIndicatorColor(int color) {
        mIndicatorDrawable.setColor(color);
        invalidate();
    }
}
