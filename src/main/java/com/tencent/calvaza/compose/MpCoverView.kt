/*
 * A custom View that draws a cover style scaled from the style's fixed design size to the view's
 * actual size. setMpCover picks a style class, creates it by reflection and makes its
 * bitmap-loaded and invalidate callbacks repaint the view. It then renders the cover and stores
 * the style, and draw later delegates to that stored style.
 */
package com.tencent.calvaza.compose

import android.content.Context
import android.graphics.Canvas
import android.view.View
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.officialarticle.view.MPCoverStyle
import com.tencent.calvaza.officialarticle.view.UploadCoverStyle

@Suppress("NoImplicitReceiver")
class MpCoverView(context: Context) : View(context) {

    var mpStyle: MPCoverStyle? = null

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        canvas.save()
        // Scaling maps the style's COVER_WIDTH by COVER_HEIGHT design coordinates onto the view,
        // so a view twice COVER_WIDTH wide doubles every horizontal coordinate.
        canvas.scale(
            width.toFloat() / MPCoverStyle.COVER_WIDTH,
            height.toFloat() / MPCoverStyle.COVER_HEIGHT
        )
        mpStyle?.draw(canvas)
        canvas.restore()
    }

    fun setMpCover(mpCover: MPCover) {
        // mpStyle is assigned only after render returns, so any throw from newInstance or render
        // leaves the previous style in place.
        try {
            (if (BookHelper.isUploadedBook(mpCover.bookId ?: "")) {
                UploadCoverStyle::class.java
            } else {
                MPCoverStyle.classFromIndex(6)
            }).newInstance().apply {
                onAllBitmapLoaded = {
                    invalidate()
                }
                onNeedInvalidate = {
                    invalidate()
                }
                render(mpCover)
            }.let { mpStyle = it }
        } catch (e: Throwable) {
            // 样式创建或渲染失败时忽略，保留原有样式
        }
    }
}
