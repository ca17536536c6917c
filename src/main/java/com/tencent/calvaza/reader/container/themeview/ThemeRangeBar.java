/*
 * Range bar that restyles itself when the reader theme changes. updateTheme picks a thumb drawable
 * and three colors for each of the four known themes. setThumbIcon applies the drawable to both
 * thumb states and keeps it in mThumbIcon, and onMeasure then uses that drawable's height as the
 * view's exact height.
 */
package com.tencent.calvaza.reader.container.themeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIColorHelper;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.reader.theme.ThemeViewInf;
import com.tencent.calvaza.ui.base.Drawables;
import com.tencent.calvaza.ui.rangebar.RangeBar;

public class ThemeRangeBar extends RangeBar implements ThemeViewInf {
    /**
     * Set only by setThumbIcon and read by onMeasure; while it is null the bar measures with the
     * parent's height spec.
     */
    private Drawable mThumbIcon;

    public ThemeRangeBar(Context context) {
        super(context);
    }

    @Override
    public int getThemeViewId() {
        return com.tencent.calvaza.qr.R.id.reader_empty_theme;
    }

    @Override
    public int interceptTheme(int theme) {
        return theme;
    }

    @Nullable
    public Drawable getThumbIcon() {
        return mThumbIcon;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The thumb's intrinsic height replaces the parent's height spec: a 48px drawable gives
        // MeasureSpec EXACTLY 48, even if the parent offered 200 AT_MOST.
        super.onMeasure(widthMeasureSpec, mThumbIcon == null ? heightMeasureSpec :
                View.MeasureSpec.makeMeasureSpec(mThumbIcon.getIntrinsicHeight(), View.MeasureSpec.EXACTLY));
    }

    /**
     * Uses the same image for the normal and pressed thumbs, then requests layout because
     * onMeasure reads the new drawable's height.
     */
    public void setThumbIcon(@DrawableRes int thumb) {
        super.setThumbImageNormal(thumb);
        super.setThumbImagePressed(thumb);

        mThumbIcon = Drawables.getDrawable(getContext(), thumb);
        requestLayout();
    }

    /**
     * Forwards only: calling it directly changes the drawn thumb but leaves mThumbIcon as it was,
     * so the measured height still follows the earlier icon.
     */
    @Override
    @Deprecated
    public void setThumbImageNormal(int thumbBmp) {
        super.setThumbImageNormal(thumbBmp);
    }

    @Override
    @Deprecated
    public void setThumbImagePressed(int thumbImageBmp) {
        super.setThumbImagePressed(thumbImageBmp);
    }

    @Override
    public void updateTheme(int theme) {
        // Each known theme sets the thumb, the bar color (shade 11) and the connecting-line color
        // (shade 16) of its own palette. Any other theme value leaves the current look unchanged.
        switch (theme) {
            case R.xml.reader_green:
                setThumbIcon(com.tencent.calvaza.qr.R.drawable.icon_range_bar_thumb_green);
                setBarColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_green_11));
                setConnectingLineColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_green_16));
                // The tick color is the connecting-line color at half alpha; an opaque 0xFF336699
                // becomes 0x80336699.
                setSpacialTickColor(QMUIColorHelper.setColorAlpha(ContextCompat
                        .getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_green_16), 0.5f));

                break;
            case R.xml.reader_yellow:
                setThumbIcon(com.tencent.calvaza.qr.R.drawable.icon_range_bar_thumb_yellow);
                setBarColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_yellow_11));
                setConnectingLineColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_yellow_16));
                setSpacialTickColor(QMUIColorHelper.setColorAlpha(ContextCompat
                        .getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_yellow_16), 0.5f));

                break;
            case R.xml.reader_black:
                setThumbIcon(com.tencent.calvaza.qr.R.drawable.icon_range_bar_thumb_black);
                setBarColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_black_11));
                setConnectingLineColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_black_16));
                setSpacialTickColor(QMUIColorHelper.setColorAlpha(ContextCompat
                        .getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_black_16), 0.5f));

                break;
            case R.xml.default_white:
                setThumbIcon(com.tencent.calvaza.qr.R.drawable.icon_range_bar_thumb);
                setBarColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_white_11));
                setConnectingLineColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_white_16));
                setSpacialTickColor(QMUIColorHelper.setColorAlpha(ContextCompat
                        .getColor(getContext(), com.tencent.calvaza.qr.R.color.config_color_reader_white_16), 0.5f));

                break;
            default:
                break;
        }
    }

    public ThemeRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeRangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
