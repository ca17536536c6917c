// Stand-in for QMUI's QMUIRadiusImageView2 (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.qmuiteam.qmui.layout.IQMUILayout;
import com.qmuiteam.qmui.layout.QMUILayoutHelper;

/** An image view clipped to its corner radius (or to a circle) that draws its border, shadow and dividers like the QMUI layouts. */
public class QMUIRadiusImageView2 extends AppCompatImageView implements IQMUILayout {
    protected QMUILayoutHelper mLayoutHelper;
    private boolean mIsCircle = false;

    public QMUIRadiusImageView2(Context context) { this(context, null); }
    public QMUIRadiusImageView2(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public QMUIRadiusImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLayoutHelper = new QMUILayoutHelper(context, attrs, defStyleAttr, this);
        setChangeAlphaWhenPress(false);
    }

    private boolean mChangeAlphaWhenPress;
    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) { mChangeAlphaWhenPress = changeAlphaWhenPress; }
    public boolean getChangeAlphaWhenPress() { return mChangeAlphaWhenPress; }

    @Override public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mChangeAlphaWhenPress) setAlpha(pressed ? 0.5f : 1f);
    }

    /** Clips to a circle whose diameter is the smaller side. */
    public void setCircle(boolean isCircle) {
        if (mIsCircle != isCircle) { mIsCircle = isCircle; applyCircle(getWidth(), getHeight()); invalidate(); }
    }
    public boolean isCircle() { return mIsCircle; }

    private void applyCircle(int w, int h) {
        if (mIsCircle && w > 0 && h > 0) mLayoutHelper.setRadius(Math.min(w, h) / 2);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyCircle(w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(mLayoutHelper.getMeasuredWidthSpec(widthMeasureSpec), mLayoutHelper.getMeasuredHeightSpec(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLayoutHelper.drawDividers(canvas, getWidth(), getHeight());
        mLayoutHelper.dispatchRoundBorderDraw(canvas);
    }

    @Override public void setRadius(int radius) { mLayoutHelper.setRadius(radius); }
    /** The corner radius in px, on all four corners: setRadius under the name some callers use. */
    public void setCornerRadius(int radius) { setRadius(radius); }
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
    /** Short names some callers use: a(radius, shadowElevation, shadowAlpha) = setRadiusAndShadow, a(flag) = setShowBorderOnlyBeforeL. */
    public void a(int radius, int shadowElevation, float shadowAlpha) { setRadiusAndShadow(radius, shadowElevation, shadowAlpha); }
    public void a(boolean showBorderOnlyBeforeL) { setShowBorderOnlyBeforeL(showBorderOnlyBeforeL); }
    @Override public void setOuterNormalColor(int color) { mLayoutHelper.setOuterNormalColor(color); }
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
