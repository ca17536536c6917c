/*
 * Shows a small rounded listen button, a play icon beside a fixed label, and implements
 * AudioPlayUi so that playback callbacks can swap its icon. The init block builds the background,
 * icon and text once. After that, only the icon's drawable changes: loading shows a gray
 * WRLoadingDrawable, start shows the pause icon, and onPaused and stop go back to the play icon.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.widget.roundwidget.a
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.ui.base.WRLoadingDrawable
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRLinearLayout

class BookStoreLectureListenButton : _WRLinearLayout, AudioPlayUi {
    private val iconView: AppCompatImageView
    private val textView: TextView

    /**
     * Runs after the superclass constructor for each of the three constructors, so context is
     * usable here; iconView and textView are non-null vals and must be assigned in this block.
     */
    init {
        setChangeAlphaWhenPress(true)
        setGravity(Gravity.CENTER)
        setOrientation(LinearLayout.HORIZONTAL)
        val drawable: a = a()
        drawable.a(h.b(context, 1), ColorStateList.valueOf(201326592))
        drawable.a(true)
        setBackground(drawable)

        val icon = AppCompatImageView(context)
        icon.setImageDrawable(f_2.a(icon.getContext(), R.drawable.icon_button_play))
        addView(icon)
        icon.setLayoutParams(LinearLayout.LayoutParams(h.b(context, 10), h.b(context, 10)))
        this.iconView = icon

        val text = TextView(context)
        // size unit 2 is sp
        text.setTextSize(2, 12f)
        text.setTextColor(androidx.core.content.a.a(text.getContext(), com.tencent.calvaza.ui.R.color.config_color_gray_4))
        text.setSingleLine(true)
        text.setText("试听")
        addView(text)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.leftMargin = h.b(context, 4)
        text.setLayoutParams(lp)
        this.textView = text
    }

    private var mAudioId: String = ""

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getAudioId(): String? {
        return mAudioId
    }

    /**
     * requestCount is ignored here and in start and onPaused, so the icon reflects only the most
     * recent callback.
     */
    override fun loading(requestCount: Int) {
        iconView.setImageDrawable(WRLoadingDrawable(androidx.core.content.a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_gray_4)))
    }

    override fun onPaused(requestCount: Int) {
        iconView.setImageDrawable(f_2.a(getContext(), R.drawable.icon_button_play))
    }

    /**
     * A null id is stored as an empty string, so getAudioId never returns null.
     */
    override fun setAudioId(audioId: String?) {
        mAudioId = audioId ?: ""
    }

    override fun start(requestCount: Int) {
        iconView.setImageDrawable(f_2.a(getContext(), R.drawable.icon_button_pause))
    }

    override fun stop() {
        iconView.setImageDrawable(f_2.a(getContext(), R.drawable.icon_button_play))
    }

    /**
     * Every instance returns the same key, 0.
     */
    override fun getKey(): Int {
        return 0
    }
}
