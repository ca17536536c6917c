/*
 * A spacer drawn between review rows. Normally it is a fixed-height band filled with the
 * background color; when marked last, it is a zero-height view that draws nothing.
 */
package com.tencent.calvaza.home.view.reviewitem.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tencent.weread.qr.R;

public class ReviewItemSpaceView extends View {
    private boolean mIsLast = false;

    public ReviewItemSpaceView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mIsLast) {
            canvas.drawColor(ContextCompat.getColor(getContext(), R.color.config_color_background));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is replaced, always with EXACTLY; the parent's width spec passes
        // through unchanged.
        super.onMeasure(widthMeasureSpec,
                mIsLast ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY) :
                        MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.review_list_item_top_dep_height), MeasureSpec.EXACTLY));
    }

    public void setLast(boolean currentIsLast) {
        if (mIsLast == currentIsLast) {
            return;
        }
        mIsLast = currentIsLast;
        // Both calls are needed because the flag changes both the fill and the measured height.
        invalidate();
        requestLayout();
    }
}
