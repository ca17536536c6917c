/*
 * Wraps a swappable MPCoverStyle as an Android Drawable. render() adjusts the incoming MPCover,
 * picks a style class for it and hands the cover to that style. draw() scales the canvas so the
 * style can paint in its fixed COVER_WIDTH by COVER_HEIGHT space. The style reports redraw
 * requests and bitmap loads through callbacks, and this drawable forwards them to its public
 * listeners, so those callbacks must be attached again whenever a new style instance replaces the
 * old one.
 */
package com.tencent.calvaza.officialarticle.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.MPCover

class MPCoverDrawable(val context: Context) : Drawable() {

    private var lastMPCover: MPCover? = null

    private var mpCoverStyle: MPCoverStyle = MPCoverStyle.classFromIndex(0).newInstance()

    /**
     * Both lambdas read the public listeners when they are called, so a listener assigned after
     * the style is wired still receives its events.
     */
    private val onAllBitmapLoaded: (Boolean) -> Unit = { onBitmapLoadFinished?.invoke(it) }
    private val mOnPicLoaded: (Bitmap) -> Unit = { onPicLoaded?.invoke(it) }

    var onPicLoaded: ((Bitmap) -> Unit)? = null

    var onBitmapLoadFinished: ((Boolean) -> Unit)? = null

    /** Sets [onBitmapLoadFinished] (call form for callers that pass the block directly). */
    @JvmName("setOnBitmapLoadFinishedBlock")
    fun setOnBitmapLoadFinished(block: (Boolean) -> Unit) {
        onBitmapLoadFinished = block
    }

    var onNeedInvalidate: ((MPCoverDrawable) -> Unit)? = null

    init {
        mpCoverStyle.onNeedInvalidate = {
            invalidateSelf()
            onNeedInvalidate?.invoke(this)
        }


        mpCoverStyle.onAllBitmapLoaded = onAllBitmapLoaded
        mpCoverStyle.onPicLoaded = mOnPicLoaded
    }

    /**
     * Uploaded books get UploadCoverStyle, a negative template gets MPCoverStyleDefault, and any
     * other template goes through classFromIndex. The instance is replaced only when the class
     * changes.
     */
    private fun updateStyle(mpCover: MPCover) {
        val index = mpCover.template
        val clazz = if (BookHelper.isUploadedBook(mpCover.bookId)) {
            UploadCoverStyle::class.java
        } else if (index < 0) {
            MPCoverStyleDefault::class.java
        } else {
            MPCoverStyle.classFromIndex(index)
        }

        if (mpCoverStyle.javaClass != clazz) {
            // A fresh instance starts with no callbacks, so without the assignments below its
            // redraws and loads would never reach this drawable.
            mpCoverStyle = clazz.newInstance()

            mpCoverStyle.onNeedInvalidate = {
                invalidateSelf()
                onNeedInvalidate?.invoke(this)
            }

            mpCoverStyle.onAllBitmapLoaded = onAllBitmapLoaded
            mpCoverStyle.onPicLoaded = mOnPicLoaded
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.save()

        // Moves the origin to the bounds corner and scales so the cover space fills the bounds;
        // bounds half as wide as COVER_WIDTH give an x scale of 0.5. The save and restore calls
        // keep this transform from reaching later drawing.
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(bounds.width().toFloat() / MPCoverStyle.COVER_WIDTH, bounds.height().toFloat() / MPCoverStyle.COVER_HEIGHT)
        mpCoverStyle.draw(canvas)

        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.UNKNOWN

    override fun getIntrinsicHeight(): Int = QMUIDisplayHelper.dp2px(context, 254)

    override fun getIntrinsicWidth(): Int = QMUIDisplayHelper.dp2px(context, 176)

    /**
     * The form that names the caller's fetcher: the cover's avatar and picture load through
     * WRImgLoader (see MPCoverStyle, as MPCoverView does), so the fetcher takes no part.
     */
    fun render(mpCover: MPCover?, imageFetcher: com.tencent.calvaza.ui.imgloader.ImageFetcher?) = render(mpCover)

    fun render(mpCover: MPCover?) {
        if (mpCover == null) {
            return
        }
        // For non-uploaded books the cover is changed in place: template becomes 6, so updateStyle
        // resolves classFromIndex(6), and pic is cleared. This happens before the equality check.
        if (!BookHelper.isUploadedBook(mpCover.bookId)) {
            mpCover.template = 6
            mpCover.pic = null
        }
        // An equal cover skips restyling and only requests a redraw.
        if (mpCover == lastMPCover) {
            invalidateSelf()
            onNeedInvalidate?.invoke(this)
            return
        }
        lastMPCover = mpCover

        updateStyle(mpCover)
        mpCoverStyle.render(mpCover)
    }
}
