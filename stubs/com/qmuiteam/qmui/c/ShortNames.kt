// Stand-in for QMUI's helpers under the short names the callers import from com.qmuiteam.qmui.c
// (the maker's library, not served): written from the project's callers; each forwards to the named helper it matches.
package com.qmuiteam.qmui.c

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

object DisplayHelper {
    @JvmStatic fun dp2px(context: Context, dp: Int): Int = QMUIDisplayHelper.dp2px(context, dp)
}

/** Display helper. */
object f {
    @JvmStatic fun dp2px(context: Context, dp: Int): Int = QMUIDisplayHelper.dp2px(context, dp)
    @JvmStatic fun dpToPx(dp: Int): Int = QMUIDisplayHelper.dpToPx(dp)
    @JvmStatic fun getDensity(context: Context): Float = QMUIDisplayHelper.getDensity(context)
    @JvmStatic fun getScreenWidth(context: Context): Int = QMUIDisplayHelper.getScreenWidth(context)
    @JvmStatic fun getScreenHeight(context: Context): Int = QMUIDisplayHelper.getScreenHeight(context)
    @JvmStatic fun t(context: Context?, dp: Int): Int = QMUIDisplayHelper.dp2px(context, dp)
    @JvmStatic fun u(context: Context, px: Int): Int = QMUIDisplayHelper.px2dp(context, px)
}

/**
 * Drawable helper; also the type of the pressable spans that text views press with their own state.
 */
interface g {
    fun setPressed(pressed: Boolean)

    companion object {
        @JvmStatic fun B(drawable: Drawable?): Bitmap? = QMUIDrawableHelper.createBitmapFromDrawable(drawable)
        /** A non-null drawable always gives a bitmap (at least 1x1). */
        @JvmStatic @JvmName("BNonNull") fun B(drawable: Drawable): Bitmap = QMUIDrawableHelper.createBitmapFromDrawable(drawable)
        @JvmStatic fun d(drawable: Drawable?, color: Int) = QMUIDrawableHelper.setDrawableTintColor(drawable, color)
        @JvmStatic fun h(view: View, left: Int, top: Int, right: Int, bottom: Int): Bitmap? =
            QMUIDrawableHelper.createBitmapFromView(view, 1f, left, top, right, bottom)
        @JvmStatic fun v(context: Context?, resId: Int): Drawable? = QMUIDrawableHelper.getVectorDrawable(context, resId)
        @JvmStatic fun w(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)
    }
}

/** Keyboard helper. */
object h {
    @JvmStatic fun a(editText: EditText?, delay: Boolean) = QMUIKeyboardHelper.showKeyboard(editText, delay)
}

object l {
    @JvmStatic fun isNullOrEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()
}

/** Theme attribute helper. */
object n {
    @JvmStatic fun x(context: Context, attr: Int): Int = QMUIResHelper.getAttrColor(context, attr)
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
    /** Lays the activity under a status bar of [color]. */
    @JvmStatic fun a(activity: Activity?, color: Int) {
        val window = activity?.window ?: return
        com.qmuiteam.qmui.util.QMUIStatusBarHelper.translucent(window)
        window.statusBarColor = color
    }
}

/** Slide directions for [r]'s slide animations. */
enum class e(internal val direction: QMUIDirection) {
    aFc(QMUIDirection.LEFT_TO_RIGHT), aFd(QMUIDirection.BOTTOM_TO_TOP),
    aFe(QMUIDirection.RIGHT_TO_LEFT), aFf(QMUIDirection.TOP_TO_BOTTOM)
}

/** View helper. */
object r {
    @JvmStatic fun a(view: View?, duration: Int, listener: Animation.AnimationListener?, anim: Boolean, direction: e): Animation? =
        QMUIViewHelper.slideIn(view, duration, listener, anim, direction.direction)
    @JvmStatic fun b(view: View?, duration: Int, listener: Animation.AnimationListener?, anim: Boolean, direction: e): Animation? =
        QMUIViewHelper.slideOut(view, duration, listener, anim, direction.direction)
    @JvmStatic fun c(animator: Animator?) = QMUIViewHelper.clearValueAnimator(animator)
    /** The activity's content view. */
    @JvmStatic fun E(activity: Activity?): View =
        activity!!.findViewById<android.view.ViewGroup>(android.R.id.content)?.getChildAt(0) ?: activity.window.decorView
    @JvmStatic fun bA(view: View): Rect = QMUIViewHelper.calcViewScreenLocation(view)
    @JvmStatic fun bz(view: View): Rect = QMUIViewHelper.calcViewScreenLocation(view)
    @JvmStatic fun g(parent: View, stubId: Int, inflatedId: Int): View? = QMUIViewHelper.findViewFromViewStub(parent, stubId, inflatedId)
    @JvmStatic fun s(view: View?, expand: Int) = QMUIViewHelper.expendTouchArea(view, expand)
    @JvmStatic fun t(view: View, color: Int) = QMUIViewHelper.setBackgroundColorKeepPadding(view, color)
    @JvmStatic fun tg(): Boolean = QMUIViewHelper.getIsLastLineSpacingExtraError()
    @JvmStatic fun tk(): Boolean = QMUIViewHelper.getIsLastLineSpacingExtraError()
    @JvmStatic fun w(view: View, value: Int) = QMUIViewHelper.setPaddingRight(view, value)
    @JvmStatic fun x(view: View, value: Int) = QMUIViewHelper.setPaddingBottom(view, value)
    @JvmStatic fun y(view: View, value: Int) = QMUIViewHelper.setPaddingTop(view, value)
}

/** QMUI's custom typeface span under its short name: draws the text in [typeface] (c.b(family, typeface)). */
open class b(family: String, typeface: android.graphics.Typeface?) :
    com.qmuiteam.qmui.span.QMUICustomTypefaceSpan(family, typeface)
