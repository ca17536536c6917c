/*
 * Reports the stored TTS reading time whenever an upload result arrives, whether or not the result
 * was a success.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import rx.functions.Action1

/**
 * 上报 TTS 阅读时长
 *
 */
internal class TtsProgressReportAction(private val ttsTime: Long) : Action1<BooleanResult> {
    override fun call(result: BooleanResult) {
        TTSReadStateReport.reportTTSReadTime(ttsTime)
    }
}
