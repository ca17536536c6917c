/*
 * Callback that draws a cover drawable into a new bitmap of the given width and height, then sets
 * that bitmap on the button's cover image view.
 */
package com.tencent.calvaza.audio.view

import android.graphics.Bitmap
import android.graphics.Canvas

import com.tencent.calvaza.officialarticle.view.MPCoverDrawable

private class RenderCoverCallback(private val width: Int, private val height:Int, private val drawable: MPCoverDrawable,private val btn: AudioPlayGlobalButton):(Boolean)->Unit{
    override fun invoke(loaded: Boolean) {
        // Runs the same way for either value of loaded, and allocates a fresh ARGB_8888 bitmap on
        // each call.
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        drawable.draw(canvas)
        btn.mCoverImageView.setImageBitmap(result)
    }

}

internal fun coverBitmapCallback(width: Int, height: Int, drawable: MPCoverDrawable, btn: AudioPlayGlobalButton): (Boolean) -> Unit =
    RenderCoverCallback(width, height, drawable, btn)
