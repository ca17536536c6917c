package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.tts.report.TTSProgressReportNotify

/**
 * Hands out the one progress notifier (an object).
 */
internal object TtsProgressNotifyFactory : Function0<TTSProgressReportNotify> {
    override fun invoke(): TTSProgressReportNotify {
        return TTSProgressReportNotify
    }
}
