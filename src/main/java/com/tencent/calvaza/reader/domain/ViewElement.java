/*
 * Hosts an Android View inside a laid-out text element. On the first drawView after creation or
 * release, the view comes from onCreateView, is added to the page's ViewGroup, measured to the
 * element's exact size and placed at its position. Every later draw only calls onDrawView.
 * releaseView detaches the view only from the group that is its parent, which lets the next draw
 * build a new one. Subclasses supply the view and react through the on* hooks.
 */
package com.tencent.calvaza.reader.domain;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewElement extends CharElement {

    protected View mView;

    /**
     * Set after the first creation attempt even when onCreateView returns null, so a view-less
     * element is not asked again on every draw.
     */
    private boolean mHasCreateView = false;

    public ViewElement(NodeMeasureContext context, char ch) {
        super(context, ch);
    }

    /**
     * For elements that their tag builds without a measure context (the article voice and music
     * cards): the context they are measured with comes in copyStyle.
     */
    public ViewElement(char ch) {
        this(null, ch);
    }

    @Override
    public void drawView(ViewGroup viewGroup, DrawInfo drawInfo) {
        super.drawView(viewGroup, drawInfo);
        if (!mHasCreateView) {
            Context context = drawInfo.pageView.getContext();
            mView = onCreateView(context);
            if (mView != null) {
                viewGroup.addView(mView);
            }
            // Measure must run before layout: the view is measured to exactly mWidth by mHeight
            // and then placed in that same box.
            onMeasureView();
            onLayoutView(drawInfo.contentLeftMargin, drawInfo.contentTopMargin);
            mHasCreateView = true;
        }
        onDrawView();
    }

    protected View onCreateView(Context context) {
        return null;
    }

    protected void onDrawView() {
    }

    protected void onLayoutView(int marginLeft, int marginTop) {
        if (mView == null) {
            return;
        }
        // this.x and this.y are relative to the content area, so the page margins are added to get
        // ViewGroup coordinates.
        int x = marginLeft + this.x;
        int y = marginTop + this.y;
        mView.layout(x, y, x + mWidth, y + mHeight);
    }

    /**
     * Scales imgValue by scale/maxPixel and truncates toward zero, e.g. maxPixel 200, imgValue
     * 100, scale 300 gives a ratio of 1.5 and 150.
     */
    protected int scale(int maxPixel, int imgValue, float scale) {
        float scaleRatio = scale / (float)maxPixel;
        return (int) (imgValue * scaleRatio);
    }

    protected void onMeasureView() {
        if (mView == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(mWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(mHeight, View.MeasureSpec.EXACTLY);
        mView.measure(widthSpec, heightSpec);
    }

    @Override
    public void releaseView(ViewGroup viewGroup) {
        super.releaseView(viewGroup);
        // When the view is attached to some other group, nothing is removed, onReleaseView is not
        // called and the created flag stays set.
        if (mView != null && mView.getParent() == viewGroup) {
            viewGroup.removeView(mView);
            onReleaseView();
            mView = null;
            mHasCreateView = false;
        }
    }

    protected void onReleaseView() {
    }
}
