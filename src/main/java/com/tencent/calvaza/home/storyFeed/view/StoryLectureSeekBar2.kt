/*
 * Shows the playback position of one audio item as a seek bar, driven by AudioPlayUi callbacks.
 * start sets the position and then polls audioPlayContext for the elapsed time on an interval of
 * 100 on the main thread. onPaused and stop end the polling. The thumb is shown only between start
 * and stop.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.view.View

import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.player.AudioPlayUi

import org.jetbrains.anko.g_2

import rx.android.schedulers.AndroidSchedulers

class StoryLectureSeekBar2(context: Context, private val audioPlayContext: AudioPlayContext) : WRSimpleSeekBar(context), AudioPlayUi, g_2 {
    /**
     * Starts as null, so getAudioId returns null until setAudioId is called; after that a null id
     * is stored as an empty string.
     */
    private var mAudioId: String? = null
    private val intervalHelper = IntervalHelper(100, AndroidSchedulers.mainThread())

    override fun getAudioId(): String? {
        return mAudioId
    }

    override fun loading(position: Int) {
        progress = position
    }

    override fun onCreateThumbView(): WRSeekBar.IThumbView {
        // The thumb starts hidden and becomes visible only in start.
        return WRSeekSimpleThumbView(context).apply {
            visibility = View.INVISIBLE
        }
    }

    override fun onPaused(position: Int) {
        intervalHelper.stop()
        progress = position
    }

    override fun setAudioId(audioId: String?) {
        mAudioId = audioId ?: ""
    }

    override fun start(position: Int) {
        progress = position
        intervalHelper.interval {
            // Each tick replaces the progress with the elapsed time that audioPlayContext reports
            // for the current id.
            progress = audioPlayContext.getAudioElapsed(mAudioId)
        }
        (thumbView as? View)?.visibility = View.VISIBLE
    }

    override fun stop() {
        intervalHelper.stop()
        (thumbView as? View)?.visibility = View.INVISIBLE
        // After hiding the thumb, renders it with tickCount as both values.
        thumbView.render(tickCount, tickCount)
    }

    override fun getKey(): Int {
        return 0
    }
}
