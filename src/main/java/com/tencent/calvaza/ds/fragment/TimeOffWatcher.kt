/*
 * Receives timer updates and handles each one on the main dispatcher inside loginStatusScope.
 * Every update is first published to the shared mTimeOffInfoFlow. For index 1, it reads the
 * current play status. The label then counts down what remains of the playing item, but only while
 * that item equals the listenFinishPlayItem recorded in LectureAndTTSTimeOffDeploy. Any other
 * index passes timeLeft to the label after dividing it by 1000. When time runs out, the flow is
 * overwritten with TimeOffInfo(4, 0, 0).
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.player.ReactNativePlayerService
import com.tencent.calvaza.ds.player.parsePlayItem
import com.tencent.calvaza.ds.view.TimeOffInfo
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffWatcher
import kotlinx.coroutines.launch

class TimeOffWatcher(private val fragment: WHPlayerFragment) : LectureAndTTSTimeOffWatcher {
    override fun timeChanged(index: Int, timeLeft: Int, mProgressIndex: Int) {
        logger.info("WHPlayerFragment", "timeChanged: $index $timeLeft $mProgressIndex")
        loginStatusScope.launch(dispatcher.main) {
            // This is published before any checks, so each reset below replaces the value set
            // here.
            WHPlayerFragment.mTimeOffInfoFlow.value = TimeOffInfo(index, timeLeft, mProgressIndex)
            val cc = ReactNativePlayerService.getCurrentPlayStatus()
            when (index) {
                1 -> {
                    // When timeLeft is zero or negative, the timer has ended. The flow is reset
                    // and the caption is restored without looking at the play status.
                    if (timeLeft <= 0) {
                        WHPlayerFragment.mTimeOffInfoFlow.value = TimeOffInfo(4, 0, 0)
                        fragment.timeOffText.text = "定时关闭"
                        return@launch
                    }
                    // A negative duration or elapse gives no usable position. Returning here
                    // leaves the label as it was.
                    if (cc.duration < 0 || cc.elapse < 0) {
                        return@launch
                    }
                    val currentBookChapter = cc.parsePlayItem()
                    if (currentBookChapter == LectureAndTTSTimeOffDeploy.getInstance().listenFinishPlayItem) {
                        fragment.setTimeOffLeftTime(cc.duration - cc.elapse)
                        // The remaining time is recomputed and truncated by toInt(). A result of
                        // zero or less resets the flow after the label has been set.
                        if ((cc.duration - cc.elapse).toInt() <= 0) {
                            WHPlayerFragment.mTimeOffInfoFlow.value = TimeOffInfo(4, 0, 0)
                        }
                    } else {
                        // A different item is playing, so the countdown is dropped and only the
                        // caption is shown.
                        fragment.timeOffText.text = "定时关闭"
                    }
                }
                else -> {
                    // Integer division drops the remainder, so 59999 becomes 59 and 999 becomes 0.
                    fragment.setTimeOffLeftTime((timeLeft / 1000).toLong())
                }
            }
        }
    }
}
