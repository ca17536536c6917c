/*
 * Uses the same title-over-audio arrangement, but on a QMUILinearLayout with an
 * AudioStaticMessageLayout below. The outer frame can therefore draw either a rounded border or
 * top and bottom hairlines. All AudioPlayUi calls go straight to the inner layout, and render
 * fills the title, duration and audio id from a ReviewWithExtra. Construction ends in the hairline
 * style, and callers switch to the rounded frame with showRadiusAndShadow(true).
 */
package com.tencent.calvaza.audio.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.base.WRTextView

class AudioRichStaticMessageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        QMUILinearLayout(context, attrs), AudioPlayUi {

    /**
     * Lazy, but init touches it first, so both child views exist as soon as construction finishes.
     */
    private val mTitleTv: WRTextView by lazy { WRTextView(context) }
    val audioMessageLayout: AudioStaticMessageLayout by lazy { AudioStaticMessageLayout(context) }
    /**
     * Read only by showRadiusAndShadow(true); showing or hiding the title in render does not use
     * it.
     */
    private var mRadius: Int

    init {
        orientation = LinearLayout.VERTICAL
        mRadius = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.lecture_list_item_corner_radius)
        mTitleTv.setLineSpacing(QMUIDisplayHelper.dp2px(context, 4).toFloat(), 1f)
        mTitleTv.gravity = Gravity.CENTER_VERTICAL
        mTitleTv.layoutParams = LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The horizontal padding comes from a shared dimension, while top and bottom use a fixed
        // 13dp.
        val padding = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
        val topPadding = QMUIDisplayHelper.dp2px(context, 13)
        mTitleTv.textSize = 16f
        mTitleTv.setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_2))
        mTitleTv.setPadding(padding, topPadding, padding, topPadding)
        addView(mTitleTv)
        // Negative margins let the audio row reach one pixel past this layout's left, right and
        // bottom edges, so it overlaps the frame's edge on those sides.
        addView(audioMessageLayout, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            rightMargin = -1
            leftMargin = rightMargin
            bottomMargin = leftMargin
        })
        // Starts in the flat style: a transparent border with 1px separator-colored lines at top
        // and bottom.
        showRadiusAndShadow(false)
    }

    fun setDuration(mDuration: Int) = audioMessageLayout.setDuration(mDuration)

    fun isPlaying() = audioMessageLayout.isPlaying()

    override fun getAudioId(): String? {
        return audioMessageLayout.audioId
    }

    override fun getKey(): Int = audioMessageLayout.key

    override fun start(position: Int) = audioMessageLayout.start(position)

    override fun setAudioId(audioId: String?) = audioMessageLayout.setAudioId(audioId)

    override fun stop() = audioMessageLayout.stop()

    override fun loading(position: Int) = audioMessageLayout.loading(position)

    override fun onPaused(position: Int) = audioMessageLayout.onPaused(position)

    fun render(message: ReviewWithExtra?) {
        // A null review leaves whatever was rendered before.
        if (message == null) {
            return
        }
        // The inner layout returns early when the value equals its current duration; otherwise it
        // resets the progress thumb to 0.
        setDuration(message.auInterval)
        setAudioId(message.audioId)
        // review types 10 and 12 never show the title
        if (!message.title.isNullOrEmpty() && message.type != 10
                && message.type != 12) {
            mTitleTv.text = message.title
            mTitleTv.visibility = VISIBLE
        } else {
            mTitleTv.visibility = GONE
        }
    }

    fun showRadiusAndShadow(showRadiusAndShadow: Boolean) {
        val borderColor = ContextCompat.getColor(context, R.color.config_color_separator)
        if (showRadiusAndShadow) {
            setBorderColor(borderColor)
            // Rounds the corners with mRadius and passes 0 elevation and 0 alpha, so no shadow is
            // drawn.
            setRadiusAndShadow(mRadius, 0, 0f)
        } else {
            setBorderColor(Color.TRANSPARENT)
            // Each line is 1px thick in the separator color, and the two zero arguments are its
            // insets.
            updateTopDivider(0,0, 1, borderColor)
            updateBottomDivider(0, 0, 1, borderColor)
        }
    }
}
