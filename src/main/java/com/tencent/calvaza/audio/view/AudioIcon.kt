/*
 * Shows one of three overlapping children in a FrameLayout, an image shown while playing, an image
 * shown while paused, or a QMUI loading spinner, so one control can mirror audio playback. Both
 * constructors build the same three centered children, load a drawable pair chosen by mSize and
 * apply the icon color. setToPlay, setToPause and setToLoading all go through setStatus, which
 * stores mStatus and derives every child's visibility from it. isPlaying and isLoading read that
 * same field, and setIconColor recolors all three children.
 */
package com.tencent.calvaza.audio.view

import android.content.Context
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
import com.tencent.calvaza.aidl.R

class AudioIcon : FrameLayout {
    
    /**
     * setStatus only ever receives the STATUS values, and the constructors' when blocks switch on
     * the SIZE values; the SIZE values are public so callers such as AudioMessageLayout can pass
     * one to the size constructor.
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
        
        const val SIZE_LECTURE_MIN_PLAYER = 6
    }
    
    /**
     * Visible only in STATUS_PLAYING, and every size branch loads a pause drawable into it.
     */
    private val mPlayView: ImageView = ImageView(context)
    /**
     * Visible only in STATUS_PAUSED, and every size branch loads a play drawable into it.
     */
    private val mPauseView: ImageView = ImageView(context)
    private val mLoadingView: QMUILoadingView
    private var mSize: Int = SIZE_SMALL
    private var mIconColor: Int = androidx.core.content.a.a(context, R.color.black)
    /**
     * Starts as STATUS_PAUSED to match the constructors' initial visibility, with only the pause
     * view visible; because setStatus returns early on an equal status, a first setToPause on a
     * new icon changes nothing and relies on that match.
     */
    private var mStatus: Int = STATUS_PAUSED
    
    constructor(context: Context, size: Int) : super(context) {
        // A ViewGroup skips its own drawing by default; clearing the flag lets the view's own draw
        // pass run.
        setWillNotDraw(false)
        
        // All three children share one params object that fills the frame and centers its content,
        // so they overlap exactly and visibility alone decides which one shows.
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        
        // CENTER draws the drawable at its own size without scaling, so the chosen drawable
        // variant sets how large the icon looks.
        mPlayView.scaleType = ImageView.ScaleType.CENTER
        mPlayView.visibility = View.GONE
        addView(mPlayView, layoutParams)
        
        mPauseView.scaleType = ImageView.ScaleType.CENTER
        addView(mPauseView, layoutParams)
        
        // Spinner size is e_2.a applied to 12 when mSize is SIZE_SMALL or SIZE_MESSAGE, and to 14
        // for any other value.
        val loadingSize = e_2.a(context, if (mSize == SIZE_SMALL || mSize == SIZE_MESSAGE) 12 else 14)
        mLoadingView = QMUILoadingView(getContext(), loadingSize, mIconColor)
        mLoadingView.visibility = View.GONE
        addView(mLoadingView, layoutParams)
        
        // Each size constant selects a drawable pair; a value outside the six constants matches no
        // branch and leaves both images without a drawable.
        when (mSize) {
            SIZE_LARGE -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_pause_large, mPlayView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_play_large, mPauseView)
            }
            SIZE_MEDIUM -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_pause_medium, mPlayView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_play_medium, mPauseView)
            }
            SIZE_SMALL -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_pause_small, mPlayView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_play_small, mPauseView)
            }
            SIZE_MESSAGE -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_pause_message, mPlayView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_play_message, mPauseView)
            }
            SIZE_PROGRAM_LIST -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_program_list_lecture_play, mPauseView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_program_list_lecture_pause, mPlayView)
            }
            SIZE_LECTURE_MIN_PLAYER -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_lecture_play_light, mPauseView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_lecture_pause_light, mPlayView)
            }
        }
        
        // Runs after the when block, so both images already hold their drawables when p.a receives
        // the color.
        p.a(mPlayView, mIconColor)
        p.a(mPauseView, mIconColor)
        
        this.mSize = size
    }
    
    /**
     * Used when the view is inflated from XML; after the same steps as the size constructor, it
     * reads mSize from index 1 of the AudioIcon styleable.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setWillNotDraw(false)
        
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        layoutParams.gravity = Gravity.CENTER
        
        mPlayView.scaleType = ImageView.ScaleType.CENTER
        mPlayView.visibility = View.GONE
        addView(mPlayView, layoutParams)
        
        mPauseView.scaleType = ImageView.ScaleType.CENTER
        addView(mPauseView, layoutParams)
        
        val loadingSize = e_2.a(context, if (mSize == SIZE_SMALL || mSize == SIZE_MESSAGE) 12 else 14)
        mLoadingView = QMUILoadingView(getContext(), loadingSize, mIconColor)
        mLoadingView.visibility = View.GONE
        addView(mLoadingView, layoutParams)
        
        when (mSize) {
            SIZE_LARGE -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_pause_large, mPlayView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_play_large, mPauseView)
            }
            SIZE_MEDIUM -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_pause_medium, mPlayView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_play_medium, mPauseView)
            }
            SIZE_SMALL -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_pause_small, mPlayView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_play_small, mPauseView)
            }
            SIZE_MESSAGE -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_pause_message, mPlayView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_record_bar_play_message, mPauseView)
            }
            SIZE_PROGRAM_LIST -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_program_list_lecture_play, mPauseView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_program_list_lecture_pause, mPlayView)
            }
            SIZE_LECTURE_MIN_PLAYER -> {
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_lecture_play_light, mPauseView)
                d.a.a.a.a.a(this, com.tencent.calvaza.eink.R.drawable.icon_lecture_pause_light, mPlayView)
            }
        }
        
        p.a(mPlayView, mIconColor)
        p.a(mPauseView, mIconColor)
        
        val typedArray = context.obtainStyledAttributes(attrs, com.tencent.calvaza.eink.R.styleable.AudioIcon)
        // When the attribute is absent, the default argument leaves mSize unchanged; the
        // TypedArray is recycled right after this single read.
        mSize = typedArray.getInt(1, mSize)
        typedArray.recycle()
    }
    
    val isPlaying: Boolean
        get() = mStatus == STATUS_PLAYING
    
    val isLoading: Boolean
        get() = mStatus == STATUS_LOADING
    
    @IntDef(STATUS_PAUSED, STATUS_PLAYING, STATUS_LOADING)
    @Retention(AnnotationRetention.RUNTIME)
    private annotation class Status
    
    /**
     * Does nothing when the status is unchanged; otherwise exactly one child becomes VISIBLE.
     * Example: from STATUS_PAUSED, setStatus(STATUS_LOADING) hides the pause view, keeps the play
     * view GONE and shows the spinner.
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
     * This is the only setter for mIconColor: it passes the new color to both images through p.a
     * and to the spinner through its a method, then invalidate requests a redraw.
     */
    fun setIconColor(@ColorInt iconColor: Int) {
        mIconColor = iconColor
        p.a(mPauseView, mIconColor)
        p.a(mPlayView, mIconColor)
        mLoadingView.a(mIconColor)
        invalidate()
    }
    
    /**
     * Each public state setter forwards one constant to setStatus, so repeated calls with the
     * current state are no-ops.
     */
    fun setToLoading() {
        setStatus(STATUS_LOADING)
    }
    
    fun setToPause() {
        setStatus(STATUS_PAUSED)
    }
    
    fun setToPlay() {
        setStatus(STATUS_PLAYING)
    }
}
