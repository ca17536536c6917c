// Stand-in for QMUI's Kotlin extension functions (com.qmuiteam.qmui.kotlin: dip, sp, dimen, matchParent, wrapContent,
// onClick, constraintParentId, alignParent*, alignView*, skin ...) (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.kotlin

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.skin.QMUISkinHelper
import com.qmuiteam.qmui.skin.QMUISkinValueBuilder

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

/** The id a constraint uses to name the parent layout. */
const val constraintParentId: Int = ConstraintLayout.LayoutParams.PARENT_ID
const val ConstraintParentId: Int = ConstraintLayout.LayoutParams.PARENT_ID
fun getConstraintParentId(): Int = ConstraintLayout.LayoutParams.PARENT_ID

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
fun Context.sp(value: Int): Int = (value * resources.displayMetrics.scaledDensity + 0.5f).toInt()
fun Context.sp(value: Float): Int = (value * resources.displayMetrics.scaledDensity + 0.5f).toInt()
fun Context.px2dp(px: Int): Int = (px / resources.displayMetrics.density + 0.5f).toInt()
fun Context.px2sp(px: Int): Int = (px / resources.displayMetrics.scaledDensity + 0.5f).toInt()
fun Context.dimen(resId: Int): Int = resources.getDimensionPixelSize(resId)

/** Call form `dip(context, value)`; without a context the system display density is used. */
@JvmName("dipWith")
fun dip(context: Context?, value: Int): Int =
    (value * (context?.resources ?: android.content.res.Resources.getSystem()).displayMetrics.density + 0.5f).toInt()

fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)
fun View.sp(value: Int): Int = context.sp(value)
fun View.sp(value: Float): Int = context.sp(value)
fun View.px2dp(px: Int): Int = context.px2dp(px)
fun View.px2sp(px: Int): Int = context.px2sp(px)
fun View.dimen(resId: Int): Int = context.dimen(resId)

fun Fragment.dip(value: Int): Int = requireContext().dip(value)
fun Fragment.dip(value: Float): Int = requireContext().dip(value)
fun Fragment.sp(value: Int): Int = requireContext().sp(value)
fun Fragment.sp(value: Float): Int = requireContext().sp(value)
fun Fragment.px2dp(px: Int): Int = requireContext().px2dp(px)
fun Fragment.dimen(resId: Int): Int = requireContext().dimen(resId)

/** Click listener that ignores clicks closer than [wait] ms to the last one it let through. */
fun View.onClick(wait: Long = 200L, block: (View) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - last >= wait || now < last) {
            last = now
            block(it)
        }
    }
}

/** Sets the view's skin values built by [block] and applies them now. */
fun View.skin(block: QMUISkinValueBuilder.() -> Unit) {
    val builder = QMUISkinValueBuilder.acquire()
    builder.block()
    QMUISkinHelper.setSkinValue(this, builder)
    builder.release()
}

fun ConstraintLayout.LayoutParams.alignParent4() { alignParentHor(); alignParentVer() }

/** Pins both sides to the parent; returns the params, so callers may chain on them. */
fun ConstraintLayout.LayoutParams.alignParentHor(): ConstraintLayout.LayoutParams {
    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
    return this
}

fun ConstraintLayout.LayoutParams.alignParentVer() {
    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
}

fun ConstraintLayout.LayoutParams.alignParentLeftTop() {
    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
}

fun ConstraintLayout.LayoutParams.alignParentRightTop() {
    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
}

fun ConstraintLayout.LayoutParams.alignView4(id: Int) { alignViewHor(id); alignViewVer(id) }

fun ConstraintLayout.LayoutParams.alignViewHor(id: Int) { leftToLeft = id; rightToRight = id }

fun ConstraintLayout.LayoutParams.alignViewVer(id: Int) { topToTop = id; bottomToBottom = id }
