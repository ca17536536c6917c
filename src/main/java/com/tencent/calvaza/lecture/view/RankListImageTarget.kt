/*
 * An image load target that, after the normal draw, sets a RatioImageView's ratio from the
 * bitmap's width over its height.
 */
package com.tencent.calvaza.lecture.view

import android.graphics.Bitmap
import android.widget.ImageView

import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.ui.base.RatioImageView

internal class RankListImageTarget(
        private val headView : BookLectureHeadView,
        imageView : ImageView) : ImageViewTarget(imageView){
    override fun renderBitmap(imageView: ImageView, bitmap: Bitmap?) {
        super.renderBitmap(imageView, bitmap)
        // For example, a 300 by 200 bitmap gives a ratio of 1.5. Null or zero-sized bitmaps leave
        // the ratio unchanged.
        if(imageView is RatioImageView && bitmap != null && bitmap.width > 0 && bitmap.height > 0){
            imageView.ratio = bitmap.width * 1f / bitmap.height
        }
    }
}
