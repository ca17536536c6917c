// Stand-in for QMUI's QMUIFrameLayout (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.qmuiteam.qmui.layout.IQMUILayout;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

/** FrameLayout that clips to its corner radius and draws the border and dividers its callers set. */
public class QMUIFrameLayout extends FrameLayout implements IQMUILayout {
    protected QMUILayoutHelper mLayoutHelper;

    public QMUIFrameLayout(Context context) { this(context, null); }
    public QMUIFrameLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutHelper = new QMUILayoutHelper(context, attrs, defStyleAttr, this);
    }

    private boolean mChangeAlphaWhenPress;
    private boolean mChangeAlphaWhenDisable = true;

    /** Whether the view half-fades while pressed. */
    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) { mChangeAlphaWhenPress = changeAlphaWhenPress; }
    public boolean getChangeAlphaWhenPress() { return mChangeAlphaWhenPress; }
    /** The same flag under the boolean-getter name (Kotlin reads it as isChangeAlphaWhenPress). */
    public boolean isChangeAlphaWhenPress() { return mChangeAlphaWhenPress; }
    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) { mChangeAlphaWhenDisable = changeAlphaWhenDisable; setEnabled(isEnabled()); }

    @Override public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // A fixed 0.5 alpha is used for the pressed and disabled states, whereas the library reads
        // those alpha values from theme attributes.
        if (mChangeAlphaWhenPress && isEnabled()) setAlpha(pressed ? 0.5f : 1f);
    }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mChangeAlphaWhenDisable) setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the helper's spec adjustment runs here; the library measures again afterwards to
        // enforce the helper's minimum width and height, a pass this stub skips.
        super.onMeasure(mLayoutHelper.getMeasuredWidthSpec(widthMeasureSpec), mLayoutHelper.getMeasuredHeightSpec(heightMeasureSpec));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mLayoutHelper.drawDividers(canvas, getWidth(), getHeight());
        mLayoutHelper.dispatchRoundBorderDraw(canvas);
    }

    public boolean setWidthLimit(int widthLimit) { boolean c = mLayoutHelper.setWidthLimit(widthLimit); if (c) requestLayout(); return c; }
    public boolean setHeightLimit(int heightLimit) { boolean c = mLayoutHelper.setHeightLimit(heightLimit); if (c) requestLayout(); return c; }

    @Override public void setRadius(int radius) { mLayoutHelper.setRadius(radius); }
    @Override public void setRadius(int radius, int hideRadiusSide) { mLayoutHelper.setRadius(radius, hideRadiusSide); }
    @Override public int getRadius() { return mLayoutHelper.getRadius(); }
    @Override public void setHideRadiusSide(int hideRadiusSide) { mLayoutHelper.setHideRadiusSide(hideRadiusSide); }
    @Override public int getHideRadiusSide() { return mLayoutHelper.getHideRadiusSide(); }
    @Override public void setRadiusAndShadow(int radius, int shadowElevation, float shadowAlpha) { mLayoutHelper.setRadiusAndShadow(radius, shadowElevation, shadowAlpha); }
    @Override public void setRadiusAndShadow(int radius, int hideRadiusSide, int shadowElevation, float shadowAlpha) { mLayoutHelper.setRadiusAndShadow(radius, hideRadiusSide, shadowElevation, shadowAlpha); }
    @Override public void setShadowElevation(int elevation) { mLayoutHelper.setShadowElevation(elevation); }
    @Override public int getShadowElevation() { return mLayoutHelper.getShadowElevation(); }
    @Override public void setShadowAlpha(float shadowAlpha) { mLayoutHelper.setShadowAlpha(shadowAlpha); }
    @Override public float getShadowAlpha() { return mLayoutHelper.getShadowAlpha(); }
    @Override public void setUseThemeGeneralShadowElevation() { mLayoutHelper.setUseThemeGeneralShadowElevation(); }
    @Override public void setShowBorderOnlyBeforeL(boolean showBorderOnlyBeforeL) { mLayoutHelper.setShowBorderOnlyBeforeL(showBorderOnlyBeforeL); }
    @Override public void setOuterNormalColor(int color) { mLayoutHelper.setOuterNormalColor(color); }
    /**
     * The library's border and divider setters call invalidate() after updating the helper; these
     * stub wrappers do not, so a new border or divider value shows only at the next redraw.
     */
    @Override public void setBorderColor(int borderColor) { mLayoutHelper.setBorderColor(borderColor); }
    @Override public int getBorderColor() { return mLayoutHelper.getBorderColor(); }
    @Override public void setBorderWidth(int borderWidth) { mLayoutHelper.setBorderWidth(borderWidth); }
    @Override public int getBorderWidth() { return mLayoutHelper.getBorderWidth(); }
    @Override public void updateTopDivider(int topInsetLeft, int topInsetRight, int topDividerHeight, int topDividerColor) { mLayoutHelper.updateTopDivider(topInsetLeft, topInsetRight, topDividerHeight, topDividerColor); }
    @Override public void updateBottomDivider(int bottomInsetLeft, int bottomInsetRight, int bottomDividerHeight, int bottomDividerColor) { mLayoutHelper.updateBottomDivider(bottomInsetLeft, bottomInsetRight, bottomDividerHeight, bottomDividerColor); }
    @Override public void updateLeftDivider(int leftInsetTop, int leftInsetBottom, int leftDividerWidth, int leftDividerColor) { mLayoutHelper.updateLeftDivider(leftInsetTop, leftInsetBottom, leftDividerWidth, leftDividerColor); }
    @Override public void updateRightDivider(int rightInsetTop, int rightInsetBottom, int rightDividerWidth, int rightDividerColor) { mLayoutHelper.updateRightDivider(rightInsetTop, rightInsetBottom, rightDividerWidth, rightDividerColor); }
    @Override public void onlyShowTopDivider(int topInsetLeft, int topInsetRight, int topDividerHeight, int topDividerColor) { mLayoutHelper.onlyShowTopDivider(topInsetLeft, topInsetRight, topDividerHeight, topDividerColor); }
    @Override public void onlyShowBottomDivider(int bottomInsetLeft, int bottomInsetRight, int bottomDividerHeight, int bottomDividerColor) { mLayoutHelper.onlyShowBottomDivider(bottomInsetLeft, bottomInsetRight, bottomDividerHeight, bottomDividerColor); }
    @Override public void onlyShowLeftDivider(int leftInsetTop, int leftInsetBottom, int leftDividerWidth, int leftDividerColor) { mLayoutHelper.onlyShowLeftDivider(leftInsetTop, leftInsetBottom, leftDividerWidth, leftDividerColor); }
    @Override public void onlyShowRightDivider(int rightInsetTop, int rightInsetBottom, int rightDividerWidth, int rightDividerColor) { mLayoutHelper.onlyShowRightDivider(rightInsetTop, rightInsetBottom, rightDividerWidth, rightDividerColor); }
    @Override public void setTopDividerAlpha(int dividerAlpha) { mLayoutHelper.setTopDividerAlpha(dividerAlpha); }
    @Override public void setBottomDividerAlpha(int dividerAlpha) { mLayoutHelper.setBottomDividerAlpha(dividerAlpha); }
    @Override public void setLeftDividerAlpha(int dividerAlpha) { mLayoutHelper.setLeftDividerAlpha(dividerAlpha); }
    @Override public void setRightDividerAlpha(int dividerAlpha) { mLayoutHelper.setRightDividerAlpha(dividerAlpha); }
}
