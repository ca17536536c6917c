package com.tencent.calvaza.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Drawable loading, tinting and safe bitmap creation, for the views that call them as
 * DrawableUtils.xxx (their imports named a DrawableUtils the project did not hold).
 */
object DrawableUtils {
    /** The drawable of that id, or null when it can't be loaded (or there is no context). */
    @JvmStatic
    fun getDrawable(context: Context?, @DrawableRes resId: Int): Drawable? =
        try {
            ContextCompat.getDrawable(context!!, resId)
        } catch (e: Exception) {
            null
        }

    /** Tints the drawable in place with one colour. */
    @JvmStatic
    fun setTint(drawable: Drawable?, color: Int) {
        drawable?.setTint(color)
    }

    @JvmStatic
    fun tint(drawable: Drawable?, color: Int) = setTint(drawable, color)

    /**
     * A new bitmap, or null when memory runs out even after retryCount more tries (each after a
     * collection).
     */
    @JvmStatic
    fun createBitmap(width: Int, height: Int, config: Bitmap.Config, retryCount: Int): Bitmap? {
        var left = retryCount
        while (true) {
            try {
                return Bitmap.createBitmap(width, height, config)
            } catch (e: OutOfMemoryError) {
                if (left-- <= 0) return null
                System.gc()
            }
        }
    }
}
