// Stand-in for QMUI's QMUILayoutHelper under the short name 'a' the callers use (the maker's library,
// not served): written from the project's callers (_WRLinearLayout, _WRFrameLayout,
// WRConstraintLayout, WRHorizontalScrollView), whose wrapper methods name what each short call does.
package com.qmuiteam.qmui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class a extends QMUILayoutHelper {
    public a(Context context, AttributeSet attrs, int defAttr, View owner) {
        super(context, attrs, defAttr, owner);
    }

    /** drawDividers */
    public void a(Canvas canvas, int w, int h) { drawDividers(canvas, w, h); }

    /** dispatchRoundBorderDraw */
    public void a(Canvas canvas) { dispatchRoundBorderDraw(canvas); }

    /** getMeasuredWidthSpec */
    public int b(int widthMeasureSpec) { return getMeasuredWidthSpec(widthMeasureSpec); }

    /** getMeasuredHeightSpec */
    public int a(int heightMeasureSpec) { return getMeasuredHeightSpec(heightMeasureSpec); }

    /**
     * handleMiniWidth: the spec to measure the owner again with when its measured width is under its
     * minimum width; this helper keeps no minimum, so the spec is returned unchanged.
     */
    public int b(int widthMeasureSpec, int measuredWidth) { return widthMeasureSpec; }

    /** handleMiniHeight: as b(int, int), for the height. */
    public int a(int heightMeasureSpec, int measuredHeight) { return heightMeasureSpec; }

    /** getHideRadiusSide */
    public int a() { return getHideRadiusSide(); }

    /** getShadowElevation */
    public int e() { return getShadowElevation(); }

    /** getShadowAlpha */
    public float c() { return getShadowAlpha(); }

    /** setRadiusAndShadow(radius, shadowElevation, shadowAlpha) */
    public void a(int radius, int shadowElevation, float shadowAlpha) { setRadiusAndShadow(radius, shadowElevation, shadowAlpha); }

    /** setRadiusAndShadow(radius, hideRadiusSide, shadowElevation, shadowAlpha) */
    public void a(int radius, int hideRadiusSide, int shadowElevation, float shadowAlpha) {
        setRadiusAndShadow(radius, hideRadiusSide, shadowElevation, shadowAlpha);
    }

    /** setShadowAlpha */
    public void a(float shadowAlpha) { setShadowAlpha(shadowAlpha); }

    /** setShadowElevation */
    public void j(int shadowElevation) { setShadowElevation(shadowElevation); }

    /** setUseThemeGeneralShadowElevation */
    public void k() { setUseThemeGeneralShadowElevation(); }

    /** setOuterNormalColor */
    public void g(int color) { setOuterNormalColor(color); }

    /** setHeightLimit: true when the limit changed. */
    public boolean d(int heightLimit) { return setHeightLimit(heightLimit); }

    /** setWidthLimit: true when the limit changed. */
    public boolean l(int widthLimit) { return setWidthLimit(widthLimit); }

    /** setShowBorderOnlyBeforeL */
    public void b(boolean showBorderOnlyBeforeL) { setShowBorderOnlyBeforeL(showBorderOnlyBeforeL); }

    /** onlyShowTopDivider */
    public void d(int i1, int i2, int i3, int color) { onlyShowTopDivider(i1, i2, i3, color); }

    /** onlyShowBottomDivider */
    public void a(int i1, int i2, int i3, int color) { onlyShowBottomDivider(i1, i2, i3, color); }

    /** onlyShowLeftDivider */
    public void b(int i1, int i2, int i3, int color) { onlyShowLeftDivider(i1, i2, i3, color); }

    /** onlyShowRightDivider */
    public void c(int i1, int i2, int i3, int color) { onlyShowRightDivider(i1, i2, i3, color); }

    /** updateTopDivider */
    public void i(int i1, int i2, int i3, int color) { updateTopDivider(i1, i2, i3, color); }

    /** updateBottomDivider */
    public void f(int i1, int i2, int i3, int color) { updateBottomDivider(i1, i2, i3, color); }

    /** updateLeftDivider */
    public void g(int i1, int i2, int i3, int color) { updateLeftDivider(i1, i2, i3, color); }

    /** updateRightDivider */
    public void h(int i1, int i2, int i3, int color) { updateRightDivider(i1, i2, i3, color); }
}
