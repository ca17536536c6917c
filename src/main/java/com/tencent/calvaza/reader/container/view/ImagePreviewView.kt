/*
 * Shows one photo full screen and lets the user zoom and pan it, with a tap to leave. Every touch
 * event goes first to a pinch detector and a tap detector, then through a manual pan step, and all
 * of them change the same inner image view. The pinch listener sets `isScale` while a pinch is in
 * progress so that panning pauses, and writes the `scaleFactor` that the pan limits depend on. A
 * double tap switches between 1x and 2x, and a confirmed single tap calls `exitAction`.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.reader.feature.Slider

class ImagePreviewView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null) : QMUIConstraintLayout(context, attrs) {
    private val imageView = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        adjustViewBounds = true
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    private val scaleGestureDetector: ScaleGestureDetector
    private val gestureDetector: GestureDetector
    private var scaleFactor = 1f
    private var isScale = false
    private var lastTouchX = 0f
    private var lastTouchY = 0f

    /**
     * Does nothing by default; the tap listener calls it on a confirmed single tap, so the owner
     * sets it to close the preview.
     */
    var exitAction = {}

    init {
        clipChildren = false
        LayoutParams(matchParent, matchParent).apply {
            alignParent4()
            addView(imageView, this)
        }
        scaleGestureDetector = ScaleGestureDetector(context, ScaleListener())
        gestureDetector = GestureDetector(context, GestureListener())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleGestureDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                lastTouchY = event.y
                // The pivot follows the finger only while the image is unzoomed, so a zoom centres
                // on where the gesture began. Once the image is zoomed the pivot stays fixed, and
                // the pan limits below stay consistent.
                if (imageView.scaleX == 1f) {
                    imageView.pivotX = event.x
                    imageView.pivotY = event.y
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Panning is skipped during a pinch, so that moving two fingers does not both
                // scale and shift the image.
                if (!isScale) {
                    val dx = event.x - lastTouchX
                    val dy = event.y - lastTouchY
                    // The pan limits come from the bitmap's pixel size, so panning only works for
                    // bitmap drawables, which is what `render` loads.
                    val drawable = ((imageView.drawable as? BitmapDrawable)?.bitmap)
                    if (drawable != null) {
                        val width = drawable.width * scaleFactor
                        val height = drawable.height * scaleFactor
                        if (width > measuredWidth) {
                            // The allowed shift is the overflow divided according to the pivot's
                            // position. With a 1000px bitmap at 2x in a 1000px-wide view and
                            // pivotX 500, the overflow is 1000, so translationX is kept between
                            // -500 and 500.
                            val maxTranslationX = (width - measuredWidth) * (imageView.pivotX / measuredWidth)
                            val minTranslationX = -(width - measuredWidth) * (1 - (imageView.pivotX / measuredWidth))
                            imageView.translationX =
                                    (imageView.translationX + dx).coerceAtMost(maxTranslationX)
                                            .coerceAtLeast(minTranslationX)
                        }
                        if (height > measuredHeight) {
                            val maxTranslationY = (height - measuredHeight) * (imageView.pivotY / measuredHeight)
                            val minTransitionY = -(height - measuredHeight) * (1 - (imageView.pivotY / measuredHeight))
                            imageView.translationY =
                                    (imageView.translationY + dy).coerceAtMost(maxTranslationY)
                                            .coerceAtLeast(minTransitionY)
                        }
                    }
                }
                // The last touch point is updated even during a pinch, so the first pan step after
                // the pinch does not jump.
                lastTouchX = event.x
                lastTouchY = event.y
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true
    }

    fun render(info: Slider.PhotoInfo) {
        // The image is requested as a bitmap because the pan code reads a `BitmapDrawable`.
        WRImgLoader.with(context).asBitmap().load(info.image).into(imageView)
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            scaleFactor *= scaleGestureDetector.scaleFactor
            // The accumulated scale is kept between 1 and 5. For example, a scale of 4 followed by
            // a 1.5 pinch step gives 6, which is clamped to 5.
            scaleFactor = scaleFactor.coerceAtMost(5f).coerceAtLeast(1f)
            imageView.scaleX = scaleFactor
            imageView.scaleY = scaleFactor
            return true
        }

        override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
            isScale = true
            return super.onScaleBegin(detector)
        }

        override fun onScaleEnd(detector: ScaleGestureDetector?) {
            super.onScaleEnd(detector)
            isScale = false
        }
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
            exitAction.invoke()
            return super.onSingleTapConfirmed(e)
        }

        override fun onDoubleTap(e: MotionEvent?): Boolean {
            // Zooming out resets translation, because offsets made at higher zoom would leave the
            // image off centre at 1x. Zooming in keeps the pivot set at ACTION_DOWN.
            if (imageView.scaleX > 1f) {
                imageView.scaleX = 1f
                imageView.scaleY = 1f
                imageView.translationX = 0f
                imageView.translationY = 0f
                scaleFactor = 1f
            } else {
                imageView.scaleX = 2f
                imageView.scaleY = 2f
                scaleFactor = 2f
            }
            return true
        }
    }
}
