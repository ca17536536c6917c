/*
 * Draws a circular play control: a filled circle and an optional stroked ring around the same
 * three stacked children that AudioIcon uses, namely a playing image, a paused image and a QMUI
 * loading spinner. Both constructors build the children and pick drawables by mSize; the XML
 * constructor also reads background, border and icon colors and the size from the AudioSimpleIcon
 * styleable. The state setters go through setStatus, which keeps one child visible. onDraw reads
 * the color and stroke fields on every pass, so setColors only has to invalidate.
 */
package com.tencent.calvaza.audio.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.IntDef
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.calvaza.eink.R
import d.a.a.a.a

class AudioRichIcon : FrameLayout {
    
    @IntDef(STATUS_PAUSED, STATUS_PLAYING, STATUS_LOADING)
    @Retention(AnnotationRetention.RUNTIME)
    private annotation class Status
    
    /**
     * Stroke width in pixels, set to 1 by both constructors; onDraw also subtracts it from the
     * radius so the ring stays inside the view bounds.
     */
    private var mStrokeWidth: Int = 0
    /**
     * Zero switches the ring off, because onDraw skips the stroke pass for this value.
     */
    private var mBorderColor: Int = 0
    private var mIconColor: Int = 0
    private var mBgColor: Int = 0
    
    /**
     * Shared by the fill pass and the stroke pass, so onDraw sets color and style before drawing
     * each circle.
     */
    private val mPaint: Paint = Paint()
    private var mSize: Int = SIZE_SMALL
    private var mStatus: Int = STATUS_PAUSED
    
    private val mPlayView: ImageView = ImageView(context)
    private val mPauseView: ImageView = ImageView(context)
    private val mLoadingView: QMUILoadingView
    
    constructor(context: Context, size: Int) : super(context) {
        // Without this, a ViewGroup skips onDraw and neither circle would be painted.
        setWillNotDraw(false)
        
        mPaint.isAntiAlias = true
        mStrokeWidth = 1
        mPaint.strokeWidth = mStrokeWidth.toFloat()
        
        // All children share these params and fill the frame centered, so they overlap and
        // visibility decides which one shows.
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        
        mPlayView.scaleType = ImageView.ScaleType.CENTER
        p.a(mPlayView, mIconColor)
        mPlayView.visibility = View.GONE
        addView(mPlayView, layoutParams)
        
        p.a(mPauseView, mIconColor)
        mPauseView.scaleType = ImageView.ScaleType.CENTER
        addView(mPauseView, layoutParams)
        
        // Spinner size is e_2.a applied to 12 for SIZE_SMALL or SIZE_MESSAGE, and to 14 for any
        // other mSize.
        val loadingSize = e_2.a(context, if (mSize == SIZE_SMALL || mSize == SIZE_MESSAGE) 12 else 14)
        mLoadingView = QMUILoadingView(getContext(), loadingSize, mIconColor)
        mLoadingView.visibility = View.GONE
        addView(mLoadingView, layoutParams)
        
        // Any value outside these five sizes leaves both images empty; this class has no
        // SIZE_LECTURE_MIN_PLAYER branch.
        when (mSize) {
            SIZE_LARGE -> {
                a.a(this, R.drawable.icon_record_bar_pause_large, mPlayView)
                a.a(this, R.drawable.icon_record_bar_play_large, mPauseView)
            }
            SIZE_MEDIUM -> {
                a.a(this, R.drawable.icon_record_bar_pause_medium, mPlayView)
                a.a(this, R.drawable.icon_record_bar_play_medium, mPauseView)
            }
            SIZE_SMALL -> {
                a.a(this, R.drawable.icon_record_bar_pause_small, mPlayView)
                a.a(this, R.drawable.icon_record_bar_play_small, mPauseView)
            }
            SIZE_MESSAGE -> {
                a.a(this, R.drawable.icon_record_bar_pause_message, mPlayView)
                a.a(this, R.drawable.icon_record_bar_play_message, mPauseView)
            }
            SIZE_PROGRAM_LIST -> {
                a.a(this, R.drawable.icon_program_list_lecture_play, mPlayView)
                a.a(this, R.drawable.icon_program_list_lecture_pause, mPauseView)
            }
        }
        
        this.mSize = size
    }
    
    /**
     * Returns early on an unchanged status, and otherwise sets every child's visibility from it.
     * Example: going from STATUS_LOADING to STATUS_PLAYING hides the spinner and shows only the
     * play view.
     */
    private fun setStatus(@Status status: Int) {
        if (mStatus == status) {
            return
        }
        mStatus = status
        mPauseView.visibility = if (mStatus == STATUS_PAUSED) View.VISIBLE else View.GONE
        mPlayView.visibility = if (mStatus == STATUS_PLAYING) View.VISIBLE else View.GONE
        mLoadingView.visibility = if (mStatus != STATUS_LOADING) View.GONE else View.VISIBLE
    }
    
    /**
     * Used for XML inflation; it repeats the size constructor's steps and then reads colors and
     * size from attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setWillNotDraw(false)
        
        mPaint.isAntiAlias = true
        mStrokeWidth = 1
        mPaint.strokeWidth = mStrokeWidth.toFloat()
        
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        
        mPlayView.scaleType = ImageView.ScaleType.CENTER
        p.a(mPlayView, mIconColor)
        mPlayView.visibility = View.GONE
        addView(mPlayView, layoutParams)
        
        p.a(mPauseView, mIconColor)
        mPauseView.scaleType = ImageView.ScaleType.CENTER
        addView(mPauseView, layoutParams)
        
        val loadingSize = e_2.a(context, if (mSize == SIZE_SMALL || mSize == SIZE_MESSAGE) 12 else 14)
        mLoadingView = QMUILoadingView(getContext(), loadingSize, mIconColor)
        mLoadingView.visibility = View.GONE
        addView(mLoadingView, layoutParams)
        
        when (mSize) {
            SIZE_LARGE -> {
                a.a(this, R.drawable.icon_record_bar_pause_large, mPlayView)
                a.a(this, R.drawable.icon_record_bar_play_large, mPauseView)
            }
            SIZE_MEDIUM -> {
                a.a(this, R.drawable.icon_record_bar_pause_medium, mPlayView)
                a.a(this, R.drawable.icon_record_bar_play_medium, mPauseView)
            }
            SIZE_SMALL -> {
                a.a(this, R.drawable.icon_record_bar_pause_small, mPlayView)
                a.a(this, R.drawable.icon_record_bar_play_small, mPauseView)
            }
            SIZE_MESSAGE -> {
                a.a(this, R.drawable.icon_record_bar_pause_message, mPlayView)
                a.a(this, R.drawable.icon_record_bar_play_message, mPauseView)
            }
            SIZE_PROGRAM_LIST -> {
                a.a(this, R.drawable.icon_program_list_lecture_play, mPlayView)
                a.a(this, R.drawable.icon_program_list_lecture_pause, mPauseView)
            }
        }
        
        // attribute indices: background, border, icon colour, size
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioSimpleIcon)
        // When these attributes are absent, the background defaults to white and the border and
        // icon to black; a missing index 3 leaves mSize at its current value.
        mBgColor = typedArray.getColor(0, androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.white))
        mBorderColor = typedArray.getColor(1, androidx.core.content.a.a(getContext(), com.tencent.calvaza.aidl.R.color.black))
        mIconColor = typedArray.getColor(2, androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.black))
        mSize = typedArray.getInt(3, mSize)
        typedArray.recycle()
    }
    
    val isLoading: Boolean
        get() = mStatus == STATUS_LOADING
    
    val isPlaying: Boolean
        get() = mStatus == STATUS_PLAYING
    
    /**
     * Paints the fill circle, then calls super.onDraw, then paints the ring. Children are drawn by
     * dispatchDraw after onDraw returns, so the icons sit over both circles.
     */
    override fun onDraw(canvas: Canvas) {
        // the program-list size is drawn without the circular background and border
        if (mSize == SIZE_PROGRAM_LIST) {
            super.onDraw(canvas)
        } else {
            // Integer math on the smaller side: for a 48 by 40 view, 40 / 2 = 20, minus a stroke
            // of 1 gives radius 19, centered at (24.0, 20.0).
            val outerRadius = minOf(width, height) / 2 - mStrokeWidth
            mPaint.color = mBgColor
            mPaint.style = Paint.Style.FILL
            canvas.drawCircle(width / 2f, height / 2f, outerRadius.toFloat(), mPaint)
            
            super.onDraw(canvas)
            
            // Passing 0 as the border color through setColors or the styleable removes the ring.
            if (mBorderColor != 0) {
                mPaint.color = mBorderColor
                mPaint.style = Paint.Style.STROKE
                canvas.drawCircle(width / 2f, height / 2f, outerRadius.toFloat(), mPaint)
            }
        }
    }
    
    /**
     * Stores the background and border colors, then setIconColor applies the icon color; the final
     * invalidate makes onDraw repaint both circles with the new values.
     */
    fun setColors(@ColorInt bgColor: Int, @ColorInt borderColor: Int, @ColorInt iconColor: Int) {
        mBorderColor = borderColor
        mBgColor = bgColor
        setIconColor(iconColor)
        invalidate()
    }
    
    /**
     * Hands the color to both images through p.a and to the spinner through its a method;
     * setColors also calls this for its icon part.
     */
    fun setIconColor(@ColorInt iconColor: Int) {
        mIconColor = iconColor
        p.a(mPauseView, mIconColor)
        p.a(mPlayView, mIconColor)
        mLoadingView.a(mIconColor)
        invalidate()
    }
    
    fun setToLoading() {
        setStatus(STATUS_LOADING)
    }
    
    fun setToPause() {
        setStatus(STATUS_PAUSED)
    }
    
    fun setToPlay() {
        setStatus(STATUS_PLAYING)
    }
    
    /**
     * SIZE_PROGRAM_LIST also makes onDraw skip both circles and draw only the children.
     */
    companion object {
        private const val STATUS_PAUSED = 1
        
        private const val STATUS_PLAYING = 2
        
        private const val STATUS_LOADING = 3
        
        const val SIZE_LARGE = 1
        
        const val SIZE_MEDIUM = 2
        
        const val SIZE_SMALL = 3
        
        const val SIZE_MESSAGE = 4
        
        const val SIZE_PROGRAM_LIST = 5
    }
}
