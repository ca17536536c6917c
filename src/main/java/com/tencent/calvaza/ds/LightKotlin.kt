/*
 * Top-level Kotlin helpers for Android code: cursor column readers, geometry for fitting and
 * interpolating Rects, small view tweaks, and checks of ownership against the logged-in account.
 * The cursor readers all go through one private lookup that turns a missing column or any thrown
 * error into null, which each public reader then replaces with its own default. The Float
 * interpolation helpers clamp their fraction to 0..1 before use, and linearRect applies the Int
 * version to each edge.
 */
package com.tencent.calvaza.ds

import android.annotation.TargetApi
import android.database.Cursor
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.util.WRLog

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

private const val TAG = "LightKotlin"

fun Sequence<String>.collectToString(): String {
    val sb = StringBuilder();
    this.forEach {
        sb.append(it)
    }
    return sb.toString()
}

/**
 * Looks up the column index and runs block only when it is non-negative; a missing column, or any
 * exception from the lookup or the block, gives null, and only the exception case is logged.
 */
private fun <T> Cursor.getColumnIndexAndDoAction(columnName: String, block: (Int) -> T?): T? {
    val result = try {
        val index = getColumnIndex(columnName)
        if (index >= 0) {
            block(index)
        } else
            null
    } catch (t: Throwable) {
        WRLog.log(Log.WARN, TAG, "getColumnIndexAndDoAction: failed $columnName", t)
        null
    }
    return result
}

fun <T> Iterator<T>.getNextOrNull(): T? {
    return if (hasNext()) next() else null
}

/**
 *  根据容器大小, 获得一个保持新图片比例的显示区域 Rect
 *  isInner 为 true: 新区域在容器内,  ex: 大图片显示
 *  isInner 为 false: 容器在新区域内,  ex: 带背景模式显示封面
 */
fun getShowRect(width: Int, height: Int, container: Rect, isInner: Boolean): Rect {
    // The source image is scaled uniformly and centred in the container, e.g. image 100x50 in a
    // 200x200 container at 0,0: scaleW=2, scaleH=4, inner uses 2 to give Rect(0,50,200,150), outer
    // uses 4 to give Rect(-100,0,300,200).
    val srcW = container.width().toFloat()
    val srcH = container.height().toFloat()

    val scaleW = srcW / width
    val scaleH = srcH  /  height

    val scale = if (isInner) min(scaleW, scaleH) else max(scaleW, scaleH)

    val showW = (width * scale).roundToInt()
    val showH = (height * scale).roundToInt()

    val showLeft = container.left + (srcW - showW).toInt() / 2
    val showTop = container.top + (srcH - showH).toInt() / 2
    return Rect(showLeft, showTop, showLeft + showW, showTop + showH)
}

fun View.getShowRectInScreen(): Rect {
    val location = IntArray(2)
    this.getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + this.width, location[1] + this.height)
}

fun Fragment.inflateView(@LayoutRes resource: Int): View = LayoutInflater.from(activity).inflate(resource,  null)

/**
 * Gives 0 when the column is absent or the read fails.
 */
fun Cursor.int_(columnName: String) =
        getColumnIndexAndDoAction(columnName) { getInt(it) } ?: 0

/**
 * Strict comparisons, so a point exactly on any edge counts as outside; coordinates share the
 * parent's space, as left/top do.
 */
fun View.isInside(x: Int, y: Int) =
        x > this.left && y > this.top && x < this.right && y < this.bottom


fun isSelfBookList(bookLst: BookInventory?): Boolean = isSelfVid(bookLst?.author?.userVid)

fun isSelfReview(review: Review?): Boolean = isSelfVid(review?.author?.userVid)


fun isSelfVid(vid: String?): Boolean {
    if (vid == null) return false
    // False when no account is logged in, so a null vid and a logged-out state never match.
    val selfVid = AccountManager.getInstance().currentLoginAccount?.vid ?: return false
    return vid == selfVid
}

fun Float.linearRect(from: Rect, to: Rect): Rect {
    return Rect(
            this.linearValue(from.left, to.left),
            this.linearValue(from.top, to.top),
            this.linearValue(from.right, to.right),
            this.linearValue(from.bottom, to.bottom)
    )
}

fun Cursor.long_(columnName: String) = getColumnIndexAndDoAction(columnName) { getLong(it) } ?: 0L

fun View.setShapeBackgroundColor(color: Int) {
    val bg = background
    // Any other background type is left unchanged.
    if (bg is GradientDrawable) {
        bg.setColor(color)
    }
}

fun AppCompatTextView.setTextOrHide(text: CharSequence?) {
    if (text == null) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        setText(text)
    }
}

@TargetApi(21)
fun ImageView.setVectorDrawableColor(color: Int) = drawable.setTint(color)

fun Cursor.string(columnName: String): String = getColumnIndexAndDoAction(columnName) { getString(it) } ?: ""

/**
 * [from, to)
 */
fun Float.isIn(from: Float, to: Float): Boolean = this >= from && this < to

/**
 * [from, to)
 */
fun Int.isIn(from: Int, to: Int): Boolean = this in from until to

fun Float.linearValue(from: Float, to: Float): Float {
    // The fraction is clamped, so values below 0 give from and values above 1 give to.
    return when {
        this < 0f-> from
        this > 1.0F -> to
        else -> from + (to - from) * this
    }
}

/**
 * The result truncates toward zero, e.g. 0.25 between 0 and 10 gives 2.5, returned as 2.
 */
fun Float.linearValue(from: Int, to: Int): Int {
    return when {
        this < 0f-> from
        this > 1.0F -> to
        else -> (from + (to - from) * this).toInt()
    }
}

fun Float.within(from: Float, to: Float): Float = when {
    this < from -> from
    this > to -> to
    else -> this
}

/**
 * Decrements but never goes below 0, so 0 and negatives both give 0.
 */
fun Int.sub2zero(): Int {
    return if (this > 0) this - 1 else 0
}
