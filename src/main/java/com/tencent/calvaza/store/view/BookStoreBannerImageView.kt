/*
 * Shows a banner picture center-cropped, with its height fixed at the width divided by 2.5. While
 * the view is pressed it paints a full-size rectangle in the mask color over the picture.
 * drawableStateChanged invalidates the view, so onDraw runs again and the mask shows or hides as
 * the pressed state changes.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

class BookStoreBannerImageView : AppCompatImageView {
    private val maskRect by lazy { RectF() }
    /**
     * Built on first draw while pressed, so views that are never pressed never create it.
     */
    private val maskPaint by lazy {
        Paint().apply {
            color = ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.mask)
            style = Paint.Style.FILL
        }
    }

    constructor(context: Context) : super(context) {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The mask is drawn after super.onDraw, so it sits on top of the image.
        if (drawableState.contains(android.R.attr.state_pressed)) {
            maskRect.set(0f, 0f, width.toFloat(), height.toFloat())
            canvas.drawRect(maskRect, maskPaint)
        }
    }

    /**
     * The incoming height spec is ignored; for example a 1000px width spec gives an EXACTLY spec
     * of 400px, truncated by toInt.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 这里没有根据内容自适应高度，改为根据比例计算出高度。图片填满裁剪显示。
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) / 2.5f).toInt(), MeasureSpec.EXACTLY))
    }
}
