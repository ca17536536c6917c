/*
 * A theme-aware text view with a write icon to the left of the text. It draws its border, rounded
 * corners, shadow and top and bottom dividers through a QMUILayoutHelper. Measure specs also pass
 * through the helper, so any width or height limit is applied before the normal text measuring.
 * Every public setter forwards to the helper and then redraws or relays out. updateTheme reads
 * four colors from ThemeManager and reapplies the background, the text and icon color, and both
 * dividers.
 */
package com.tencent.calvaza.reader.container.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.layout.QMUILayoutHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIDrawableHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.container.themeview.ThemeTextView;
import com.tencent.calvaza.reader.theme.ThemeManager;
import com.tencent.calvaza.util.ShadowTools;

public class ReaderWriteReviewTv extends ThemeTextView {
    /**
     * The helper holds all border, radius, shadow, divider and size-limit state for this view.
     */
    private QMUILayoutHelper mLayoutHelper;
    private Drawable mWriteIcon;
    /**
     * This is the left and right inset of the bottom divider, set by updateTheme; the top divider
     * uses no inset.
     */
    private int mDividerInset;

    public ReaderWriteReviewTv(Context context) {
        this(context, null);
    }

    public ReaderWriteReviewTv(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The helper must be created first, because the setters called next dereference it.
        mLayoutHelper = new QMUILayoutHelper(context, attrs, 0, this);
        setShowBorderOnlyBeforeL(false);
        setShadowElevation(ShadowTools.SHADOW_ELEVATION_BOTTOM_BAR);

        mWriteIcon = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_reading_new_review);
        if (null != mWriteIcon) {
            // mutate keeps the tint below from changing other drawables loaded from the same
            // resource.
            mWriteIcon.mutate();
            // This starting tint lasts only until updateTheme tints the icon with the theme's text
            // color.
            QMUIDrawableHelper.setDrawableTintColor(mWriteIcon, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_reader_white_06));
        }

        setCompoundDrawablePadding(QMUIDisplayHelper.dp2px(context, 12));
        setCompoundDrawablesWithIntrinsicBounds(mWriteIcon, null, null, null);
        setShadowAlpha(0.9f);
        mDividerInset = QMUIDisplayHelper.dp2px(context, 20);
    }

    @Override
    public int getThemeViewId() {
        return com.tencent.calvaza.qr.R.id.reader_empty_theme;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dividers and the border are drawn after the content, so they appear on top of it.
        super.dispatchDraw(canvas);
        mLayoutHelper.drawDividers(canvas, getWidth(), getHeight());
        mLayoutHelper.dispatchRoundBorderDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper may narrow these specs to the limits stored by setWidthLimit and
        // setHeightLimit.
        int widthSpec = mLayoutHelper.getMeasuredWidthSpec(widthMeasureSpec);
        int heightSpec = mLayoutHelper.getMeasuredHeightSpec(heightMeasureSpec);
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * 仅在低于 Android L 的版本上才显示边框
     */
    public void setShowBorderOnlyBeforeL(boolean showBorderOnlyBeforeL) {
        mLayoutHelper.setShowBorderOnlyBeforeL(showBorderOnlyBeforeL);
        invalidate();
    }

    /**
     * 设置边框色值
     */
    public void setBorderColor(@ColorInt int borderColor) {
        mLayoutHelper.setBorderColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        mLayoutHelper.setBorderWidth(borderWidth);
        invalidate();
    }

    public void setRadius(int radius) {
        // This changes only the radius and keeps the helper's current elevation and alpha.
        mLayoutHelper.setRadiusAndShadow(radius, mLayoutHelper.getShadowElevation(), mLayoutHelper.getShadowAlpha());
    }

    public void setRadiusAndShadow(int radius, int shadowElevation, float shadowAlpha) {
        mLayoutHelper.setRadiusAndShadow(radius, shadowElevation, shadowAlpha);
    }

    /**
     * 设置顶部和底部分割线
     *
     * @param topInsetLeft        顶部分割线相对于左边的偏移量
     * @param topInsetRight       顶部分割线相对于右边的偏移量
     * @param topDividerHeight    顶部分割线高度，单位px
     * @param topDividerColor     顶部分割线color
     * @param bottomInsetLeft     底部分割线相对于左边的偏移量
     * @param bottomInsetRight    底部分割线相对于右边的偏移量
     * @param bottomDividerHeight 底部分割线高度，单位px
     * @param bottomDividerColor  底部分割线color
     */
    public void setDividerConfig(int topInsetLeft, int topInsetRight, int topDividerHeight, int topDividerColor, int bottomInsetLeft, int bottomInsetRight, int bottomDividerHeight, int bottomDividerColor) {
        mLayoutHelper.updateTopDivider(topInsetLeft, topInsetRight, topDividerHeight, topDividerColor);
        mLayoutHelper.updateBottomDivider(bottomInsetLeft, bottomInsetRight, bottomDividerHeight, bottomDividerColor);
        invalidate();
    }

    public void setShadowAlpha(float shadowAlpha) {
        mLayoutHelper.setShadowAlpha(shadowAlpha);
    }

    public void setShadowElevation(int shadowElevation) {
        mLayoutHelper.setShadowElevation(shadowElevation);
    }

    public void setUseThemeGeneralShadowElevation() {
        mLayoutHelper.setUseThemeGeneralShadowElevation();
    }

    public void onlyShowTopDivider(int leftInset, int rightInset, int dividerHeight, @ColorInt int dividerColor) {
        mLayoutHelper.onlyShowTopDivider(leftInset, rightInset, dividerHeight, dividerColor);
        invalidate();
    }

    public void onlyShowBottomDivider(int leftInset, int rightInset, int dividerHeight, @ColorInt int dividerColor) {
        mLayoutHelper.onlyShowBottomDivider(leftInset, rightInset, dividerHeight, dividerColor);
        invalidate();
    }

    public void setHeightLimit(int maxHeight) {
        // Layout is redone only when the helper reports that the limit actually changed.
        if (mLayoutHelper.setHeightLimit(maxHeight)) {
            requestLayout();
            invalidate();
        }
    }

    public void setWidthLimit(int maxWidth) {
        if (mLayoutHelper.setWidthLimit(maxWidth)) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void updateTheme(int theme) {
        super.updateTheme(theme);

        // Each color is looked up by its index within the given theme.
        int mBackgroundColor = ThemeManager.getInstance().getColorInTheme(theme,31);
        int mTextColor = ThemeManager.getInstance().getColorInTheme(theme,6);
        int mTopDividerColor = ThemeManager.getInstance().getColorInTheme(theme, 33);
        int mBottomDividerColor = ThemeManager.getInstance().getColorInTheme(theme, 11);

        setBackgroundColor(mBackgroundColor);
        setTextColor(mTextColor);
        if (null != mWriteIcon) {
            // The icon takes the text color, so the icon and the label match in every theme.
            QMUIDrawableHelper.setDrawableTintColor(mWriteIcon, mTextColor);
        }
        setCompoundDrawablesWithIntrinsicBounds(mWriteIcon, null, null, null);
        // The top divider spans the full width at 1px. The bottom divider is also 1px and inset by
        // mDividerInset on both sides; for example, at a density of 2, 20dp becomes 40px, so a
        // 400px-wide view gets a 320px bottom line.
        setDividerConfig(0, 0, 1, mTopDividerColor, mDividerInset, mDividerInset, 1, mBottomDividerColor);
    }
}
