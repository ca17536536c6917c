// Stand-in for QMUI's round-button drawable under the short name a_2 (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * A GradientDrawable filled with a colour list and stroked with a width and colour list, both following the
 * view's state; with "radius adjust bounds" its corner radius is half its shorter side (a pill).
 * Short names kept by the callers: aV(b) = setIsRadiusAdjustBounds, b(w, c) = setStrokeData.
 */
public class a_2 extends GradientDrawable {
    private boolean mRadiusAdjustBounds = true;
    private ColorStateList mFillColors;
    private int mStrokeWidth = 0;
    private ColorStateList mStrokeColors;

    public a_2() { super(); }

    public void setBgData(ColorStateList colors) {
        mFillColors = colors;
        int color = colors == null ? 0 : colors.getColorForState(getState(), colors.getDefaultColor());
        super.setColor(color);
    }

    public void setStrokeData(int width, ColorStateList colors) {
        mStrokeWidth = width;
        mStrokeColors = colors;
        int color = colors == null ? 0 : colors.getColorForState(getState(), colors.getDefaultColor());
        setStroke(width, color);
    }

    public int getStrokeWidth() { return mStrokeWidth; }

    public void setIsRadiusAdjustBounds(boolean isRadiusAdjustBounds) {
        mRadiusAdjustBounds = isRadiusAdjustBounds;
        Rect b = getBounds();
        if (isRadiusAdjustBounds && !b.isEmpty()) setCornerRadius(Math.min(b.width(), b.height()) / 2f);
    }

    public boolean isRadiusAdjustBounds() { return mRadiusAdjustBounds; }

    public void aV(boolean isRadiusAdjustBounds) { setIsRadiusAdjustBounds(isRadiusAdjustBounds); }
    public void b(int width, ColorStateList colors) { setStrokeData(width, colors); }

    @Override
    public void setColor(int argb) {
        mFillColors = null;
        super.setColor(argb);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        if (mFillColors != null) { super.setColor(mFillColors.getColorForState(stateSet, mFillColors.getDefaultColor())); changed = true; }
        if (mStrokeColors != null) { setStroke(mStrokeWidth, mStrokeColors.getColorForState(stateSet, mStrokeColors.getDefaultColor())); changed = true; }
        return changed;
    }

    @Override
    public boolean isStateful() {
        return (mFillColors != null && mFillColors.isStateful()) || (mStrokeColors != null && mStrokeColors.isStateful()) || super.isStateful();
    }

    @Override
    protected void onBoundsChange(Rect r) {
        super.onBoundsChange(r);
        if (mRadiusAdjustBounds) setCornerRadius(Math.min(r.width(), r.height()) / 2f);
    }
}
