/*
 * Handles the result of an audio progress upload. On success, the record's offline operation type
 * is reset with arguments 1 and 0, the current time is stamped, and the record is written back
 * through the service's writable database. On failure, the record is left unchanged.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.ReadRecord
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import rx.functions.Action1
import java.util.Date

/**
 * 上传音频进度成功后，更新 ReadRecord 同步状态
 *
 */
internal class SendAudioProgressResultAction(
        private val record: ReadRecord, private val service: ReportService,
        private val progress: TTSProgress,
        private val readRecord: ReadRecord,
) : Action1<BooleanResult> {
    override fun call(result: BooleanResult) {
        if (result.isSuccess) { // success
            record.resetOfflineOptType(service.writableDatabase,
                    1, 0)
            record.setTime(Date())
            record.updateOrReplaceAll(service.writableDatabase)
        }
    }
}
