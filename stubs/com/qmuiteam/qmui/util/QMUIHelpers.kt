// Stand-in for QMUI's small util helpers (QMUIKeyboardHelper, QMUIStatusBarHelper, QMUISpanHelper, QMUIResHelper,
// QMUIWindowInsetHelper, QMUIWindowHelper, QMUIColorHelper, QMUIDeviceHelper, QMUINotchHelper, QMUILangHelper,
// QMUIViewOffsetHelper, AnimatorUtils, ResHelper) (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.util

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.qmuiteam.qmui.widget.IWindowInsetLayout

object QMUIKeyboardHelper {
    @JvmStatic
    fun showKeyboard(editText: EditText?, delay: Boolean) {
        if (editText == null) return
        val show = Runnable {
            editText.requestFocus()
            (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
        if (delay) editText.postDelayed(show, 200) else show.run()
    }

    @JvmStatic
    fun showKeyboard(editText: EditText?, delay: Int) {
        if (editText == null) return
        editText.postDelayed({ showKeyboard(editText, false) }, delay.toLong())
    }

    @JvmStatic
    fun hideKeyboard(view: View?): Boolean {
        if (view == null) return false
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return false
        return imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The keyboard counts as shown when the window's visible area misses more than a quarter of the root. */
    @JvmStatic
    fun isKeyboardVisible(activity: Activity): Boolean {
        val root = activity.window?.decorView ?: return false
        val r = Rect()
        root.getWindowVisibleDisplayFrame(r)
        val height = root.rootView.height
        return height > 0 && height - r.bottom > height / 4
    }

    /** Nearest ancestor (or the view) that takes the keyboard area as its bottom padding. */
    @JvmStatic
    fun findKeyboardAreaConsumer(view: View): View? {
        var v: View? = view
        while (v != null) {
            if (v is IWindowInsetLayout) return v
            v = v.parent as? View
        }
        return null
    }
}

object QMUIStatusBarHelper {
    @JvmStatic
    fun translucent(activity: Activity?) {
        val window = activity?.window ?: return
        translucent(window)
    }

    @JvmStatic
    fun translucent(window: Window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * This stub only sets or clears SYSTEM_UI_FLAG_LIGHT_STATUS_BAR and returns true whenever a
     * window exists. QMUI's QMUIStatusBarHelper also has vendor-specific paths for setting light
     * or dark status bars, and it returns false on platforms where it can't switch the mode.
     */
    @JvmStatic
    fun setStatusBarLightMode(activity: Activity?): Boolean {
        val window = activity?.window ?: return false
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        return true
    }

    @JvmStatic
    fun setStatusBarDarkMode(activity: Activity?): Boolean {
        val window = activity?.window ?: return false
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        return true
    }

    /** Adds to [out] the [type] bits that the window's current system UI flags carry. */
    @JvmStatic
    fun retainSystemUiFlag(window: Window, out: Int, type: Int): Int {
        val now = window.decorView.systemUiVisibility
        return if (now and type == type) out or type else out
    }

    @JvmStatic
    fun getStatusbarHeight(context: Context): Int = QMUIDisplayHelper.dimenByName(context, "status_bar_height")
}

object QMUISpanHelper {
    /**
     * Text with [icon] before ([left] true) or after it, [iconPadding] px apart; [iconOffsetY] moves the icon down.
     */
    @JvmStatic
    @JvmOverloads
    fun generateSideIconText(left: Boolean, iconPadding: Int, text: CharSequence?, icon: Drawable?, iconOffsetY: Int = 0): CharSequence {
        val body = text ?: ""
        if (icon == null) return body
        if (icon.bounds.isEmpty) icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        val span = com.qmuiteam.qmui.span.QMUIMarginImageSpan(icon, com.qmuiteam.qmui.span.QMUIAlignMiddleImageSpan.ALIGN_MIDDLE,
            if (left) 0 else iconPadding, if (left) iconPadding else 0, iconOffsetY)
        val s = if (left) SpannableString("[icon]$body") else SpannableString("$body[icon]")
        val start = if (left) 0 else body.length
        s.setSpan(span, start, start + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return s
    }
}

object QMUIResHelper {
    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int {
        val tv = TypedValue()
        if (!context.theme.resolveAttribute(attr, tv, true)) return 0
        return if (tv.resourceId != 0 && tv.type !in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT)
            ContextCompat.getColor(context, tv.resourceId) else tv.data
    }

    /** Same lookup in a theme (e.g. a skin's theme) rather than a context's. */
    @JvmStatic
    fun getAttrColor(theme: android.content.res.Resources.Theme, attr: Int): Int {
        val tv = TypedValue()
        if (!theme.resolveAttribute(attr, tv, true)) return 0
        return if (tv.resourceId != 0 && tv.type !in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT)
            theme.resources.getColor(tv.resourceId, theme) else tv.data
    }

    @JvmStatic
    fun getAttrDrawable(context: Context, attr: Int): Drawable? = getAttrDrawable(context, context.theme, attr)

    @JvmStatic
    fun getAttrDrawable(context: Context, theme: android.content.res.Resources.Theme?, attr: Int): Drawable? {
        val tv = TypedValue()
        if (theme == null || !theme.resolveAttribute(attr, tv, true)) return null
        if (tv.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) return android.graphics.drawable.ColorDrawable(tv.data)
        return if (tv.resourceId != 0) ContextCompat.getDrawable(context, tv.resourceId) else null
    }

    @JvmStatic
    fun getAttrDimen(context: Context, attr: Int): Int {
        val tv = TypedValue()
        if (!context.theme.resolveAttribute(attr, tv, true)) return 0
        return TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
    }

    @JvmStatic
    fun getAttrFloatValue(context: Context, attr: Int): Float {
        val tv = TypedValue()
        if (!context.theme.resolveAttribute(attr, tv, true)) return 0f
        return tv.float
    }
}

object ResHelper {
    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)
}

object QMUIWindowInsetHelper {
    /** Lets [layout] receive window insets through its IWindowInsetLayout callbacks. */
    @JvmStatic
    fun apply(layout: ViewGroup) {
        if (layout !is IWindowInsetLayout) return
        ViewCompat.setOnApplyWindowInsetsListener(layout) { _, insets -> layout.applySystemWindowInsets21(insets) ?: insets }
    }

    /** Pads [viewGroup] by the system window insets and consumes them. */
    @JvmStatic
    fun defaultApplySystemWindowInsets21(viewGroup: ViewGroup, insets: WindowInsetsCompat?): WindowInsetsCompat {
        if (insets == null) return WindowInsetsCompat.CONSUMED
        val i = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        viewGroup.setPadding(i.left, i.top, i.right, i.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    @JvmStatic
    fun defaultApplySystemWindowInsets19(viewGroup: ViewGroup, insets: Rect?): Boolean {
        if (insets == null) return false
        viewGroup.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        return true
    }
}

object QMUIWindowHelper {
    /** Part of the window hidden at each side (the keyboard shows up as a bottom inset), or null if unknown. */
    @JvmStatic
    fun unSafeGetWindowVisibleInsets(view: View): Rect? {
        val root = view.rootView ?: return null
        if (root.height == 0) return null
        val r = Rect()
        root.getWindowVisibleDisplayFrame(r)
        val loc = IntArray(2)
        root.getLocationOnScreen(loc)
        return Rect(maxOf(0, r.left - loc[0]), maxOf(0, r.top - loc[1]),
            maxOf(0, loc[0] + root.width - r.right), maxOf(0, loc[1] + root.height - r.bottom))
    }
}

object QMUIColorHelper {
    @JvmStatic
    fun setColorAlpha(color: Int, alpha: Float): Int = setColorAlpha(color, alpha, true)

    @JvmStatic
    fun setColorAlpha(color: Int, alpha: Float, override: Boolean): Int {
        val origin = if (override) 0xff else (color shr 24) and 0xff
        return (color and 0x00ffffff) or ((alpha * origin).toInt() shl 24)
    }
}

object QMUIDeviceHelper {
    private fun brand(): String = (Build.BRAND ?: "").lowercase()
    private fun manufacturer(): String = (Build.MANUFACTURER ?: "").lowercase()

    @JvmStatic fun isEssentialPhone(): Boolean = brand().contains("essential")
    @JvmStatic fun isVivo(): Boolean = brand().contains("vivo") || brand().contains("bbk")
    @JvmStatic fun isMeizu(): Boolean = brand().contains("meizu") || manufacturer().contains("meizu")
    @JvmStatic fun isXiaomi(): Boolean = manufacturer() == "xiaomi"
    /**
     * This stub always returns false. QMUI's QMUIDeviceHelper reads the MIUI version name from the
     * system properties and returns true on MIUI 9 devices.
     */
    @JvmStatic fun isMIUIV9(): Boolean = false
    @JvmStatic fun isTablet(): Boolean {
        val c = android.content.res.Resources.getSystem().configuration
        return (c.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
    /** Whether the app may draw floating windows. */
    @JvmStatic fun isFloatWindowOpAllowed(context: Context): Boolean =
        android.provider.Settings.canDrawOverlays(context)
}

object QMUINotchHelper {
    /** Notch insets come from the platform's display cutout (API 28+). */
    @JvmStatic fun isNotchOfficialSupport(): Boolean = Build.VERSION.SDK_INT >= 28

    /**
     * Below API 28, every notch query here gives false or 0 because only the platform's
     * DisplayCutout is read. QMUI's QMUINotchHelper also runs vendor-specific notch checks on
     * those older devices.
     */
    private fun cutout(view: View?): android.view.DisplayCutout? =
        if (Build.VERSION.SDK_INT >= 28) view?.rootWindowInsets?.displayCutout else null

    @JvmStatic fun hasNotch(view: View?): Boolean = cutout(view) != null
    @JvmStatic fun getSafeInsetTop(view: View?): Int = cutout(view)?.safeInsetTop ?: 0
    @JvmStatic fun getSafeInsetBottom(view: View?): Int = cutout(view)?.safeInsetBottom ?: 0
    @JvmStatic fun getSafeInsetLeft(view: View?): Int = cutout(view)?.safeInsetLeft ?: 0
    @JvmStatic fun getSafeInsetRight(view: View?): Int = cutout(view)?.safeInsetRight ?: 0
}

object QMUILangHelper {
    @JvmStatic fun isNullOrEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()
}

/** Moves a view by offsets on top of its layout position. */
open class QMUIViewOffsetHelper(private val view: View) {
    var layoutTop = 0; private set
    var layoutLeft = 0; private set
    var topAndBottomOffset = 0
        set(value) { if (field != value) { field = value; applyOffsets() } }
    var leftAndRightOffset = 0
        set(value) { if (field != value) { field = value; applyOffsets() } }

    fun onViewLayout() { onViewLayout(true) }

    fun onViewLayout(applyOffset: Boolean) {
        layoutTop = view.top
        layoutLeft = view.left
        if (applyOffset) applyOffsets()
    }

    private fun applyOffsets() {
        ViewCompat.offsetTopAndBottom(view, topAndBottomOffset - (view.top - layoutTop))
        ViewCompat.offsetLeftAndRight(view, leftAndRightOffset - (view.left - layoutLeft))
    }
}

object AnimatorUtils {
    @JvmStatic
    fun cancel(animator: Animator?) {
        if (animator != null) { animator.removeAllListeners(); animator.cancel() }
    }
}
