package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewManager
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import org.jetbrains.anko.custom.ankoView

/**
 * Lets a BlurView be added inside an Anko layout DSL with no theme override.
 */
inline fun ViewManager.blurView(init: BlurView.() -> Unit): BlurView = ankoView({ BlurView(it) }, 0, init)

/**
 * A FrameLayout that shows a blurred copy of what its window draws behind it. Before each frame
 * the root view is drawn, scaled down by [BlurHelper.BlurInfo]'s factor, into a small bitmap that
 * [BlurHelper] blurs in place; the view then draws that bitmap scaled back up under its children.
 */
class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * ScriptIntrinsicBlur accepts radii only in the range (0, 25].
     */
    var blurRadius: Float = 25f
        set(value) {
            field = value.coerceIn(1f, 25f)
            invalidate()
        }

    /**
     * Drawn over the blurred picture; transparent draws nothing.
     */
    var overlayColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            invalidate()
        }

    private val blurInfo = BlurHelper.BlurInfo()
    private var blurHelper: BlurHelper? = null
    private var blurredBitmap: Bitmap? = null
    private var internalCanvas: Canvas? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val rootLocation = IntArray(2)
    private val blurViewLocation = IntArray(2)

    /**
     * True while the root is drawn into the blur bitmap, so this view leaves itself out of its own
     * background.
     */
    private var isDrawingOwnBackground = false

    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        if (isShown) {
            updateBlur()
        }
        true
    }

    init {
        setWillNotDraw(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        blurHelper?.destroy()
        blurHelper = null
        blurredBitmap?.recycle()
        blurredBitmap = null
        internalCanvas = null
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        blurredBitmap?.recycle()
        blurredBitmap = null
        internalCanvas = null
        if (w <= 0 || h <= 0) {
            return
        }
        val helper = blurHelper ?: BlurHelper(context).also { blurHelper = it }
        // A view smaller than one scaled pixel has nothing to blur.
        if (helper.isZeroSized(w, h, blurInfo)) {
            return
        }
        val bitmap = helper.allocateBitmap(w, h, blurInfo)
        blurredBitmap = bitmap
        internalCanvas = Canvas(bitmap)
    }

    private fun updateBlur() {
        val bitmap = blurredBitmap ?: return
        val canvas = internalCanvas ?: return
        val helper = blurHelper ?: return
        val root = rootView ?: return

        bitmap.eraseColor(Color.TRANSPARENT)
        root.getLocationOnScreen(rootLocation)
        getLocationOnScreen(blurViewLocation)
        val left = blurViewLocation[0] - rootLocation[0]
        val top = blurViewLocation[1] - rootLocation[1]

        isDrawingOwnBackground = true
        canvas.save()
        try {
            // Only the part of the root behind this view lands in the bitmap, shrunk by the scale
            // factor (with its rounding correction).
            canvas.scale(1f / blurInfo.scaleFactorX(), 1f / blurInfo.scaleFactorY())
            canvas.translate(-left.toFloat(), -top.toFloat())
            root.draw(canvas)
        } finally {
            canvas.restore()
            isDrawingOwnBackground = false
        }
        helper.doBlur(bitmap, blurRadius)
    }

    override fun draw(canvas: Canvas) {
        if (isDrawingOwnBackground) {
            return
        }
        val bitmap = blurredBitmap
        if (bitmap != null) {
            canvas.save()
            canvas.scale(blurInfo.scaleFactorX(), blurInfo.scaleFactorY())
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            canvas.restore()
            if (overlayColor != Color.TRANSPARENT) {
                canvas.drawColor(overlayColor)
            }
        }
        super.draw(canvas)
    }
}
