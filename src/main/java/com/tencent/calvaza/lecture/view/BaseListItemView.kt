/*
 * Abstract row for a lecture list, with a title on the left, a lock icon pinned to the right and a
 * "last played" line under the title. The child views mirror the row's pressed and enabled state,
 * so they restyle with it. The AudioPlayUi callbacks mark the row as current or not and pass a
 * time to renderLastPlay. renderLastPlay shows the resume line only for positive times and
 * notifies the listener. Subclasses supply the title through renderTitle. updateItemStyle then
 * either paints the title white on black or recolors it according to the lock's visibility.
 * recycle clears per-item state before the row is reused.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.audio.cache.AudioPreLoader
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.util.WRUIHelper

abstract class BaseListItemView(context: Context) : _WRConstraintLayout(context), AudioPlayUi, Recyclable {

    /**
     * Called only from renderLastPlay, and only when a positive time is shown.
     */
    private var listener: ActionListener? = null

    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    /**
     * Title color for an unlocked, unselected row.
     */
    protected val mNormalTextColor: ColorStateList? = ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color)

    /**
     * Foreground color of the whole title while the row is selected.
     */
    protected val mCurrentPlayColor: Int = ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.white)

    /**
     * Title color whenever the lock icon is visible.
     */
    protected val mDisabledColor: ColorStateList? = ContextCompat.getColorStateList(context, R.color.eink_s_half_text_color)

    private var curLeftDrawable: Drawable? = null

    /**
     * Set only through setCurrentPlay and read through isCurrentPlay.
     */
    private var currentPlay = false

    protected val lockView: ImageView

    protected val titleTextView: WRTextView

    private val lastPlayTvId: Int = View.generateViewId()
    protected val lastPlayTv: WRTextView

    init {
        lockView = ImageView(context).apply {
            id = View.generateViewId()
            // 按下时着色，禁用时半透明
            val normalDrawable = Drawables.getDrawable(context, R.drawable.icon_chapter_lock)!!
            // mutate() gives this copy its own state, so the tint does not reach the other
            // drawables loaded from the same resource.
            val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_chapter_lock)!!.mutate()
            pressDrawable.setTint(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.white))
            val disabledDrawable = Drawables.getDrawable(context, R.drawable.icon_chapter_lock)!!.mutate()
            // 255 * 0.5 is 127.5, which truncates to an alpha of 127.
            disabledDrawable.alpha = (255 * 0.5).toInt()
            val stateListDrawable = StateListDrawable()
            // A StateListDrawable uses the first matching entry, so disabled is checked before
            // pressed, and the empty state set is the fallback. A disabled row that is pressed
            // still shows the half-transparent icon.
            stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
            stateListDrawable.addState(intArrayOf(), normalDrawable)
            setImageDrawable(stateListDrawable)
            // Takes the row's pressed and enabled state, so the icon reacts when the whole row is
            // touched or disabled.
            isDuplicateParentStateEnabled = true
            // Stays hidden until displayLockIcon(true).
            visibility = View.GONE
        }
        addView(lockView)
        // The height comes from the same width and the 22f/24f ratio through
        // WRUIHelper.getDrawableHeight. The icon is centered vertically against the right edge.
        lockView.layoutParams = ConstraintLayout.LayoutParams(h.a(context, R.dimen.lecture_catalog_item_lock_width),
                WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_catalog_item_lock_width), 22f / 24f)).apply {
            rightToRight = constraintParentId
            topToTop = constraintParentId
            bottomToBottom = constraintParentId
        }

        titleTextView = WRTextView(context).apply {
            id = View.generateViewId()
            textSize = WRUIHelper.textSize(context, 17f)
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            setLineSpacing(h.b(context, 3).toFloat(), 1f)
            isDuplicateParentStateEnabled = true
        }
        addView(titleTextView)
        // A width of 0 with both side constraints makes the title fill the space from the parent's
        // left edge to the lock icon's left edge.
        titleTextView.layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            rightToLeft = lockView.id
            leftToLeft = constraintParentId
            topToTop = constraintParentId
            bottomToTop = lastPlayTvId
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        }

        lastPlayTv = WRTextView(context).apply {
            textSize = WRUIHelper.textSize(context, 12f)
            isDuplicateParentStateEnabled = true
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        }
        addView(lastPlayTv)
        // Lines up with the title's left and right edges, sits below it with a 4 top margin and
        // reaches the parent's bottom.
        lastPlayTv.layoutParams = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            leftToLeft = titleTextView.id
            rightToRight = titleTextView.id
            topToBottom = titleTextView.id
            bottomToBottom = constraintParentId
            topMargin = h.b(context, 4)
        }

        setBackgroundResource(R.drawable.eink_s_normal_bg_drawable)
        h.e(this, h.a(context, R.dimen.lecture_catalog_content_padding_left))
        h.f(this, h.a(context, R.dimen.lecture_catalog_content_padding_right))
        h.h(this, h.a(context, R.dimen.lecture_catalog_item_padding_vertical))
        // The divider insets use the row's paddingLeft and paddingRight as they stand after the
        // calls above.
        onlyShowBottomDivider(paddingLeft, paddingRight, h.a(context, com.tencent.calvaza.aidl.R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.divider))
    }

    protected fun setTitleViewStatus(status: AudioPreLoader.DownloadStatus, showLock: Boolean) {
    }

    /**
     * The title is restyled as well, because its unselected color depends on whether the lock is
     * visible.
     */
    protected fun displayLockIcon(show: Boolean) {
        lockView.visibility = if (show) View.VISIBLE else View.GONE
        updateItemStyleWithoutSelected()
    }

    protected fun displayPlayIcon(playing: Boolean) {
    }

    protected open fun renderTitle() {
    }

    /**
     * renderTitle runs first so that the title gets fresh text before it is recolored. The title
     * is then grey when the lock is visible and normal otherwise.
     */
    private fun updateItemStyleWithoutSelected() {
        renderTitle()
        h.b(titleTextView, 0)
        if (lockView.visibility == View.VISIBLE) {
            titleTextView.setTextColor(mDisabledColor)
        } else {
            titleTextView.setTextColor(mNormalTextColor)
        }
    }

    private fun updateTitleViewLeftDrawable() {
    }

    protected fun isCurrentPlay(): Boolean {
        return currentPlay
    }

    /**
     * Loading and start both mark the row as current and pass 0, which hides the resume line.
     * onPaused passes the paused time so that the line shows it.
     */
    override fun loading(time: Int) {
        getAudioId()
        setCurrentPlay(true)
        renderLastPlay(0)
    }

    override fun onPaused(time: Int) {
        getAudioId()
        setCurrentPlay(true)
        renderLastPlay(time)
    }

    /**
     * Clears the per-item state so that a reused row does not show the previous item's play state
     * or resume text.
     */
    override fun recycle() {
        curLeftDrawable = null
        setCurrentPlay(false)
        lastPlayTv.text = null
    }

    /**
     * A value of 0 or less hides the line. A positive value such as 95 is formatted by
     * AudioUIHelper.formatAudioLength2 after the "上次播放到 " prefix, and the listener is told every
     * time this happens.
     */
    open fun renderLastPlay(lastPlayTime: Int) {
        if (lastPlayTime <= 0) {
            lastPlayTv.visibility = View.GONE
        } else {
            lastPlayTv.visibility = View.VISIBLE
            val text = "上次播放到 " + AudioUIHelper.formatAudioLength2(lastPlayTime)
            lastPlayTv.text = text
            listener?.onShowLastPlay(this, lastPlayTime)
        }
    }

    /**
     * Every change of the flag also goes through the play-icon and left-drawable hooks.
     */
    protected fun setCurrentPlay(currentPlay: Boolean) {
        this.currentPlay = currentPlay
        displayPlayIcon(currentPlay)
        updateTitleViewLeftDrawable()
    }

    override fun start(time: Int) {
        getAudioId()
        setCurrentPlay(true)
        renderLastPlay(0)
    }

    /**
     * Clears the current-play flag and hides the resume line.
     */
    override fun stop() {
        getAudioId()
        setCurrentPlay(false)
        renderLastPlay(0)
    }

    override fun getAudioId(): String? = ""

    override fun setAudioId(audioId: String?) {}

    override fun getKey(): Int = 0

    interface ActionListener {
        fun onShowLastPlay(listItemView: BaseListItemView, lastPlayTime: Int)
    }

    /**
     * When selected, the title is rendered afresh and wrapped in a black background span and a
     * mCurrentPlayColor foreground span that cover its full length. A title of length 3, for
     * example, gets spans over 0 to 3. When not selected, the title is restyled by lock
     * visibility.
     */
    fun updateItemStyle(selected: Boolean) {
        if (selected) {
            renderTitle()
            val colorBackgroundSpan = BackgroundColorSpan(ContextCompat.getColor(context, com.tencent.calvaza.aidl.R.color.black))
            val colorForegroundSpan = ForegroundColorSpan(mCurrentPlayColor)
            val colorSpannableString = SpannableString(titleTextView.text)
            colorSpannableString.setSpan(colorBackgroundSpan, 0, colorSpannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            colorSpannableString.setSpan(colorForegroundSpan, 0, colorSpannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            titleTextView.text = colorSpannableString
        } else {
            updateItemStyleWithoutSelected()
        }
    }
}
