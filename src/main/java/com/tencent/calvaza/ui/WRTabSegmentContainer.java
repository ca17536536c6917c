/*
 * A frame layout behind a tab bar whose bottom divider and shadow fade in with scrolling. init
 * turns both on at alpha zero. Callers then pass a scroll value, which is mapped linearly to an
 * alpha from 0 to 255. That alpha drives the divider directly and is scaled into the 0 to 0.15
 * range for the shadow.
 */
package com.tencent.calvaza.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.layout.QMUIFrameLayout;
import com.tencent.calvaza.util.ShadowTools;

public class WRTabSegmentContainer extends QMUIFrameLayout {
    private static final float SHADOW_ALPHA_MAX = 0.15f;
    private static final float SHADOW_ALPHA_MIN = 0.0f;
    private static final int SHADOW_ELEVATION = ShadowTools.SHADOW_ELEVATION;

    public WRTabSegmentContainer(Context context) {
        super(context);
        init();
    }

    public WRTabSegmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WRTabSegmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(ContextCompat.getColor(getContext(), com.tencent.calvaza.eink.R.color.topbar_bg));
        setDividerAndShadowEnabled(true);
        setDividerAndShadowAlpha(0);
    }

    public int computeAndSetDividerAndShadowAlpha(int cur) {
        return computeAndSetDividerAndShadowAlpha(cur, 0, getResources().getDimensionPixelSize(R.dimen.topbar_seperator_alpha_target_offset));
    }

    public int computeAndSetDividerAndShadowAlpha(int cur, int offset, int threshold) {
        // Clamps (cur - offset) / (threshold - offset) to 0..1, scales it by 255 and truncates:
        // with offset 0, threshold 100 and cur 50 the ratio 0.5 gives 127. A cur at or past the
        // threshold gives 255, and a cur below offset gives 0.
        int alphaInt = (int) (Math.max(0.0d, Math.min(((float) (cur - offset)) / ((float) (threshold - offset)), 1.0d)) * 255.0d);
        setDividerAndShadowAlpha(alphaInt);
        return alphaInt;
    }

    public void setDividerAndShadowAlpha(int alphaInt) {
        setBottomDividerAlpha(alphaInt);
        // An alpha of 127 becomes a shadow alpha of 127 / 255 * 0.15, about 0.075.
        setShadowAlpha(alphaInt / 255.0f * SHADOW_ALPHA_MAX + SHADOW_ALPHA_MIN);
    }

    public void setDividerAndShadowEnabled(boolean showDivider) {
        onlyShowBottomDivider(0, 0, showDivider ? getResources().getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.topbar_divider_height) : 0, ContextCompat.getColor(getContext(), com.tencent.calvaza.eink.R.color.topbar_divider));
        // Turning it off sets both the divider thickness and the elevation to 0.
        setShadowElevation(showDivider ? SHADOW_ELEVATION : 0);
    }
}
