package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.tts.report.TTSProgressReportNotify

/**
 * Each invocation creates a fresh notifier rather than reusing one.
 */
internal object TtsProgressNotifyFactory : Function0<TTSProgressReportNotify> {
    override fun invoke(): TTSProgressReportNotify {
        return TTSProgressReportNotify()
    }
}
