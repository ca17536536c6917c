// Stand-in for QMUI's arch helpers the callers import under short names (h, dp, alphaColor) (the maker's library, not served):
// written from the project's callers.
package com.qmuiteam.qmui.arch

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.qmuiteam.qmui.util.QMUIColorHelper
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUISpanHelper
import com.qmuiteam.qmui.util.QMUIViewHelper

/** dp/sp conversion, dimensions, padding setters, side-icon text, empty check and logger tag. */
object h {
    /** Pixel size of the dimension resource [dimenRes]. */
    @JvmStatic fun a(context: Context, dimenRes: Int): Int = context.resources.getDimensionPixelSize(dimenRes)
    @JvmStatic fun a(context: Context, dp: Float): Int = QMUIDisplayHelper.dp2px(context, dp)
    /** Logger tag of [obj]: its class's simple name. */
    @JvmStatic fun a(obj: Any): String = obj.javaClass.simpleName
    @JvmStatic @JvmOverloads
    fun a(left: Boolean, iconPadding: Int, text: CharSequence?, icon: Drawable?, iconOffsetY: Int = 0): CharSequence =
        QMUISpanHelper.generateSideIconText(left, iconPadding, text, icon, iconOffsetY)
    @JvmStatic fun b(context: Context, dp: Int): Int = QMUIDisplayHelper.dp2px(context, dp)
    /** [color] with its alpha set to [alpha] (0..1). */
    @JvmStatic fun a(color: Int, alpha: Float): Int = QMUIColorHelper.setColorAlpha(color, alpha)
    /** Exactly [lines] lines of text in [textView]. */
    @JvmStatic fun a(textView: android.widget.TextView, lines: Int) = textView.setLines(lines)
    /** Shows the drawable resource [resId] in [imageView] (anko's imageResource). */
    @JvmStatic fun a(imageView: android.widget.ImageView, resId: Int) = imageView.setImageResource(resId)
    /** Places the owner of [params] below [view]; the view needs an id. */
    @JvmStatic fun a(params: android.widget.RelativeLayout.LayoutParams, view: View) {
        val id = view.id
        if (id == View.NO_ID) throw IllegalStateException("Id is not set for $view")
        params.addRule(android.widget.RelativeLayout.BELOW, id)
    }
    @JvmStatic fun b(str: CharSequence?): Boolean = str == null || str.isEmpty()
    /** Background drawable set without losing the view's padding. */
    @JvmStatic fun a(view: View, drawable: Drawable?) = QMUIViewHelper.setBackgroundKeepingPadding(view, drawable)
    /** Background colour set without losing the view's padding. */
    @JvmStatic fun b(view: View, color: Int) = QMUIViewHelper.setBackgroundColorKeepPadding(view, color)
    @JvmStatic fun c(context: Context, sp: Int): Int = QMUIDisplayHelper.sp2px(context, sp)
    /** Bottom padding (BookStoreColumnView pads its "view all" frame with g = top and c = bottom). */
    @JvmStatic fun c(view: View, value: Int) = QMUIViewHelper.setPaddingBottom(view, value)
    /** Left and right padding (callers pass the dialogs' and headers' *_padding_horizontal dimens). */
    @JvmStatic fun d(view: View, value: Int) = view.setPadding(value, view.paddingTop, value, view.paddingBottom)
    @JvmStatic fun e(view: View, value: Int) = QMUIViewHelper.setPaddingLeft(view, value)
    @JvmStatic fun f(view: View, value: Int) = QMUIViewHelper.setPaddingRight(view, value)
    @JvmStatic fun g(view: View, value: Int) = QMUIViewHelper.setPaddingTop(view, value)
    /** Same padding at top and bottom. */
    @JvmStatic fun h(view: View, value: Int) {
        if (view.paddingTop != value || view.paddingBottom != value) view.setPadding(view.paddingLeft, value, view.paddingRight, value)
    }
}

fun Context.dp(value: Int): Int = QMUIDisplayHelper.dp2px(this, value)
fun View.dp(value: Int): Int = QMUIDisplayHelper.dp2px(context, value)

/** [color] with its alpha set to [alpha] (0..1). */
fun alphaColor(color: Int, alpha: Float): Int = QMUIColorHelper.setColorAlpha(color, alpha)
