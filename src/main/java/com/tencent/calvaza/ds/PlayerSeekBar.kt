/*
 * Draws an audio progress track with a draggable time label and turns drags into seek requests.
 * Three children share one constraint layout: a full-width grey track, a black elapsed bar that
 * grows from the left, and a label whose left margin places it along the track. updateTime stores
 * playback position and moves the views after layout, while the touch listener moves them locally
 * during a drag and reports the chosen time through listener on release. While a drag is active,
 * updateTime ignores playback updates so they don't pull the label away from the finger.
 */
package com.tencent.calvaza.ds

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.modifyConstraintLayoutParam

class PlayerSeekBar : QMUIConstraintLayout {
    /**
     * Background track spanning the whole width, drawn under the elapsed bar.
     */
    private val durationView = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        radius = dip(28)
        backgroundColor = ContextCompat.getColor(context, R.color.black_alpha_10)
    }
    /**
     * Elapsed bar: its width is set to the label's left margin, so it ends where the label starts.
     */
    private val elapseView = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        radius = dip(28)
        backgroundColor = ContextCompat.getColor(context, R.color.black)
    }
    /**
     * The label acts as the thumb and shows "elapsed / duration" text.
     */
    private val dragView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        radius = dip(14)
        borderWidth = dip(1)
        textSize = 11f
        setPadding(dip(13.2f), 0, dip(12f), 0)
        typeface = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")
        gravity = Gravity.CENTER_VERTICAL
        borderColor = Color.BLACK
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable_reverse)
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color_reverse))
    }
    /**
     * Screen x at ACTION_DOWN. rawX is used because the label itself moves, so view-relative x
     * would shift under the finger.
     */
    private var dragStartX = 0f
    /**
     * While true, updateTime returns early and ACTION_MOVE is acted on.
     */
    private var isDragging = false
    /**
     * Audio id taken at ACTION_DOWN, so the seek targets the item that was being dragged even if
     * the current item changes before release.
     */
    private var dragAudioId = ""
    private var mDuration = 0L
    /**
     * Last elapse passed to updateTime; drag progress is measured as an offset from it.
     */
    private var mElapse = 0L

    constructor(context: Context) : super(context) {
        addView(durationView, ConstraintLayout.LayoutParams(matchParent, dip(3)).apply {
            alignParent4()
        })
        addView(elapseView, ConstraintLayout.LayoutParams(0, dip(3)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
        })
        addView(dragView, ConstraintLayout.LayoutParams(0, dip(24)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
        })
        dragView.setOnTouchListener { v, event ->
            if (mDuration <= 0) return@setOnTouchListener true
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragView.isPressed = false
                    // Cleared before updateTime so that call isn't skipped and the label settles
                    // on the released time.
                    isDragging = false
                    // progress before the drag plus the drag offset relative to the bar width
                    val progress = (1f * mElapse/mDuration + 1f * (event.rawX - dragStartX)/width).coerceAtLeast(0f).coerceAtMost(1f)
                    // Example: mElapse 30, mDuration 120, width 400, finger moved 100px right
                    // gives 0.25 + 0.25 = 0.5, so elapseTime is 60.
                    val elapseTime = (progress * mDuration).toLong()
                    updateTime(elapseTime, mDuration)
                    listener?.seek(elapseTime, dragAudioId)
                    listener?.updateTipView("")
                }
                MotionEvent.ACTION_DOWN -> {
                    dragStartX = event.rawX
                    isDragging = true
                    dragView.isPressed = true
                    // Empty when there is no listener or no current item.
                    dragAudioId = listener?.currentAudioItem?.audioId ?: ""
                }
                MotionEvent.ACTION_MOVE -> if (isDragging) {
                    val progress = (1f * mElapse/mDuration + 1f * (event.rawX - dragStartX)/width).coerceAtLeast(0f).coerceAtMost(1f)
                    updateProgress(progress)
                    updateTimeByDrag(progress)
                }
            }
            true
        }
    }

    /**
     * Same child setup and touch handling as the single-argument constructor, for inflation from
     * XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addView(durationView, ConstraintLayout.LayoutParams(matchParent, dip(3)).apply {
            alignParent4()
        })
        addView(elapseView, ConstraintLayout.LayoutParams(0, dip(3)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
        })
        addView(dragView, ConstraintLayout.LayoutParams(0, dip(24)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
        })
        dragView.setOnTouchListener { v, event ->
            if (mDuration <= 0) return@setOnTouchListener true
            when (event.action) {
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragView.isPressed = false
                    isDragging = false
                    // progress before the drag plus the drag offset relative to the bar width
                    val progress = (1f * mElapse/mDuration + 1f * (event.rawX - dragStartX)/width).coerceAtLeast(0f).coerceAtMost(1f)
                    val elapseTime = (progress * mDuration).toLong()
                    updateTime(elapseTime, mDuration)
                    listener?.seek(elapseTime, dragAudioId)
                    listener?.updateTipView("")
                }
                MotionEvent.ACTION_DOWN -> {
                    dragStartX = event.rawX
                    isDragging = true
                    dragView.isPressed = true
                    dragAudioId = listener?.currentAudioItem?.audioId ?: ""
                }
                MotionEvent.ACTION_MOVE -> if (isDragging) {
                    val progress = (1f * mElapse/mDuration + 1f * (event.rawX - dragStartX)/width).coerceAtLeast(0f).coerceAtMost(1f)
                    updateProgress(progress)
                    updateTimeByDrag(progress)
                }
            }
            true
        }
    }

    private fun updateTimeByDrag(progress: Float) {
        val dragElapse = (progress * mDuration).toLong()
        val str = "${formatDuration(dragElapse)} / ${formatDuration(mDuration)}"
        dragView.text = str
        listener?.updateTipView(str)
    }

    /**
     * Example: bar width 400 and label width 100 give a travel of 300, so progress 0.5 puts the
     * label at margin 150 and the elapsed bar at width 150.
     */
    private fun updateProgress(progress: Float) {
        val maxMarginStart = width - dragView.width
        // Before layout the widths are 0, so nothing is moved.
        if (maxMarginStart <= 0 || dragView.width <= 0) return
        updateProgressUI((maxMarginStart * progress).toInt())
    }

    private fun updateProgressUI(pos: Int) {
        dragView.modifyConstraintLayoutParam { leftMargin = pos }
        elapseView.modifyConstraintLayoutParam { width = pos }
    }

    fun updateTime(elapse: Long, duration: Long) {
        // Ignores playback updates during a drag, so mElapse stays at its pre-drag value and the
        // drag offset keeps the same base.
        if (isDragging) return
        mDuration = duration
        mElapse = elapse
        val progress = 1f * elapse/duration
        dragView.text = "${formatDuration(elapse)} / ${formatDuration(duration)}"
        // Posted so the positioning runs after the views are laid out and their widths are known.
        post {
            updateProgress(progress)
        }
    }

    interface PlayerSeekBarListener {
        fun seek(seekTime: Long, audioId: String)
        fun updateTipView(duration: String)
        val currentAudioItem: AudioItem?
    }

    var listener: PlayerSeekBarListener? = null

    companion object {
        /**
         * Example: 3725 gives 01:02:05, and 125 gives 02:05; hours appear only when at least one.
         */
        fun formatDuration(seconds: Long): String {
            val m60 = 60
            val second60 = 60
            val hour = seconds/(m60 * second60)
            val minute = (seconds%(m60 * second60))/m60
            val second = seconds%m60
            return if (hour > 0) {
                String.format("%02d:%02d:%02d", hour, minute, second)
            } else {
                String.format("%02d:%02d", minute, second)
            }
        }
    }
}
