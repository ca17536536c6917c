/*
 * A continuous nested-scroll container that adds QMUILayoutHelper features: top and bottom
 * dividers, a round border, a corner radius and shadow, and width and height limits. Every
 * constructor creates the helper in init. onMeasure lets the helper rewrite both measure specs,
 * and dispatchDraw draws the children first and then the helper's dividers and border over them.
 * Most setters forward to the helper and then call invalidate, or call requestLayout when the size
 * can change. The scroll bar uses a vector drawable when that resource loads and falls back to the
 * base bar otherwise.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

import com.qmuiteam.qmui.layout.QMUILayoutHelper;
import com.qmuiteam.qmui.nestedScroll.QMUIContinuousNestedScrollLayout;
import com.qmuiteam.qmui.nestedScroll.QMUIDraggableScrollBar;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.tencent.calvaza.ui.R;

public class WRCoordinatorLayout extends QMUIContinuousNestedScrollLayout {
    /**
     * Set by init in every constructor; onMeasure, dispatchDraw and the setters use it without a
     * null check.
     */
    private QMUILayoutHelper mLayoutHelper;

    public WRCoordinatorLayout(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        // The helper always gets 0 as its default style attribute, whatever defStyleAttr the
        // constructor received.
        mLayoutHelper = new QMUILayoutHelper(context, attrs, 0, this);
    }

    public WRCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected QMUIDraggableScrollBar createScrollBar(Context context) {
        // getVectorDrawable may return null, in which case the base class builds its own bar.
        Drawable barDrawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.eink_s_reading_scroller);
        if(barDrawable != null){
            return new QMUIDraggableScrollBar(context, barDrawable);
        }
        return super.createScrollBar(context);
    }

    public WRCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the dividers and the rounded border are drawn on top of the
        // content.
        super.dispatchDraw(canvas);
        mLayoutHelper.drawDividers(canvas, getWidth(), getHeight());
        mLayoutHelper.dispatchRoundBorderDraw(canvas);
    }

    /**
     * The full view height, with no padding or divider subtracted.
     */
    public int getVisibleContentHeight() {
        return getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper can shrink the specs to the width and height limits set below before the base
        // class measures.
        super.onMeasure(mLayoutHelper.getMeasuredWidthSpec(widthMeasureSpec), mLayoutHelper.getMeasuredHeightSpec(heightMeasureSpec));
    }

    public void onlyShowBottomDivider(int color, int height, int insetLeft, int insetRight) {
        mLayoutHelper.onlyShowBottomDivider(color, height, insetLeft, insetRight);
        // Dividers are drawn in dispatchDraw, so only a redraw is needed, not a new layout.
        invalidate();
    }

    public void onlyShowTopDivider(int color, int height, int insetLeft, int insetRight) {
        mLayoutHelper.onlyShowTopDivider(color, height, insetLeft, insetRight);
        invalidate();
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public void setBorderColor(@ColorInt int color) {
        mLayoutHelper.setBorderColor(color);
        invalidate();
    }

    public void setDividerConfig(int dividerTopColor, int dividerTopHeight, int dividerTopInsetLeft, int dividerTopInsetRight,
                                 int dividerBottomColor, int dividerBottomHeight, int dividerBottomInsetLeft, int dividerBottomInsetRight) {
        mLayoutHelper.updateTopDivider(dividerTopColor,
                dividerTopHeight, dividerTopInsetLeft, dividerTopInsetRight);
        mLayoutHelper.updateBottomDivider(dividerBottomColor,
                dividerBottomHeight, dividerBottomInsetLeft, dividerBottomInsetRight);
        invalidate();
    }

    public void setHeightLimit(int maxHeight) {
        // The helper returns true only when the limit takes effect; only then are remeasuring and
        // redrawing requested.
        if (mLayoutHelper.setHeightLimit(maxHeight)) {
            requestLayout();
            invalidate();
        }
    }

    public void setRadius(int radius) {
        // Keeps the sides currently hidden from rounding and changes only the radius.
        setRadius(radius, mLayoutHelper.getHideRadiusSide());
    }

    public void setRadiusAndShadow(int radius, int hideRadiusSide, float shadowAlpha) {
        mLayoutHelper.setRadiusAndShadow(radius, hideRadiusSide, shadowAlpha);
    }

    public void setShadowAlpha(float shadowAlpha) {
        mLayoutHelper.setShadowAlpha(shadowAlpha);
    }

    public void setShadowElevation(int elevation) {
        mLayoutHelper.setShadowElevation(elevation);
    }

    public void setShowBorderOnlyBeforeL(boolean flag) {
        mLayoutHelper.setShowBorderOnlyBeforeL(flag);
        invalidate();
    }

    public void setUseThemeGeneralShadowElevation() {
        mLayoutHelper.setUseThemeGeneralShadowElevation();
    }

    public void setWidthLimit(int widthLimit) {
        if (mLayoutHelper.setWidthLimit(widthLimit)) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Reuses the helper's current shadow elevation and alpha, so only the radius and hidden sides
     * change.
     */
    public void setRadius(int radius, int hideRadiusSide) {
        mLayoutHelper.setRadiusAndShadow(
                radius,
                hideRadiusSide,
                mLayoutHelper.getShadowElevation(),
                mLayoutHelper.getShadowAlpha()
        );
    }

    public void setRadiusAndShadow(int radius, int hideRadiusSide, int shadowElevation, float shadowAlpha) {
        mLayoutHelper.setRadiusAndShadow(radius, hideRadiusSide, shadowElevation, shadowAlpha);
    }

}
