/*
 * A vertical author-signature page that sizes its height to its content. onMeasure adds the scaled
 * signature bitmap's height to the author block, or to fixed margins alone when there is no
 * author. drawSignatureBitmap then scales the bitmap to the width inside the horizontal padding
 * and draws it below the lower of the follow button or info text and the count view. A new bitmap
 * triggers a re-layout, because the measured height depends on the bitmap's aspect ratio.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

import org.jetbrains.anko.dip

class VerticalAuthorSignaturePageView(context: Context) : AuthorSignaturePageView(context, false), HeightWrapContentPageView {

    private val marginTopIfNoAuthor : Int = this.context.dip(40)
    private val marginBottomIfNoAuthor : Int = this.context.dip(64)

    override fun drawSignatureBitmap(canvas: Canvas, bitmap: Bitmap) {
        val x = mPaddingHorBig.toFloat()

        // Without an author, the bitmap sits a fixed margin from the top, matching the margin
        // added in onMeasure.
        val y = if(mAuthor == null) {
            marginTopIfNoAuthor
        } else {
            val baseY = if(mFollowBtn.visibility == View.VISIBLE) {
                Math.max(mFollowBtn.bottom, mCountView.bottom)
            } else {
                Math.max(mAuthorInfoTv.bottom,mCountView.bottom)
            }

            baseY + mSignatureBitmapMarginTop
        }

        // Scales the bitmap to fill the padded width, e.g. a view 1000 px wide with 40 px padding
        // and a 460 px bitmap gives 920 / 460 = 2.
        val scale = ((width - mPaddingHorBig * 2).toFloat() / bitmap.width)

        // save and restore keep the translate and scale from leaking into later drawing on the
        // same canvas.
        canvas.save()
        canvas.translate(x, y.toFloat())

        canvas.scale(scale, scale)

        canvas.drawBitmap(bitmap, 0f, 0f, mSignaturePaint)

        canvas.restore()
    }


    override fun updateSignatureBitmap(bitmap: Bitmap?) {
        super.updateSignatureBitmap(bitmap)
        // Measured height depends on the bitmap's proportions, so a new or removed bitmap must
        // re-run onMeasure.
        requestLayout()
    }

    override fun useNotchTopInLayout(): Boolean = true

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        if(mAuthor == null) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val contentWidth = width - mPaddingHorBig * 2
            val bitmap = mSignatureBitmap

            if (bitmap != null && bitmap.height != 0 && bitmap.width != 0) {
                // Multiplying before dividing keeps integer precision, e.g. contentWidth 920 and a
                // 460×230 bitmap add 920 * 230 / 460 = 460 px to the two margins.
                val height = (marginTopIfNoAuthor + marginBottomIfNoAuthor + contentWidth * bitmap.height/bitmap.width)
                setMeasuredDimension(width, height)
            } else {

                // With no author and no usable bitmap, the page collapses to zero height.
                val height = 0
                setMeasuredDimension(width, height)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            // Takes the taller of the name-and-info text stack and the vertical background path
            // plus the count view's overhang.
            var contentHeight = Math.max(mAuthorNameTopVer + mAuthorNameTv.measuredHeight + mAuthorInfoMarginTop + mAuthorInfoTv.measuredHeight, mBgPathLenIfVer.toInt() + mCountViewOut)

            // Fixed 100 dp of extra space is added below the author block regardless of the
            // bitmap.
            contentHeight += context.dip(100)

            val bitmap = mSignatureBitmap

            // Zero-sized bitmaps are skipped, so the height is never divided by zero.
            if (bitmap != null && bitmap.width != 0 && bitmap.height != 0) {
                val width = measuredWidth - mPaddingHorBig * 2
                contentHeight += (mSignatureBitmapMarginTop + bitmap.height * width / bitmap.width)
            }

            setMeasuredDimension(measuredWidth, contentHeight)
        }
    }

}
