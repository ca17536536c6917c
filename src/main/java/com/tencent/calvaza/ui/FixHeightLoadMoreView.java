/*
 * A load-more item whose measured height is always exactly the loadmore_item_height dimension,
 * whatever height the parent offers, while its width is measured as usual.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.view.View;

import com.tencent.calvaza.eink.R;

public class FixHeightLoadMoreView extends LoadMoreItemView{
    public FixHeightLoadMoreView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(getResources().getDimensionPixelSize(R.dimen.loadmore_item_height),
                View.MeasureSpec.EXACTLY));
    }
}
