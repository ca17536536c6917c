/*
 * Defines a constraint-layout base for member card views, with a nested drawable that paints a
 * white fill and two vector icons pinned near the bottom corners. The drawable loads its layers
 * once when constructed and recomputes the icon bounds on every draw from its current bounds, so
 * it follows whatever size it is given. @JvmOverloads gives Java callers both the one- and
 * two-argument constructors.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.qbar.R
import com.tencent.calvaza.ui._QMUIConstraintLayout

open class BaseMemberCardView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) :
        _QMUIConstraintLayout(context, attrs) {

    class MemberCardBg constructor(private val context: Context) : Drawable() {
        private val bg: ColorDrawable
        /**
         * Either icon may be null if the vector fails to load; draw then skips it.
         */
        private val iconCardLogoGray: Drawable?
        private val iconCalvaZaGray: Drawable?

        init {
            bg = ColorDrawable()
            bg.color = ContextCompat.getColor(context, R.color.white)

            iconCardLogoGray = QMUIDrawableHelper.getVectorDrawable(
                    context, com.tencent.calvaza.eink.R.drawable.icon_infinited_card_logo_text)
            iconCalvaZaGray = QMUIDrawableHelper.getVectorDrawable(
                    context, com.tencent.calvaza.eink.R.drawable.icon_infinited_card_signature)
        }

        override fun draw(canvas: Canvas) {
            val bounds = bounds
            bg.bounds = bounds
            bg.draw(canvas)
            if (iconCardLogoGray != null) {
                val left = bounds.left + QMUIDisplayHelper.dpToPx(16)
                // The logo sits 16dp from the left and 17dp above the bottom edge. Example: bottom
                // 300px, 17dp = 34px at density 2, icon height 20 gives top = 246.
                val top = bounds.bottom - QMUIDisplayHelper.dpToPx(17) - iconCardLogoGray.intrinsicHeight
                iconCardLogoGray.bounds.set(left, top, left + iconCardLogoGray.intrinsicWidth, top + iconCardLogoGray.intrinsicHeight)
                iconCardLogoGray.draw(canvas)
            }
            if (iconCalvaZaGray != null) {
                // The signature is right-aligned, 18dp from the right edge and 19dp above the
                // bottom, at its intrinsic size.
                val left = bounds.right - QMUIDisplayHelper.dpToPx(18) - iconCalvaZaGray.intrinsicWidth
                val top = bounds.bottom - QMUIDisplayHelper.dpToPx(19) - iconCalvaZaGray.intrinsicHeight
                iconCalvaZaGray.bounds.set(left, top, left + iconCalvaZaGray.intrinsicWidth, top + iconCalvaZaGray.intrinsicHeight)
                iconCalvaZaGray.draw(canvas)
            }
        }

        /**
         * Alpha and color filter set from outside are ignored, so the painted colors never change
         * this way.
         */
        override fun setAlpha(alpha: Int) {

        }

        override fun setColorFilter(colorFilter: ColorFilter?) {

        }

        override fun getOpacity(): Int {
            // UNKNOWN gives the framework no promise of opaque or transparent pixels.
            return PixelFormat.UNKNOWN
        }
    }
}
