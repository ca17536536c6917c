// Stand-in for QMUI's QMUIDrawableHelper (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat

object QMUIDrawableHelper {
    @JvmStatic
    fun getVectorDrawable(context: Context?, resId: Int): Drawable? =
        if (context == null) null else try { ContextCompat.getDrawable(context, resId) } catch (e: Exception) { null }

    @JvmStatic
    fun getVectorDrawable(context: Context?, resId: Int, tintColor: Int): Drawable? =
        getVectorDrawable(context, resId)?.mutate()?.also { setDrawableTintColor(it, tintColor) }

    @JvmStatic
    fun setDrawableTintColor(drawable: Drawable?, tintColor: Int) {
        drawable?.mutate()?.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
    }

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable?): Bitmap? = createBitmapFromDrawable(drawable)

    /** A non-null drawable always gives a bitmap (at least 1x1). */
    @JvmStatic
    @JvmName("drawableToBitmapNonNull")
    fun drawableToBitmap(drawable: Drawable): Bitmap = createBitmapFromDrawable(drawable)!!

    /** A non-null drawable always gives a bitmap (at least 1x1). */
    @JvmStatic
    @JvmName("createBitmapFromDrawableNonNull")
    fun createBitmapFromDrawable(drawable: Drawable): Bitmap = createBitmapFromDrawable(drawable as Drawable?)!!

    @JvmStatic
    fun createBitmapFromDrawable(drawable: Drawable?): Bitmap? {
        if (drawable == null) return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val old = drawable.copyBounds()
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        drawable.bounds = old
        return bitmap
    }

    /** Draws [view] into a bitmap scaled by [scale], clipped by the given insets. */
    @JvmStatic
    fun createBitmapFromView(view: View, scale: Float = 1f, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0): Bitmap? {
        val w = ((view.width - left - right) * scale).toInt()
        val h = ((view.height - top - bottom) * scale).toInt()
        if (w <= 0 || h <= 0) return null
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(scale, scale)
        canvas.translate(-left.toFloat(), -top.toFloat())
        view.draw(canvas)
        return bitmap
    }
}
