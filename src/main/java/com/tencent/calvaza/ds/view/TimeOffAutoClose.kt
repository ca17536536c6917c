package com.tencent.calvaza.ds.view

import com.tencent.calvaza.ds.tts.TtsAutoCloseManager
import com.tencent.calvaza.kvDomain.generate.KVTtsAutoClose

/**
 * 时长大于 0 时记录为最近一次的定时关闭时长，否则交由 TtsAutoCloseManager 更新定时关闭状态
 */
fun updateTimeOffAutoClose(time: Int, kvTtsAutoClose: KVTtsAutoClose): Unit {
    // A time of zero or less never overwrites the last stored duration.
    if (time > 0) {
        kvTtsAutoClose.lastAutoCloseTime = time
        kvTtsAutoClose.update()
    } else {
        TtsAutoCloseManager.updateAutoCloseUse(false, true)
    }
}

/**
 * Stores the value unconditionally, even zero or negative, unlike updateTimeOffAutoClose.
 */
fun updateTimeOffRemainTime(playItemRemainTime: Int, kvTtsAutoClose: KVTtsAutoClose) {
    kvTtsAutoClose.lastAutoCloseTime = playItemRemainTime
    kvTtsAutoClose.update()
}

/**
 * Stores [time] minutes as the last timer length the timer panel offers again ("上次定时时间").
 */
fun KVTtsAutoClose.savedAutoCloseTime(time: Int) {
    updateTimeOffRemainTime(time, this)
}
