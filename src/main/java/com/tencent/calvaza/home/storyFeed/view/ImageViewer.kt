/*
 * Shows one bitmap inside a black-bordered, rounded frame on a translucent background, and sizes
 * that frame itself while measuring. render puts the bitmap into the inner image view and requests
 * layout. onMeasure then reads the bitmap size and picks a frame size: the full view when the
 * aspect ratios nearly match, otherwise the image fitted inside a 24dp inset. The inner view fills
 * the frame with FIT_CENTER, so the frame size alone decides where the image appears.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.weread.qr.R
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

class ImageViewer : QMUIConstraintLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val closeButtonBottomMargin: Int = context.dip(72)
    private val closeButtonWidth: Int = context.dip(64)
    private val closeButtonTopMargin: Int = context.dip(86)
    private val closeButtonTopMarginWhenHorizontal: Int = context.dip(64)
    private val imageMinHorMargin: Int = context.dip(20)

    /**
     * Corners are clipped to a 10dp radius, the same radius as the bordered frame that holds this
     * view.
     */
    private val mPhotoView = ShapeableImageView(context).apply{
        id = QMUIViewHelper.generateViewId()
        scaleType = ImageView.ScaleType.FIT_CENTER
        adjustViewBounds = true
        shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCorners(
            CornerFamily.ROUNDED, context.dip(10).toFloat()
        ).build()
    }

    /**
     * onMeasure rewrites this frame's layout params, and the photo view it holds always fills it.
     */
    private val mPhotoViewBg: QMUIFrameLayout = QMUIFrameLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        id = QMUIViewHelper.generateViewId()
        setBorderColor(Color.BLACK)
        setBorderWidth(context.dip(1))
        setRadius(context.dip(10))
        addView(
            mPhotoView, FrameLayout.LayoutParams(
                matchParent,
                matchParent
            )
        )
    }

    init {
        // The frame starts at wrap-content, and onMeasure later resizes this same params object.
        ConstraintLayout.LayoutParams(
            wrapContent,
            wrapContent
        ).apply {
            alignParent4()
            addView(mPhotoViewBg, this)
        }
        backgroundColor = ContextCompat.getColor(
            context,
            R.color.config_color_80_white
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measureWidth = measuredWidth
        val measureHeight = measuredHeight
        // If the drawable is missing or is not a bitmap, the frame keeps its current size.
        val bitmap = (mPhotoView.drawable as? BitmapDrawable)?.bitmap
        if (bitmap != null) {
            val imageWidth = bitmap.width
            val imageHeight = bitmap.height
            if (imageWidth > 0 && imageHeight > 0) {
                // This is the image's aspect ratio divided by the view's. For example, a 1000x500
                // bitmap in a 1080x1920 view gives 1920*1000/(1080*500) ≈ 3.56, far outside the 5%
                // tolerance.
                val fit = measureHeight * imageWidth * 1f / (measureWidth * imageHeight)
                val (px, py) = if (fit in 0.95f..1.05f) {
                    matchParent to matchParent
                } else {
                    // 24dp margin on each side
                    val margin = context.dip(24) * 2
                    // The frame is first limited by height. At density 3 the margin is 144, so
                    // h=1776 and w=3552 for that bitmap; 3552 is wider than 936, so the
                    // width-limited branch gives 936x468.
                    val h = measureHeight - margin
                    val w = h * imageWidth / imageHeight
                    if (w <= (measureWidth - margin)) {
                        w to h
                    } else {
                        (measureWidth - margin) to (measureWidth - margin) * imageHeight / imageWidth
                    }
                }
                val BgLP = mPhotoViewBg.layoutParams
                // Only a changed size triggers another layout, so the pass after a resize sees
                // equal values and stops.
                if (BgLP.width != px || BgLP.height != py) {
                    BgLP.width = px
                    BgLP.height = py
                    mPhotoViewBg.layoutParams = BgLP
                    requestLayout()
                }
            }
        }
    }

    /**
     * Requesting layout makes onMeasure recompute the frame for the new bitmap's size.
     */
    fun render(bitmap: Bitmap) {
        mPhotoView.setImageBitmap(bitmap)
        requestLayout()
    }
}
