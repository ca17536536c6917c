/*
 * Abstract base for timeline feed rows: the constructor makes the layout vertical, applies a
 * themed list-item background and turns off clipping, and subclasses fill in content through
 * doRender. Callers reach doRender only through the final render method, which measures the
 * elapsed time around the call.
 */
package com.tencent.calvaza.home.LightReadFeed.view;

import android.content.Context;

import com.qmuiteam.qmui.c.n;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.home.LightReadFeed.model.LightLineData;
import com.tencent.calvaza.review.view.item.ReviewUIConfig;
import com.tencent.calvaza.util.imgloader.ImageFetcher;

public abstract class TimelineBaseItemView extends QMUILinearLayout {

    private static final String TAG = "TimelineBaseItemView";

    /**
     * Shared display config for subclasses; TimelineExpandItemView and
     * TimelineReviewRecommendItemView both pass null, so subclass code must allow for a null
     * value.
     */
    protected final ReviewUIConfig mUIConfig;

    public TimelineBaseItemView(Context context, ReviewUIConfig uiConfig) {
        super(context);
        mUIConfig = uiConfig;
        setOrientation(VERTICAL);
        setBackground(n.z(context, R.attr.qmui_s_list_item_bg_with_border_none));
        // With clipping off for both children and padding, child views may draw beyond this
        // layout's bounds and into its padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public final void render(LightLineData lineData, ImageFetcher imageFetcher, int position) {
        long startTime = System.currentTimeMillis();
        doRender(lineData, imageFetcher, position);
        new StringBuilder(" render time: ").append(System.currentTimeMillis() - startTime);
    }

    protected abstract void doRender(LightLineData lineData, ImageFetcher imageFetcher, int position);
}
