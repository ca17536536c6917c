/*
 * HorizontalScrollView that passes measuring, drawing after its content, and all of its styling
 * setters to one helper, mLayoutHelper, which every constructor creates. Each public setter only
 * forwards its arguments to the helper. The border and divider setters also call invalidate() so
 * that the change is redrawn at once.
 */
package com.tencent.calvaza.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.ColorInt;

import com.qmuiteam.qmui.layout.a;

public class WRHorizontalScrollView extends HorizontalScrollView {

    private a mLayoutHelper;

    public WRHorizontalScrollView(Context context) {
        super(context);
        // The one-argument constructor has no attributes, so the helper is built with null.
        init(context, null);
    }

    public WRHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WRHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mLayoutHelper = new a(context, attrs, 0, this);

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so whatever the helper draws afterwards lands on top of them;
        // the helper is given the current width and height.
        super.dispatchDraw(canvas);
        mLayoutHelper.a(canvas, getWidth(), getHeight());
        mLayoutHelper.a(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs pass through the helper before the normal measure, and width and height go
        // through different helper methods.
        super.onMeasure(mLayoutHelper.b(widthMeasureSpec), mLayoutHelper.a(heightMeasureSpec));
    }

    /**
     * Requests no redraw itself, unlike the border and divider setters.
     */
    public void setRadiusAndShadow(int radius, int shadowElevation, float shadowAlpha) {
        mLayoutHelper.a(radius, shadowElevation, shadowAlpha);
    }


    public void setShowBorderOnlyBeforeL(boolean showOnlyBeforeL) {
        mLayoutHelper.b(showOnlyBeforeL);
        invalidate();
    }


    /**
     * Only forwarded; no redraw is requested here.
     */
    public void setUseThemeGeneralShadowElevation() {
        mLayoutHelper.k();
    }


    public void setBorderColor(@ColorInt int borderColor) {
        mLayoutHelper.setBorderColor(borderColor);
        invalidate();
    }

    public void setDividerConfig(int insetLeft, int insetRight, int insetTop, int insetBottom,
                                 int dividerThickness, int dividerColor, int dividerStartInsert, int dividerEndInsert) {
        // Insets and divider settings go through two helper calls, and one redraw then covers
        // both.
        mLayoutHelper.i(insetLeft, insetRight, insetTop, insetBottom);
        mLayoutHelper.f(dividerThickness,dividerColor,dividerStartInsert,dividerEndInsert);
        invalidate();
    }

    public void onlyShowTopDivider(int insetLeft, int insetRight, int dividerThickness, int dividerColor) {
        mLayoutHelper.d(insetLeft, insetRight, dividerThickness, dividerColor);
        invalidate();
    }


    public void onlyShowBottomDivider(int insetLeft, int insetRight, int dividerThickness, int dividerColor) {
        mLayoutHelper.a(insetLeft, insetRight, dividerThickness, dividerColor);
        invalidate();
    }


    /**
     * No invalidate() here, as with the other shadow setters.
     */
    public void setShadowAlpha(float shadowAlpha) {
        mLayoutHelper.a(shadowAlpha);
    }


    public void setShadowElevation(int shadowElevation) {
        mLayoutHelper.j(shadowElevation);
    }


    public void setRadiusAndShadow(int radius, int hideRadiusSide, int shadowElevation, float shadowAlpha) {
        mLayoutHelper.a(radius, hideRadiusSide, shadowElevation, shadowAlpha);
    }

}
