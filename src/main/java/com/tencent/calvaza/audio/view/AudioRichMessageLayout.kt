/*
 * Stacks an optional title text above an AudioMessageLayout and passes every AudioPlayUi call,
 * plus the duration and playing-state queries, straight to that inner layout, so a player driving
 * this view only ever changes the inner layout's state. render fills both parts from a Review and
 * sets the inner layout's corner radii according to whether the title is shown.
 */
package com.tencent.calvaza.audio.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dip

class AudioRichMessageLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs), AudioPlayUi {

    private val mTitleTv: WRTextView
    private val mRadius: Int
    /**
     * This initializer runs before the init block because the property is declared first, so the
     * inner layout already has its three colors when init adds it below the title.
     */
    var audioMessageLayout: AudioMessageLayout = AudioMessageLayout(context).apply {
        setColor(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.config_color_white),
                ContextCompat.getColor(context, R.color.review_quote_background),
                ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_separator))
    }

    init {
        orientation = LinearLayout.VERTICAL
        // render reuses this radius for both corner arguments of the inner layout.
        mRadius = resources.getDimensionPixelSize(R.dimen.review_time_line_common_radius)
        mTitleTv = WRTextView(context).apply {
            setLineSpacing(QMUIDisplayHelper.dp2px(context, 4).toFloat(), 1f)
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundResource(R.drawable.audio_rich_message_layout_title_bg)
            // Applied to top and bottom; left and right are also 12dp, so the padding is equal on
            // all four sides.
            val padding = dip(12)
            textSize = 16f
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_gray_2))
            setPadding(dip(12), padding, dip(12), padding)
        }
        addView(mTitleTv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Added second, so it sits under the title; with no params given, a vertical LinearLayout
        // gives it match-parent width and wrap-content height.
        addView(audioMessageLayout)
    }

    fun setDuration(mDuration: Long) = audioMessageLayout.setDuration(mDuration)

    fun isPlaying() = audioMessageLayout.isPlaying

    /**
     * Plays from the beginning, the same as start(0).
     */
    fun start() {
        start(0)
    }

    override fun getAudioId(): String? {
        return audioMessageLayout.audioId
    }

    override fun getKey(): Int = audioMessageLayout.key

    override fun start(position: Int) = audioMessageLayout.start(position)

    override fun setAudioId(audioId: String?) = audioMessageLayout.setAudioId(audioId)

    override fun stop() = audioMessageLayout.stop()

    override fun loading(position: Int) = audioMessageLayout.loading(position)

    override fun onPaused(position: Int) = audioMessageLayout.onPaused(position)

    fun render(message: Review?) {
        // A null review leaves the previous title, duration and audio id as they were.
        if (message == null) {
            return
        }
        setDuration(message.auInterval.toLong())
        setAudioId(message.audioId)
        // review types 10 and 12 never show the title
        if (!message.title.isNullOrEmpty() && message.type != 10
                && message.type != 12) {
            mTitleTv.text = message.title
            mTitleTv.visibility = VISIBLE
            // With the title above, the inner layout gets 0 as its first radius and mRadius as its
            // second; with no title, both are mRadius.
            audioMessageLayout.setRadius(0, mRadius)
        } else {
            mTitleTv.visibility = GONE
            audioMessageLayout.setRadius(mRadius, mRadius)
        }
    }
}
