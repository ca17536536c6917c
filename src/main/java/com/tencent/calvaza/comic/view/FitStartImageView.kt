package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view for comic pages and covers: the image fills the view's width and keeps its aspect
 * ratio, aligned to the top-start corner; with a wrap_content height the view takes the height
 * the image needs at that width (within its min and max height). A listener hears each bitmap set,
 * so a caller can react to the page's real height.
 */
open class FitStartImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface OnImageChangedListener {
        fun onSetImageBitmap(bitmap: Bitmap)
    }

    private var onImageChangedListener: OnImageChangedListener? = null

    init {
        scaleType = ScaleType.FIT_START
    }

    fun setOnImageChangeListener(listener: OnImageChangedListener?) {
        onImageChangedListener = listener
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        if (bm != null) {
            onImageChangedListener?.onSetImageBitmap(bm)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        if (d == null || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0 || heightMode == View.MeasureSpec.EXACTLY
            || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val contentWidth = width - paddingLeft - paddingRight
        // The height the image needs at the full width, e.g. 1000 wide for a 500x800 page gives 1600.
        var height = (contentWidth.toFloat() * d.intrinsicHeight / d.intrinsicWidth).toInt() + paddingTop + paddingBottom
        height = height.coerceAtLeast(minimumHeight).coerceAtMost(maxHeight)
        if (heightMode == View.MeasureSpec.AT_MOST) {
            height = height.coerceAtMost(View.MeasureSpec.getSize(heightMeasureSpec))
        }
        setMeasuredDimension(width, height)
    }
}
