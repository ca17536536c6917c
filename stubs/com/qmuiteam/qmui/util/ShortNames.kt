// Stand-in for QMUI's util classes under the short names the callers import (e_2, f_2, p, i, j, l, e, h, c_2, r, d_2)
// (the maker's library, not served): written from the project's callers; each forwards to the named helper it matches.
package com.qmuiteam.qmui.util

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.Animation
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat

/** Display helper: dp/sp to px and screen sizes. */
object e_2 {
    /** Screen density (px per dp) of the system display (QMUIDisplayHelper.DENSITY). */
    @JvmField val a: Float = QMUIDisplayHelper.DENSITY
    @JvmStatic fun a(context: Context?, dp: Int): Int = QMUIDisplayHelper.dp2px(context, dp)
    @JvmStatic fun a(dp: Int): Int = QMUIDisplayHelper.dpToPx(dp)
    /** Screen density (px per dp) of [context]. */
    @JvmStatic fun a(context: Context): Float = QMUIDisplayHelper.getDensity(context)
    /** Screen width seen from [view]'s context. */
    @JvmStatic fun b(view: View): Int = QMUIDisplayHelper.getScreenWidth(view.context)
    /** Screen height seen from [view]'s context (b(view) is the width). */
    @JvmStatic fun a(view: View): Int = QMUIDisplayHelper.getScreenHeight(view.context)
    @JvmStatic fun c(context: Context): IntArray = QMUIDisplayHelper.getRealScreenSize(context)
    @JvmStatic fun c(context: Context, sp: Int): Int = QMUIDisplayHelper.sp2px(context, sp)
    @JvmStatic fun d(context: Context): Int = QMUIDisplayHelper.getScreenHeight(context)
    @JvmStatic fun e(context: Context): Int = QMUIDisplayHelper.getScreenWidth(context)
    @JvmStatic fun f(context: Context): Int = QMUIDisplayHelper.getStatusBarHeight(context)
}

/** dp to px (a second display-helper name). */
object e {
    @JvmStatic fun a(context: Context, dp: Int): Int = QMUIDisplayHelper.dp2px(context, dp)
    @JvmStatic fun a(dp: Int): Int = QMUIDisplayHelper.dpToPx(dp)
}

/** Drawable helper. */
object f_2 {
    @JvmStatic fun a(context: Context?, resId: Int): Drawable? = QMUIDrawableHelper.getVectorDrawable(context, resId)
    @JvmStatic fun a(drawable: Drawable?): Bitmap? = QMUIDrawableHelper.createBitmapFromDrawable(drawable)
    /** Tints [drawable] with [tintColor]. */
    @JvmStatic fun a(drawable: Drawable?, tintColor: Int) = QMUIDrawableHelper.setDrawableTintColor(drawable, tintColor)
    /** The view drawn into a bitmap at [scale]. */
    @JvmStatic fun a(view: View, scale: Float): Bitmap? = QMUIDrawableHelper.createBitmapFromView(view, scale)
}

/** Slide directions for [p]'s slide animations. */
enum class d_2 { LEFT_TO_RIGHT, TOP_TO_BOTTOM, RIGHT_TO_LEFT, BOTTOM_TO_TOP;
    internal fun named(): QMUIDirection = QMUIDirection.valueOf(name)
}

/** View helper. */
object p {
    @JvmStatic fun a(): Int = QMUIViewHelper.generateViewId()
    @JvmStatic fun b(): Int = QMUIViewHelper.generateViewId()
    @JvmStatic fun a(animator: Animator?) = QMUIViewHelper.clearValueAnimator(animator)
    @JvmStatic fun a(view: View, drawable: Drawable?) = QMUIViewHelper.setBackgroundKeepingPadding(view, drawable)
    @JvmStatic fun a(view: View, disallow: Boolean) = QMUIViewHelper.safeRequestDisallowInterceptTouchEvent(view, disallow)
    @JvmStatic fun a(parent: ViewGroup, descendant: View, out: Rect) = QMUIViewHelper.getDescendantRect(parent, descendant, out)
    @JvmStatic fun a(parent: View, stubId: Int, inflatedId: Int, layoutId: Int): View? = QMUIViewHelper.findViewFromViewStub(parent, stubId, inflatedId, layoutId)
    @JvmStatic fun a(view: View, bgColor: Int, alphaColor: Int, duration: Long): Animator = QMUIViewHelper.playViewBackgroundAnimation(view, bgColor, alphaColor, duration)
    @JvmStatic fun a(view: View?, duration: Int, listener: Animation.AnimationListener?, anim: Boolean): Animation? = QMUIViewHelper.fadeIn(view, duration, listener, anim)
    @JvmStatic fun b(view: View?, duration: Int, listener: Animation.AnimationListener?, anim: Boolean): Animation? = QMUIViewHelper.fadeOut(view, duration, listener, anim)
    @JvmStatic fun a(view: View?, duration: Int, listener: Animation.AnimationListener?, anim: Boolean, direction: d_2): Animation? =
        QMUIViewHelper.slideIn(view, duration, listener, anim, direction.named())
    @JvmStatic fun b(view: View?, duration: Int, listener: Animation.AnimationListener?, anim: Boolean, direction: d_2): Animation? =
        QMUIViewHelper.slideOut(view, duration, listener, anim, direction.named())
    @JvmStatic fun b(view: View, color: Int) = QMUIViewHelper.setBackgroundColorKeepPadding(view, color)
    /** The background colour set without losing the padding (the form some callers name a). */
    @JvmStatic fun a(view: View, color: Int) = QMUIViewHelper.setBackgroundColorKeepPadding(view, color)
    @JvmStatic fun a(imageView: ImageView, color: Int) = QMUIViewHelper.setImageViewTintColor(imageView, color)
    @JvmStatic fun c(view: View, drawableRes: Int) =
        QMUIViewHelper.setBackgroundKeepingPadding(view, if (drawableRes == 0) null else ContextCompat.getDrawable(view.context, drawableRes))
    @JvmStatic fun d(view: View, value: Int) = QMUIViewHelper.setPaddingBottom(view, value)
    @JvmStatic fun e(view: View, value: Int) = QMUIViewHelper.setPaddingLeft(view, value)
    @JvmStatic fun f(view: View, value: Int) = QMUIViewHelper.setPaddingRight(view, value)
    @JvmStatic fun g(view: View, value: Int) = QMUIViewHelper.setPaddingTop(view, value)
}

/** Notch helper. */
object i {
    @JvmStatic fun a(): Boolean = QMUINotchHelper.isNotchOfficialSupport()
    @JvmStatic fun b(view: View?): Int = QMUINotchHelper.getSafeInsetBottom(view)
    @JvmStatic fun c(view: View?): Int = QMUINotchHelper.getSafeInsetLeft(view)
    @JvmStatic fun e(view: View?): Int = QMUINotchHelper.getSafeInsetRight(view)
    @JvmStatic fun f(view: View?): Int = QMUINotchHelper.getSafeInsetTop(view)
    @JvmStatic fun h(view: View?): Boolean = QMUINotchHelper.hasNotch(view)
}

/** Theme attribute helper. */
object j {
    @JvmStatic fun b(context: Context, attr: Int): Int = QMUIResHelper.getAttrDimen(context, attr)
    @JvmStatic fun b(context: Context, theme: android.content.res.Resources.Theme?, attr: Int): Drawable? = QMUIResHelper.getAttrDrawable(context, theme, attr)
    @JvmStatic fun c(context: Context, attr: Int): Drawable? = QMUIResHelper.getAttrDrawable(context, attr)
}

/** Status bar helper. */
object l {
    /** Keeps the window's status bar see-through. */
    @JvmStatic fun a(window: Window?) { if (window != null) QMUIStatusBarHelper.translucent(window) }
    /** The status bar height in px. */
    @JvmStatic fun a(context: Context): Int = QMUIStatusBarHelper.getStatusbarHeight(context)
    /** Dark status bar mode (light icons); b is the light mode. */
    @JvmStatic fun a(activity: Activity?): Boolean = QMUIStatusBarHelper.setStatusBarDarkMode(activity)
    @JvmStatic fun b(activity: Activity?): Boolean = QMUIStatusBarHelper.setStatusBarLightMode(activity)
}

/** Keyboard helper. */
object h {
    /** Tells [listener] when the keyboard shows or hides in [activity]. */
    @JvmStatic
    fun a(activity: Activity, listener: c_2?) {
        val root = activity.window?.decorView ?: return
        if (listener == null) return
        var wasVisible = false
        val l = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            root.getWindowVisibleDisplayFrame(r)
            val heightDiff = root.rootView.height - r.height()
            val visible = heightDiff > root.rootView.height / 4
            if (visible != wasVisible) {
                wasVisible = visible
                listener.onVisibilityChanged(visible, if (visible) heightDiff else 0)
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(l)
    }

    @JvmStatic fun a(editText: EditText?, delay: Boolean) = QMUIKeyboardHelper.showKeyboard(editText, delay)
    @JvmStatic fun b(view: View?): Boolean = QMUIKeyboardHelper.hideKeyboard(view)

    interface c_2 {
        /** Returns whether the listener is done (the callers' results are not read here). */
        fun onVisibilityChanged(visible: Boolean, keyboardHeightInPx: Int): Boolean
    }
}

/** Device check: whether the platform draws a rounded / notched display (API 26+ cutout support). */
object c_2 {
    @JvmStatic fun a(): Boolean = QMUINotchHelper.isNotchOfficialSupport()
}

/** Window inset helper. */
object r {
    @JvmStatic fun a(viewGroup: ViewGroup, insets: WindowInsetsCompat?): WindowInsetsCompat =
        QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(viewGroup, insets)
    @JvmStatic fun a(viewGroup: ViewGroup, insets: Rect?): Boolean =
        QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(viewGroup, insets)
}
