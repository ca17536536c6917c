/*
 * Shows a fixed-size audio play/pause button that follows player callbacks through AudioPlayUi. It
 * stacks a centred play/pause image and a hidden loading image that shows a rotating
 * StoryLoadingDrawable. loading fades the spinner in; start and stop fade it out, switch the icon,
 * and update isLoading and isPlaying. onPaused reuses stop, so a pause looks the same as a stop.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.eink.R

import org.jetbrains.anko.j.a

class StoryLecturePlayIcon(context: Context) : QMUIFrameLayout(context), AudioPlayUi {
    private val loadingDrawable: StoryLoadingDrawable
    val size = h.b(context, 40)
    /**
     * A null id is stored as an empty string, so getAudioId never returns null.
     */
    private var mAudioId = ""
    private val playIcon: Drawable?
    private val pauseIcon: Drawable?
    private val playPauseIcon: AppCompatImageView
    private val loadingView: AppCompatImageView
    var isLoading = false
        private set
    var isPlaying = false
        private set

    init {
        loadingDrawable = StoryLoadingDrawable(context)
        playIcon = f_2.a(context, R.drawable.icon_story_play)
        pauseIcon = f_2.a(context, R.drawable.icon_story_pause)
        playPauseIcon = AppCompatImageView(a.a(a.a(this), 0)).apply {
            setImageDrawable(playIcon)
            layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.CENTER
            }
        }
        a.a(this, playPauseIcon)
        loadingView = AppCompatImageView(a.a(a.a(this), 0)).apply {
            visibility = View.GONE
            setImageDrawable(loadingDrawable)
            layoutParams = FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.CENTER
            }
        }
        a.a(this, loadingView)
    }

    /**
     * Fades out over 200 ms and only then hides the view and stops the spinner, so it keeps
     * turning while it fades.
     */
    private fun hideLoadingView() {
        loadingView.animate().alpha(0f).setDuration(200).withEndAction {
            loadingView.visibility = View.GONE
            loadingDrawable.stop()
        }
    }

    override fun getAudioId(): String? {
        return mAudioId
    }

    /**
     * Shows the pause icon while still loading, and fades the spinner in from alpha 0 over 200 ms.
     */
    override fun loading(position: Int) {
        isLoading = true
        isPlaying = false
        loadingView.visibility = View.VISIBLE
        loadingView.alpha = 0f
        loadingView.animate().alpha(1f).setDuration(200).start()
        loadingDrawable.start()
        playPauseIcon.setImageDrawable(pauseIcon)
    }

    /**
     * Ignores the parent's specs and forces both sides to exactly size, so layout params given by
     * a caller cannot resize the button.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
        )
    }

    override fun onPaused(position: Int) {
        stop()
    }

    override fun setAudioId(audioId: String?) {
        mAudioId = audioId ?: ""
    }

    override fun start(position: Int) {
        isLoading = false
        isPlaying = true
        hideLoadingView()
        playPauseIcon.setImageDrawable(pauseIcon)
    }

    override fun stop() {
        isLoading = false
        isPlaying = false
        // Hides the loading view at once; the fade that follows still stops the drawable when it
        // ends.
        loadingView.visibility = View.GONE
        hideLoadingView()
        playPauseIcon.setImageDrawable(playIcon)
    }

    /**
     * Always returns 0, as in the seek bar.
     */
    override fun getKey(): Int {
        return 0
    }
}
