/*
 * Pools TTS read time in a shared atomic counter while the feature flag is on, and logs it as
 * whole multiples of 60 tagged by Wi-Fi or mobile connection.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.feature.FeatureTTSReadState
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import java.util.concurrent.atomic.AtomicLong

import moai.feature.Features

object TTSReadStateReport {
    private val ttsTimePool: AtomicLong = AtomicLong()
    private val MIN_REPORT_TTS_TIME: Int = 60 //以一分钟为单位汇报

    fun reportTTSReadTime(readTime: Long) {
        if(!Features.get<Boolean>(FeatureTTSReadState::class.java)){
            return
        }
        if(ttsTimePool.addAndGet(readTime) < MIN_REPORT_TTS_TIME){
            return
        }
        // E.g. 45 then 30 pools 75: one minute is logged and 15 carries over; with neither
        // connection those minutes are dropped.
        val minutes = (ttsTimePool.get() / MIN_REPORT_TTS_TIME).toInt()
        ttsTimePool.set(ttsTimePool.get() % MIN_REPORT_TTS_TIME)
        if(NetworkUtil.isWifiConnected()){
            OsslogCollect.logTTSReadState("tts_read_wifi", minutes)
        }else if(NetworkUtil.isMobileConnected()){
            OsslogCollect.logTTSReadState("tts_read_mobile", minutes)
        }
    }
}
