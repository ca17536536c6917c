/*
 * Constraint layout whose drawing, measuring and border, radius, shadow and divider settings all
 * go through one helper held in mLayoutHelper. Each constructor calls init after the superclass
 * constructor; init creates the helper and then switches off both alpha flags inherited from
 * WRAlphaConstraintLayout. dispatchDraw and onMeasure dereference the helper without a null check.
 * Setters forward to the helper; some then invalidate or request layout, and others leave
 * redrawing to the helper.
 */
package com.tencent.calvaza.ui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

public class WRConstraintLayout extends WRAlphaConstraintLayout {

    /**
     * Assigned in init; every constructor calls init, so it is set once construction returns.
     */
    private com.qmuiteam.qmui.layout.a mLayoutHelper;

    public WRConstraintLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WRConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WRConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The helper receives 0 as its style argument whatever defStyleAttr the constructor was
        // given, and it is built before the alpha setters run.
        mLayoutHelper = new com.qmuiteam.qmui.layout.a(context, attrs, 0, this);
        setChangeAlphaWhenDisable(false);
        setChangeAlphaWhenPress(false);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The superclass draws the children first, then the helper draws on top, once with the
        // current size and once with only the canvas.
        super.dispatchDraw(canvas);
        mLayoutHelper.a(canvas, getWidth(), getHeight());
        mLayoutHelper.a(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with specs adjusted by the helper. The helper then derives this
        // view's own specs from the measured size, and a second measure pass runs only when either
        // derived spec differs from the one used for the children, so the common case costs one
        // pass.
        int widthSpecToChildren = mLayoutHelper.b(widthMeasureSpec);
        int heightSpecToChildren = mLayoutHelper.a(heightMeasureSpec);
        super.onMeasure(widthSpecToChildren, heightSpecToChildren);
        int widthSpecSelf = mLayoutHelper.b(widthSpecToChildren, getMeasuredWidth());
        int heightSpecSelf = mLayoutHelper.a(heightSpecToChildren, getMeasuredHeight());
        if (widthSpecToChildren != widthSpecSelf || heightSpecToChildren != heightSpecSelf) {
            super.onMeasure(widthSpecSelf, heightSpecSelf);
        }
    }

    public void setRadius(int radius) {
        // Keeps the helper's current a() value as the borderWidth argument, so changing the radius
        // this way leaves that second value as it was.
        setRadius(radius, mLayoutHelper.a());
    }

    public void setRadius(int radius, int borderWidth) {
        // Passes the helper's current e() and c() values through unchanged, so only radius and
        // border width are replaced.
        mLayoutHelper.a(radius, borderWidth, mLayoutHelper.e(), mLayoutHelper.c());
    }

    public void setRadiusAndShadow(int radius, int shadowElevation, float shadowAlpha) {
        mLayoutHelper.a(radius, shadowElevation, shadowAlpha);
    }

    public void setRadiusAndShadow(int radius, int borderWidth, int shadowElevation, float shadowAlpha) {
        mLayoutHelper.a(radius, borderWidth, shadowElevation, shadowAlpha);
    }

    /**
     * 设置阴影透明度
     */
    public void setShadowAlpha(float shadowAlpha) {
        // Unlike the border setters below, the shadow and radius setters call no invalidate here;
        // any redraw depends on the helper.
        mLayoutHelper.a(shadowAlpha);
    }

    /**
     * 设置阴影大小，单位 px
     */
    public void setShadowElevation(int shadowElevation) {
        mLayoutHelper.j(shadowElevation);
    }

    /**
     * 设置边框宽度，单位px
     */
    public void setBorderWidth(int borderWidth) {
        mLayoutHelper.setBorderWidth(borderWidth);
        invalidate();
    }

    /**
     * 设置边框颜色
     */
    public void setBorderColor(@ColorInt int borderColor) {
        mLayoutHelper.setBorderColor(borderColor);
        invalidate();
    }

    /** Border width in px (Kotlin callers use it as the property borderWidth). */
    public int getBorderWidth() {
        return mLayoutHelper.getBorderWidth();
    }

    @ColorInt
    public int getBorderColor() {
        return mLayoutHelper.getBorderColor();
    }

    /** Corner radius in px. */
    public int getRadius() {
        return mLayoutHelper.getRadius();
    }

    /**
     * 使用主题中的通用阴影大小
     */
    public void setUseThemeGeneralShadowElevation() {
        mLayoutHelper.k();
    }

    /**
     * 设置 outer normal color
     */
    public void setOuterNormalColor(int color) {
        mLayoutHelper.g(color);
    }


    public void setHeightLimit(int heightLimit) {
        // requestLayout and invalidate run only when the helper returns true from d(), so a call
        // it reports as no change triggers no layout pass.
        if (mLayoutHelper.d(heightLimit)) {
            requestLayout();
            invalidate();
        }
    }

    public void setWidthLimit(int widthLimit) {
        // Same rule as setHeightLimit, gated on l().
        if (mLayoutHelper.l(widthLimit)) {
            requestLayout();
            invalidate();
        }
    }

    public void setShowBorderOnlyBeforeL(boolean flag) {
        mLayoutHelper.b(flag);
        invalidate();
    }


    /**
     * 仅显示顶部分割线
     */
    public void onlyShowTopDivider(int insetLeft, int insetRight, int dividerHeight, int dividerColor) {
        // The argument order differs from updateTopDivider: insets come first here, while the
        // update methods take height or width first.
        mLayoutHelper.d(insetLeft, insetRight, dividerHeight, dividerColor);
        invalidate();
    }

    /**
     * 仅显示底部分割线
     */
    public void onlyShowBottomDivider(int insetLeft, int insetRight, int dividerHeight, int dividerColor) {
        mLayoutHelper.a(insetLeft, insetRight, dividerHeight, dividerColor);
        invalidate();
    }

    /**
     * 仅显示左边框分割线
     */
    public void onlyShowLeftDivider(int insetTop, int insetBottom, int dividerWidth, int dividerColor) {
        mLayoutHelper.b(insetTop, insetBottom, dividerWidth, dividerColor);
        invalidate();
    }

    /**
     * 仅显示右边框分割线
     */
    public void onlyShowRightDivider(int insetTop, int insetBottom, int dividerWidth, int dividerColor) {
        mLayoutHelper.c(insetTop, insetBottom, dividerWidth, dividerColor);
        invalidate();
    }

    /**
     * 更新顶部分割线
     */
    public void updateTopDivider(int dividerTopHeight, int dividerTopInsetLeft, int dividerTopInsetRight, int dividerTopColor) {
        mLayoutHelper.i(dividerTopHeight, dividerTopInsetLeft, dividerTopInsetRight, dividerTopColor);
        invalidate();
    }


    /**
     * 更新底部分割线
     */
    public void updateBottomDivider(int dividerBottomHeight, int dividerBottomInsetLeft, int dividerBottomInsetRight, int dividerBottomColor) {
        mLayoutHelper.f(dividerBottomHeight, dividerBottomInsetLeft, dividerBottomInsetRight, dividerBottomColor);
        invalidate();
    }

    /**
     * 更新左边框分割线
     */
    public void updateLeftDivider(int dividerLeftWidth, int dividerLeftInsetTop, int dividerLeftInsetBottom, int dividerLeftColor) {
        mLayoutHelper.g(dividerLeftWidth, dividerLeftInsetTop, dividerLeftInsetBottom, dividerLeftColor);
        invalidate();
    }

    /**
     * 更新右边框分割线
     */
    public void updateRightDivider(int dividerRightWidth, int dividerRightInsetTop, int dividerRightInsetBottom, int dividerRightColor) {
        mLayoutHelper.h(dividerRightWidth, dividerRightInsetTop, dividerRightInsetBottom, dividerRightColor);
        invalidate();
    }
}
