/*
 * Holds process-wide state for timed auto-close of playback. It remembers an elapsed/duration pair
 * per album, decides whether a timer that just ended should restart, and tracks the times of day
 * at which the user switched auto-close on. Those times are stored in the KVTtsAutoClose set as
 * seconds since midnight. shouldShowTiming reads that set, and updateAutoCloseUse rewrites it on
 * the io dispatcher; both treat each record as covering 90 minutes either side, wrapping across
 * midnight. checkNeedRepeatTimeOff depends on the public lastTimeOff fields having been set
 * elsewhere, and clears them once it uses them.
 */
package com.tencent.calvaza.ds.tts

import android.util.Log
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.fragment.WHPlayerFragment
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.feature.FeatureTimeOffRepeatTime
import com.tencent.calvaza.kvDomain.generate.KVTtsAutoClose
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.TimeOffParams
import com.tencent.calvaza.util.WRLog
import java.util.Calendar
import java.util.LinkedHashMap
import kotlinx.coroutines.launch
import moai.feature.Features

object TtsAutoCloseManager {
    private const val TAG = "TtsAutoCloseManager"

    // 最后一次时定关闭的时间，以及触发的时定
    var lastTimeOffEndTime: Long = 0
    /**
     * checkNeedRepeatTimeOff resets these to 0/null once its window check passes, so one ended
     * timer can trigger at most one repeat.
     */
    var lastTimeOffParams: TimeOffParams? = null

    // 记录不同专辑的播放进度
    private val recordHistorySet: LinkedHashMap<String, Pair<Long, Long>> = linkedMapOf()


    /**
     * Returns null for albums never recorded or lost in the bulk clear; the pair is (elapse,
     * duration) as stored.
     */
    fun getRecordHistory(albumId: String): Pair<Long, Long>? {
        return recordHistorySet[albumId]
    }

    fun updateRecordHistory(albumId: String, elapse: Long, duration: Long) {
        // The clear happens only when a new album arrives while the map holds more than 50
        // entries, so the map can reach 51. Updating an album already present never clears it.
        if (!recordHistorySet.containsKey(albumId) && recordHistorySet.size > 50) {
            // 记录超过 50 条时清空缓存
            recordHistorySet.clear()
        }
        recordHistorySet[albumId] = Pair(elapse, duration)
    }

    // 判断是否要重复触发时定
    fun checkNeedRepeatTimeOff(playItem: PlayItem?): Boolean {
        val repeatWindow = lastTimeOffParams
        // The value counts seconds, since it is multiplied by 1000 against milliseconds below; the
        // fallback of 3600 gives a one-hour window.
        val repeatTime = try {
            Features.get(FeatureTimeOffRepeatTime::class.java)
        } catch (e: Throwable) {
            // 获取失败时兜底
            3600
        }

        // 时定结束后在指定时间以内，且有时定params存在
        if (System.currentTimeMillis() - lastTimeOffEndTime < 1000 * repeatTime && repeatWindow != null) {
            // Reached when the timer ended less than repeatTime seconds ago. For example, an end
            // 1,200,000 ms ago with 3600 gives 1,200,000 < 3,600,000, so it repeats.
            lastTimeOffEndTime = 0
            lastTimeOffParams = null
            // If the params carried a play item but none is passed in, neither branch runs. False
            // is returned with the state already cleared.
            if (playItem != null && repeatWindow.hasPlayItem) {
                // 有播放项且当前参数里有playItem, 时定目标 playItem 内进度
                LectureAndTTSTimeOffDeploy.getInstance().startByTime(playItem, repeatWindow.timeInMin, repeatWindow.mProgressIndex);
                return true
            } else if (!repeatWindow.hasPlayItem) {
                // 当前参数无playItem, 按时间时定
                LectureAndTTSTimeOffDeploy.getInstance().startByTime(null, repeatWindow.timeInMin, repeatWindow.mProgressIndex);
                return true
            }
        }
        return false
    }

    fun shouldShowTiming(): Boolean {
        try {
            val timeOffInfo = WHPlayerFragment.mTimeOffInfoFlow.value
            // A running countdown suppresses the prompt whatever the history holds.
            if (timeOffInfo.timeLeft > 0) {
                return false
            }
            val kvAutoClose = KVTtsAutoClose()
            val firstAutoCloseTime = toSec(
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE),
                Calendar.getInstance().get(Calendar.SECOND),
            )

            kvAutoClose.autoCloseRecordSet.forEach {
                // Example: a record at 600 (00:10) gives minSec 81600 and maxSec 6000, which is
                // raised to 92400. 23:30 (84600) passes the first test; 00:30 (1800) passes the
                // second, as 88200.
                var minSec = (it - 90 * 60 + 24 * 60 * 60) % (24 * 60 * 60)
                var maxSec = (it + 90 * 60) % (24 * 60 * 60)
                if (minSec > maxSec) maxSec += (24 * 60 * 60)
                if ((minSec <= firstAutoCloseTime && firstAutoCloseTime <= maxSec)
                    || (minSec <= firstAutoCloseTime + (24 * 60 * 60) && firstAutoCloseTime + (24 * 60 * 60) <= maxSec)
                ) {
                    return true
                }
            }
            return false
        } catch (e: Throwable) {
            // Failures are logged and count as no prompt.
            WRLog.log(Log.ERROR, TAG, "shouldShowTiming fail", e)
        }
        return false
    }

    fun updateAutoCloseUse(enable: Boolean, forceUpdate: Boolean = false) {
        // Runs asynchronously and does nothing when the scope is null; callers get no completion
        // signal.
        loginStatusScopeNullable?.launch(dispatcher.io) {
            try {
                val timeOffInfo = WHPlayerFragment.mTimeOffInfoFlow.value
                val guessAutoClose = timeOffInfo.timeLeft > 0
                // Disabling during a countdown is skipped unless forced; enabling always proceeds.
                if (!forceUpdate && !enable && guessAutoClose) {
                    // 正在定时关闭中且非强制更新时不处理
                    return@launch
                }
                val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                val minute = Calendar.getInstance().get(Calendar.MINUTE)
                val second = Calendar.getInstance().get(Calendar.SECOND)

                val currentSecs = toSec(hour, minute, second)
                val kvAutoClose = KVTtsAutoClose()
                val newAutoCloseSec = if (enable) {
                    // Adds the current second of day to the collection read from KV before it is
                    // written back.
                    val newAutoCloseSet = kvAutoClose.autoCloseRecordSet.apply { add(currentSecs) }
                    newAutoCloseSet
                } else {
                    // 去掉前后 90 分钟内覆盖当前时间的记录
                    val newAutoCloseSet = kvAutoClose.autoCloseRecordSet.filterTo(ArrayList()) {
                        val minSec = (it - 90 * 60 + 24 * 60 * 60) % (24 * 60 * 60)
                        var maxSec = (it + 90 * 60) % (24 * 60 * 60)
                        if (minSec > maxSec) maxSec += (24 * 60 * 60)
                        !((minSec <= currentSecs && currentSecs <= maxSec)
                                || (minSec <= currentSecs + (24 * 60 * 60) && currentSecs + (24 * 60 * 60) <= maxSec))
                    }
                    newAutoCloseSet
                }

                kvAutoClose.autoCloseRecordSet = newAutoCloseSec
                kvAutoClose.update()
            } catch (e: Throwable) {
                WRLog.log(Log.ERROR, TAG, "updateAutoCloseUse $enable fail", e)
            }
        }
    }

    /**
     * Valid Calendar fields give 0..86399.
     */
    private fun toSec(hour: Int, minute: Int, second: Int): Int {
        return hour * 60 * 60 + minute * 60 + second
    }
}
