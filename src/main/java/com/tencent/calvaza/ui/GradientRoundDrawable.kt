package com.tencent.calvaza.ui

import android.graphics.Rect
import android.graphics.drawable.GradientDrawable

/**
 * A gradient background with round corners. With radiusAdjustBounds on, the corner radius follows
 * the bounds (half the shorter side, a capsule); off, the radius set with setCornerRadius stays.
 */
class GradientRoundDrawable : GradientDrawable() {
    private var radiusAdjustBounds = true

    fun setRadiusAdjustBounds(radiusAdjustBounds: Boolean) {
        this.radiusAdjustBounds = radiusAdjustBounds
        if (radiusAdjustBounds) {
            adjustRadius(bounds)
        }
    }

    override fun onBoundsChange(r: Rect) {
        super.onBoundsChange(r)
        if (radiusAdjustBounds) {
            adjustRadius(r)
        }
    }

    private fun adjustRadius(r: Rect) {
        cornerRadius = Math.min(r.width(), r.height()) / 2f
    }
}
