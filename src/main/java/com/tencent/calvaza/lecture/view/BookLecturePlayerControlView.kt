/*
 * Lays out lecture or TTS playback controls on a ConstraintLayout. The top row is a seek bar
 * between a back button and an ahead button. The row below it has a centered play button group,
 * with previous and next buttons beside it, a timer box at the left edge and a playlist box at the
 * right edge. The AudioPlayUi callbacks (loading, start, onPaused, stop) swap the play icon, show
 * or hide a spinning overlay and pass elapsed times to the seek bar. timeChanged refreshes the
 * timer text and ends playback through ActionListener.onTimeEnd. ActionListener provides the
 * duration, a fallback audio id and the play context.
 */
package com.tencent.calvaza.lecture.view

import android.view.ViewManager

import org.jetbrains.anko.j.a as AnkoInternals
import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffWatcher
import com.tencent.calvaza.ui.WRTypeFaceDinMediumTextView
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.kotlin.constraintParentId
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIHelper
import org.jetbrains.anko._FrameLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.g_2

/**
 * init runs on the new view before the view is passed to AnkoInternals.a with this manager, so
 * anything set in init is already in place at that point.
 */
inline fun ViewManager.bookLecturePlayerControlView(init: (BookLecturePlayerControlView) -> Unit) : BookLecturePlayerControlView {
    val context = AnkoInternals.a(AnkoInternals.a(this), 0)
    val view = BookLecturePlayerControlView(context)
    init(view)
    AnkoInternals.a(this, view)
    return view
}

class BookLecturePlayerControlView(context: Context) : _WRConstraintLayout(context), AudioPlayUi, LectureAndTTSTimeOffWatcher, g_2{

    /**
     * While this is null, the duration falls back to 0, the audio id to "" and the seek bar's play
     * context to null.
     */
    var actionListener: ActionListener? = null

    /**
     * The play, pause and loading drawables are created on first use and then reused for every
     * later icon swap.
     */
    private val playDrawable by lazy {
        f_2.a(context, R.drawable.icon_lecture_play)
    }

    private val pauseDrawable by lazy {
        f_2.a(context, R.drawable.icon_lecture_pause)
    }

    private val loadingDrawable by lazy {
        BookLectureLoadingDrawable(context)
    }

    lateinit var lectureSeekBar: BookLectureSeekBar

    lateinit var foreBackView: AppCompatImageView
    lateinit var foreAheadView: AppCompatImageView
    lateinit var mPlayButton: ImageView
    lateinit var mPlayButtonGroup: ViewGroup
    lateinit var mPreviousButton: ImageView
    lateinit var mNextButton: ImageView
    lateinit var mAlarmIcon: AppCompatImageView
    lateinit var mAlarmText: TextView
    lateinit var mAlarmBox: LinearLayout
    lateinit var mPlayListIcon: AppCompatImageView
    lateinit var mPlayListText: TextView
    lateinit var mPlayListBox: LinearLayout

    /**
     * Created on first access and added to mPlayButtonGroup at full size. Because it is added
     * after mPlayButton, it is drawn over the button. That first access has to come after init,
     * since it reads mPlayButtonGroup.
     */
    private val mLoadingView by lazy {
        AppCompatImageView(context).apply {
            setImageDrawable(loadingDrawable)
            mPlayButtonGroup.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            })
        }
    }


    /**
     * The ViewPropertyAnimator starts on its own without start(). When the 200 ms fade ends, the
     * overlay becomes GONE and the spinner drawable is stopped.
     */
    private fun hideLoadingView() {
        mLoadingView.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction {
                    mLoadingView.visibility = View.GONE
                    loadingDrawable.stop()
                }
    }

    /**
     * isPlaying is true only for the loading state: pause icon plus a fading-in spinner. Otherwise
     * the spinner is hidden and the icon becomes pause if showPause is set, or play if not.
     * loading passes (true, false), start passes (false, true), and onPaused and stop pass (false,
     * false).
     */
    private fun togglePlayStatus(isPlaying: Boolean, showPause: Boolean) {
        if (isPlaying) {
            mPlayButton.setImageDrawable(pauseDrawable)
            mLoadingView.visibility = View.VISIBLE
            mLoadingView.alpha = 0f
            mLoadingView.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start()
            // Starts the spinner's rotation. hideLoadingView's end action is what stops it again.
            loadingDrawable.start()
        } else {
            // Visibility is set to GONE before hideLoadingView runs, so the fade is not seen. The
            // call still matters because its end action stops loadingDrawable.
            mLoadingView.visibility = View.GONE
            hideLoadingView()
            mPlayButton.setImageDrawable(if (showPause) {
                pauseDrawable
            } else {
                playDrawable
            })
        }
    }

    /**
     * Prefers the seek bar's id when it is non-null and non-blank, then the listener's id, then
     * "". For example, a blank seek bar id with a listener id of "x" gives "x".
     */
    override fun getAudioId() = if (!lectureSeekBar.audioId.isNullOrBlank()) lectureSeekBar.audioId else actionListener?.audioId ?: ""

    override val loggerTag: String get() = h.a(this)

    /**
     * The key is always 0.
     */
    override fun getKey() = 0

    override fun loading(elapsedInMill: Int) {
        togglePlayStatus(true, false)
        // When the seek bar has a non-blank id, audioId returns that same id, so the seek bar
        // keeps its current progress. When the seek bar id is null, the comparison with the
        // fallback id fails and elapsedInMill is used instead.
        if (lectureSeekBar.audioId == audioId) {
            lectureSeekBar.loading(lectureSeekBar.currentProgress)
        } else {
            lectureSeekBar.loading(elapsedInMill)
        }
        WRLog.log(Log.DEBUG, loggerTag, "load audioId: $audioId elapsedInMill: $elapsedInMill")
    }

    /**
     * Shows the play icon and hands the paused position to the seek bar.
     */
    override fun onPaused(elapsedInMill: Int) {
        togglePlayStatus(false, false)
        lectureSeekBar.onPaused(elapsedInMill)
        WRLog.log(Log.DEBUG, loggerTag, "pause audioId: $audioId elapsedInMill: $elapsedInMill")
    }

    override fun setAudioId(audioId: String?) {
        // Stored only on the seek bar, which makes it the first choice in getAudioId.
        lectureSeekBar.audioId = audioId
    }

    fun setIsTTS(isTTS: Boolean) {
        lectureSeekBar.setIsTTS(isTTS)
    }

    override fun start(elapsedInMill: Int) {
        // Shows the pause icon while playing. The seek bar's tickCount is refreshed from the
        // listener before start, or set to 0 when there is no listener.
        togglePlayStatus(false, true)
        lectureSeekBar.tickCount = actionListener?.audioDuration ?: 0
        lectureSeekBar.start(elapsedInMill)
        WRLog.log(Log.DEBUG, loggerTag, "start audioId: $audioId elapsedInMill: $elapsedInMill")
    }

    override fun stop() {
        // Same icon state as onPaused, then the seek bar is stopped with no position passed.
        togglePlayStatus(false, false)
        lectureSeekBar.stop()
        WRLog.log(Log.DEBUG, loggerTag, "stop audioId: $audioId")
    }

    /**
     * 定时播放剩余时间变更
     * @param timeLeft 剩余播放时间
     */
    override fun timeChanged(index: Int, timeLeft: Int) {
        // post moves the update onto the view's UI thread, since View.post may be called from any
        // thread.
        post {
            val deploy = LectureAndTTSTimeOffDeploy.getInstance()
            mAlarmText.text = deploy.getElapseText2()
            // The end case needs both index 1 and no time left: the seek bar goes back to 0, then
            // the listener is told. The timer text updates on every call either way.
            if (index == 1 && timeLeft == 0) {
                lectureSeekBar.setProgress(0)
                actionListener?.onTimeEnd()
            }
        }
    }

    fun updateDuration() {
        // Re-reads the duration from the listener without starting playback, for example after the
        // current audio changes.
        lectureSeekBar.tickCount = actionListener?.audioDuration ?: 0
    }

    init {
        // These ids are generated up front because the seek bar's constraints refer to the back
        // and ahead views before those views exist.
        val foreBackId = View.generateViewId()
        val foreAheadId = View.generateViewId()

        lectureSeekBar = BookLectureSeekBar(context).apply {
            id = View.generateViewId()
            // The lambda reads actionListener each time it is called, so a listener set after
            // construction is still picked up.
            this.audioPlayContextGetter = {
                this@BookLecturePlayerControlView.actionListener?.audioPlayContext
            }
            // MATCH_CONSTRAINT width makes the seek bar span the space between the back and ahead
            // buttons, minus the margins.
            this@BookLecturePlayerControlView.addView(this, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topToTop = constraintParentId
                leftToRight = foreBackId
                rightToLeft = foreAheadId
                leftMargin = h.a(context, R.dimen.lecture_header_control_seekbar_margin_horizontal)
                rightMargin = h.a(context, R.dimen.lecture_header_control_seekbar_margin_horizontal)
            })
        }
        foreBackView = AppCompatImageView(context).apply {
            id = foreBackId
            // The three-state pattern here repeats for every icon button. StateListDrawable uses
            // the first state set that matches, so disabled is listed first, pressed second, and
            // the empty set last as the fallback; an empty set any earlier would match every
            // state. Only the disabled copy is mutated before its alpha is set to 127, which keeps
            // the default drawable at full alpha.
            val drawable = Drawables.getDrawable(context, R.drawable.icon_lecture_back)!!
            val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_back, com.tencent.calvaza.aidl.R.color.white)!!
            val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_back)!!.mutate()
            pressDrawable.alpha = (255 * 0.5).toInt()
            disableDrawable.alpha = (255 * 0.5).toInt()
            setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                addState(intArrayOf(), drawable)
            })
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            addView(this, ConstraintLayout.LayoutParams(h.a(context, R.dimen.lecture_header_foreBack_width),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_header_foreBack_width), 1f)).apply {
                // The top and bottom constraints to the seek bar center the button vertically on
                // the seek bar.
                leftToLeft = constraintParentId
                topToTop = lectureSeekBar.id
                bottomToBottom = lectureSeekBar.id
            })
        }

        foreAheadView = AppCompatImageView(context).apply {
            id = foreAheadId
            val drawable = Drawables.getDrawable(context, R.drawable.icon_lecture_ahead)!!
            val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_ahead, com.tencent.calvaza.aidl.R.color.white)!!
            val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_ahead)!!.mutate()
            pressDrawable.alpha = (255 * 0.5).toInt()
            disableDrawable.alpha = (255 * 0.5).toInt()
            setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                addState(intArrayOf(), drawable)
            })
            background = context.getDrawable(R.drawable.eink_s_normal_bg_drawable)
            addView(this, ConstraintLayout.LayoutParams(h.a(context, R.dimen.lecture_header_foreBack_width),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_header_foreBack_width), 1f)).apply {
                // Mirrors the back button: pinned to the parent's right edge and centered on the
                // seek bar.
                rightToRight = constraintParentId
                topToTop = lectureSeekBar.id
                bottomToBottom = lectureSeekBar.id
            })
        }

        // 上一首 播放/暂停 下一首
        mPlayButtonGroup = _FrameLayout(context).apply {
            id = View.generateViewId()
            mPlayButton = ImageView(context).apply {
                // Starts on the play icon. togglePlayStatus swaps it later.
                setImageDrawable(playDrawable)
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            }
            addView(mPlayButton)

            this@BookLecturePlayerControlView.addView(this, ConstraintLayout.LayoutParams(h.a(context, R.dimen.lecture_header_control_play_width),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_header_control_play_width), 1f)).apply {
                // Sits below the seek bar. Constraining both the left and right sides to the
                // parent centers it horizontally.
                topToBottom = lectureSeekBar.id
                topMargin = h.a(context, R.dimen.lecture_header_control_play_margin_top)
                leftToLeft = constraintParentId
                rightToRight = constraintParentId
            })
        }

        mPreviousButton = ImageView(context).apply {
            id = View.generateViewId()
            val drawable = Drawables.getDrawable(context, R.drawable.icon_lecture_previous)!!
            val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_previous, com.tencent.calvaza.aidl.R.color.white)!!
            val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_previous)!!.mutate()
            pressDrawable.alpha = (255 * 0.5).toInt()
            disableDrawable.alpha = (255 * 0.5).toInt()
            setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                addState(intArrayOf(), drawable)
            })
            background = context.getDrawable(R.drawable.eink_s_normal_bg_drawable)
            // The contentDescription gives the icon-only button a text label for accessibility
            // services.
            contentDescription = resources.getString(R.string.reader_tts_previous)

            addView(this, ConstraintLayout.LayoutParams(h.a(context, R.dimen.lecture_header_control_previous_width),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_header_control_previous_width), 1f)).apply {
                // The previous button sits to the left of the play group, separated by a margin,
                // and is centered on the group vertically.
                rightToLeft = mPlayButtonGroup.id
                rightMargin = h.a(context, R.dimen.lecture_header_control_play_margin_horizontal)
                topToTop = mPlayButtonGroup.id
                bottomToBottom = mPlayButtonGroup.id
            })
        }

        mNextButton = ImageView(context).apply {
            id = View.generateViewId()
            val drawable = Drawables.getDrawable(context, R.drawable.icon_lecture_next)!!
            val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_next, com.tencent.calvaza.aidl.R.color.white)!!
            val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_next)!!.mutate()
            pressDrawable.alpha = (255 * 0.5).toInt()
            disableDrawable.alpha = (255 * 0.5).toInt()
            setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                addState(intArrayOf(), drawable)
            })
            background = context.getDrawable(R.drawable.eink_s_normal_bg_drawable)
            contentDescription = resources.getString(R.string.reader_tts_next)

            addView(this, ConstraintLayout.LayoutParams(h.a(context, R.dimen.lecture_header_control_previous_width),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_header_control_previous_width), 1f)).apply {
                // The next button mirrors the previous button on the right side of the play group
                // and uses the same width.
                leftToRight = mPlayButtonGroup.id
                leftMargin = h.a(context, R.dimen.lecture_header_control_play_margin_horizontal)
                topToTop = mPlayButtonGroup.id
                bottomToBottom = mPlayButtonGroup.id
            })
        }

        // 定时
        mAlarmBox = _LinearLayout(context).apply {

            mAlarmIcon = AppCompatImageView(context).apply {
                val drawable = Drawables.getDrawable(context, R.drawable.icon_lecture_timing)!!
                val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_timing, com.tencent.calvaza.aidl.R.color.white)!!
                val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_timing)!!.mutate()
                pressDrawable.alpha = (255 * 0.5).toInt()
                disableDrawable.alpha = (255 * 0.5).toInt()
                setImageDrawable(StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                    addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                    addState(intArrayOf(), drawable)
                })
                // The icon takes its pressed and enabled state from mAlarmBox, so the whole box
                // drives the icon's state drawable.
                isDuplicateParentStateEnabled = true
            }
            addView(mAlarmIcon, LinearLayout.LayoutParams(h.a(context, R.dimen.lecture_header_control_alarm_width),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_header_control_alarm_width), 1f)))

            mAlarmText = WRTypeFaceDinMediumTextView(context).apply {
                textSize = WRUIHelper.textSize(context, 12F)
                setTextColor(ContextCompat.getColor(context, R.color.eink_s_normal_text_color))
                setSingleLine(true)
                // The timer text starts with this label. timeChanged replaces it with
                // deploy.getElapseText2().
                text = "定时"
                isDuplicateParentStateEnabled = true
            }
            addView(mAlarmText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            this@BookLecturePlayerControlView.addView(this, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Pinned to the left edge with horizontal padding and centered vertically on the
                // play group.
                leftToLeft = constraintParentId
                leftMargin = h.a(context, R.dimen.lecture_header_control_padding_horizontal)
                topToTop = mPlayButtonGroup.id
                bottomToBottom = mPlayButtonGroup.id
            })
        }

        // 播放列表
        mPlayListBox = _LinearLayout(context).apply {

            mPlayListIcon = AppCompatImageView(context).apply {
                val drawable = Drawables.getDrawable(context, R.drawable.icon_lecture_list)!!
                val pressDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_list, com.tencent.calvaza.aidl.R.color.white)!!
                val disableDrawable = Drawables.getDrawable(context, R.drawable.icon_lecture_list)!!.mutate()
                pressDrawable.alpha = (255 * 0.5).toInt()
                disableDrawable.alpha = (255 * 0.5).toInt()
                setImageDrawable(StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
                    addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
                    addState(intArrayOf(), drawable)
                })
                // Same as the timer icon: the playlist icon follows mPlayListBox's pressed and
                // enabled state.
                isDuplicateParentStateEnabled = true
            }
            addView(mPlayListIcon, LinearLayout.LayoutParams(h.a(context, R.dimen.lecture_header_control_playlist_width),
                    WRUIHelper.getDrawableHeight(h.a(context, R.dimen.lecture_header_control_playlist_width), 1f)))

            mPlayListText = WRTextView(context).apply {
                textSize = WRUIHelper.textSize(context, 12F)
                setTextColor(ContextCompat.getColor(context, R.color.eink_s_normal_text_color))
                setSingleLine(true)
                text = "播放列表"
                isDuplicateParentStateEnabled = true
            }
            addView(mPlayListText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            this@BookLecturePlayerControlView.addView(this, ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                // Pinned to the right edge and centered vertically on the play group, as a mirror
                // of the timer box.
                rightToRight = constraintParentId
                rightMargin = h.a(context, R.dimen.lecture_header_control_padding_horizontal)
                topToTop = mPlayButtonGroup.id
                bottomToBottom = mPlayButtonGroup.id
            })
        }


        // Both boxes get the same settings: content centered, the same background and the same
        // helper calls with 8. clipToPadding is set to false so children can draw into the padding
        // area.
        listOf(mAlarmBox, mPlayListBox).forEach {
            it.apply {
                gravity = Gravity.CENTER
                background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
                h.d(this, h.b(context, 8))
                h.h(this, h.b(context, 8))
                clipToPadding = false
            }
        }
    }

    interface ActionListener {
        val audioDuration: Int
        fun onTimeEnd()
        val audioPlayContext: AudioPlayContext
        val audioId: String
    }
}
