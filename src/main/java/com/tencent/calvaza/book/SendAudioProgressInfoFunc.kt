/*
 * Turns a fetched book version into a TTS progress upload. It fills a BookProgressInfo with the
 * device id, the incoming version, the chapter uid and offset, and the TTS progress text. It then
 * returns the upload Observable from ReportService.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.kvDomain.customize.BookProgressInfo
import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.util.DeviceId
import rx.Observable
import rx.functions.Func1

/**
 * 发送 TTS 进度信息
 *
 */
internal class SendAudioProgressInfoFunc(
        private val uid: Int,
        private val offset: Int,
        private val bookId: String,
        private val service: ReportService,
        private val progress: TTSProgress,
        private val readRecord: ReadRecord,
) : Func1<Int, Observable<BooleanResult>> {
    override fun call(integer: Int): Observable<BooleanResult> {
        val info = BookProgressInfo()
        info.appId = DeviceId.get(WRApplicationContext.sharedInstance())
        // The Int passed to call becomes bookVersion, so the upstream stream must emit the book's
        // version.
        info.bookVersion = integer
        info.chapterUid = uid
        info.chapterOffset = offset
        info.summary = progress.text
        return service.UploadTTSProgress(bookId, info)
    }
}
