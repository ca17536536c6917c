/*
 * Shows a rating title either as gradient text or, once loaded, as an image in the same centred
 * spot. showTextView keeps the two children mutually exclusive. Each render shows the text first,
 * and only a successful bitmap load swaps in the image, so a pending or failed load leaves the
 * text visible.
 */
package com.tencent.calvaza.reader.container.pageview.coverpage

import android.content.Context
import android.graphics.Bitmap
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.request.target.Target
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.tencent.calvaza.imgloader.WRImageViewTarget
import com.tencent.calvaza.imgloader.WRImgLoader

class RatingTextView(context: Context) : QMUIFrameLayout(context) {
    val textView = GradientTextView(context)
    val imageView = AppCompatImageView(context).apply {
        adjustViewBounds = true
    }

    init {
        addView(textView, FrameLayout.LayoutParams(wrapContent, wrapContent).also {
            it.gravity = Gravity.CENTER
        })
        // With adjustViewBounds set, the height fills the parent and the width follows the image's
        // aspect ratio.
        addView(imageView, FrameLayout.LayoutParams(wrapContent, matchParent).also {
            it.gravity = Gravity.CENTER
        })
        imageView.visibility = GONE
    }

    private fun showTextView(show: Boolean) {
        if (show) {
            textView.visibility = VISIBLE
            imageView.visibility = GONE
        } else {
            textView.visibility = GONE
            imageView.visibility = VISIBLE
        }
    }

    var textSize : Float
        get() {
            return textView.getTextSize()
        }
        set(size) {
            textView.setTextSize(size)
        }

    /**
     * Only switching to digit mode forces the text visible; passing false keeps whichever of text
     * or image is currently shown.
     */
    fun isDigitText(isDigitText: Boolean) {
        textView.isDigitText(isDigitText)
        if (isDigitText) {
            showTextView(true)
        }
    }

    /**
     * The title is set and shown first so something is visible while the image loads.
     * Target.SIZE_ORIGINAL requests the bitmap at full size.
     */
    fun render(data: RatingTextProperties) {
        textView.setTitle(data.title ?: "")
        showTextView(true)
        if (data.image.isNullOrEmpty()) {
            return
        }
        WRImgLoader
            .getOriginal(context, data.image)
            .setSize(Target.SIZE_ORIGINAL)
            .into(object: WRImageViewTarget(imageView) {
                override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                    super.renderBitmap(imageView, bitmap)
                    showTextView(false)
                }
            })
    }

    /**
     * Works the same as render but skips setSize, so sizing is left to the loader.
     */
    fun renderByInventory(data: RatingTextProperties) {
        textView.setTitle(data.title ?: "")
        showTextView(true)
        if (data.image.isNullOrEmpty()) {
            return
        }
        WRImgLoader
            .getOriginal(context, data.image)
            .into(object: WRImageViewTarget(imageView) {
                override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                    super.renderBitmap(imageView, bitmap)
                    showTextView(false)
                }
            })
    }

    fun setTextSize(unit: Int, size: Float) {
        textView.setTextSize(unit, size)
    }

    fun setTitle(title: CharSequence) {
        textView.setTitle(title)
    }
}
