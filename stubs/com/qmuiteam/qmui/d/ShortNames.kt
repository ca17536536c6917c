// Stand-in for QMUI's helpers under the short names the callers import from com.qmuiteam.qmui.d
// (the maker's library, not served): written from the project's callers; each forwards to the named helper it matches.
package com.qmuiteam.qmui.d

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

object DisplayHelper {
    @JvmStatic fun dpToPx(dp: Int): Int = QMUIDisplayHelper.dpToPx(dp)
    @JvmStatic fun sp2px(context: Context, sp: Int): Int = QMUIDisplayHelper.sp2px(context, sp)
}

object ResHelper {
    @JvmStatic fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)
}

object ViewHelper {
    @JvmStatic fun generateViewId(): Int = View.generateViewId()
}

/** Colour helper. */
object c_2 {
    @JvmStatic fun setColorAlpha(color: Int, alpha: Float): Int = QMUIColorHelper.setColorAlpha(color, alpha)
}

/** The same colour helper under the plain short name some callers reach it by (d.c). */
object c {
    @JvmStatic fun setColorAlpha(color: Int, alpha: Float): Int = QMUIColorHelper.setColorAlpha(color, alpha)
}

/** Device helper. */
object d {
    /** Whether the system is MIUI (its own float-window permission). */
    @JvmStatic fun tB(): Boolean = QMUIDeviceHelper.isXiaomi()
    @JvmStatic fun isMeizu(): Boolean = QMUIDeviceHelper.isMeizu()
    /** Whether the app may draw floating windows. */
    @JvmStatic fun J(context: Context): Boolean = QMUIDeviceHelper.isFloatWindowOpAllowed(context)
    /** Opens the system page that grants the float-window permission. */
    @JvmStatic fun aF(context: Context) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

/** Display helper. */
object f {
    @JvmField val DENSITY: Float = QMUIDisplayHelper.DENSITY
    @JvmStatic fun dpToPx(dp: Int): Int = QMUIDisplayHelper.dpToPx(dp)
    @JvmStatic fun getScreenWidth(context: Context): Int = QMUIDisplayHelper.getScreenWidth(context)
    @JvmStatic fun getScreenHeight(context: Context): Int = QMUIDisplayHelper.getScreenHeight(context)
    @JvmStatic fun t(context: Context?, dp: Int): Int = QMUIDisplayHelper.dp2px(context, dp)
    /** Height of the navigation bar under the app. */
    @JvmStatic fun M(context: Context): Int = QMUIDisplayHelper.getNavMenuHeight(context)
    /** Height of the status bar (counted while the bars show; dropped once it is hidden). */
    @JvmStatic fun N(context: Context): Int = QMUIDisplayHelper.getStatusBarHeight(context)
}

/** Drawable helper. */
object g {
    @JvmStatic fun C(drawable: Drawable?): Bitmap? = QMUIDrawableHelper.createBitmapFromDrawable(drawable)
    @JvmStatic fun c(drawable: Drawable?, color: Int) = QMUIDrawableHelper.setDrawableTintColor(drawable, color)
    @JvmStatic fun f(view: View, scale: Float): Bitmap? = QMUIDrawableHelper.createBitmapFromView(view, scale)
    @JvmStatic fun w(context: Context, resId: Int): Drawable? = QMUIDrawableHelper.getVectorDrawable(context, resId)
}

/** Theme attribute helper. */
object n {
    @JvmStatic fun A(context: Context, attr: Int): Int = QMUIResHelper.getAttrDimen(context, attr)
    @JvmStatic fun y(context: Context, attr: Int): Int = QMUIResHelper.getAttrColor(context, attr)
    @JvmStatic fun z(context: Context, attr: Int): Drawable? = QMUIResHelper.getAttrDrawable(context, attr)
}

/** Span helper. */
object o {
    @JvmStatic @JvmOverloads
    fun a(left: Boolean, iconPadding: Int, text: CharSequence?, icon: Drawable?, iconOffsetY: Int = 0): CharSequence =
        QMUISpanHelper.generateSideIconText(left, iconPadding, text, icon, iconOffsetY)
}

/** Status bar helper. */
object p {
    @JvmStatic fun D(activity: Activity?): Boolean = QMUIStatusBarHelper.setStatusBarDarkMode(activity)
}

/** View helper. */
object r {
    @JvmStatic fun generateViewId(): Int = View.generateViewId()
    @JvmStatic fun a(parent: ViewGroup, descendant: View, out: Rect) = QMUIViewHelper.getDescendantRect(parent, descendant, out)
    @JvmStatic fun b(view: View?, duration: Int, listener: Animation.AnimationListener?, anim: Boolean): Animation? =
        QMUIViewHelper.fadeOut(view, duration, listener, anim)
    @JvmStatic fun c(animator: Animator?) = QMUIViewHelper.clearValueAnimator(animator)
    @JvmStatic fun w(view: View, value: Int) = QMUIViewHelper.setPaddingRight(view, value)

    /**
     * Lays [color] over [view] with the alphas in [alphaArray] (0-255) over [duration] ms, as its foreground;
     * [listener] is asked each frame for a factor on that alpha.
     */
    @JvmStatic
    fun a(view: View, color: Int, alphaArray: IntArray, duration: Int, listener: OverLayListener?): Animator {
        val overlay = ColorDrawable(color)
        val anim = ValueAnimator.ofInt(*alphaArray)
        anim.duration = duration.toLong()
        anim.addUpdateListener {
            val factor = listener?.next() ?: 1f
            overlay.alpha = ((it.animatedValue as Int) * factor).toInt().coerceIn(0, 255)
            view.foreground = overlay
            view.invalidate()
        }
        anim.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) { view.foreground = null }
            override fun onAnimationCancel(animation: Animator) { view.foreground = null }
        })
        anim.start()
        return anim
    }

    interface OverLayListener {
        fun next(): Float
    }
}
