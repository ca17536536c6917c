/*
 * Connects host-app callbacks to the ReportService singleton, so the reporting code can read and
 * save progress, sign parameters, check locks and clock changes, and log without depending on the
 * host directly. init assigns each lambda to the matching ReportService property, and calling it
 * again replaces every earlier hook.
 */
package com.tencent.calvaza.reportservice

import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.reportservice.domain.BookProgressInfoWithReadingDataAndOtherType
import com.tencent.calvaza.reportservice.model.ReportService
import rx.Observable

object ReportServiceModule {

    /**
     * encryptSignature returns an RxJava Observable, so signing can finish asynchronously; every
     * other hook is a plain function that returns its value directly.
     */
    fun init(getLastRead: (bookId: String) -> BookProgressInfo?,
             timeChange: () -> Boolean,
             encryptSignature: (params: List<String>) -> Observable<String>,
             reportLock: () -> Boolean,
             logResendSize: (Int, Int) -> Unit,
             logMayBlock: (msg:String) -> Unit,
             resendInterval:()->Long,
             onMarkBookReadingSuccess: (List<String>,Boolean)->Unit,
             timeZoneUnUsualChanged:()->Boolean,
             saveLastRead:(bookId: String, bookProgressInfo: BookProgressInfoWithReadingDataAndOtherType)->Unit) {
        ReportService.getLastRead = getLastRead
        ReportService.timeChange = timeChange
        ReportService.encryptSignature = encryptSignature
        ReportService.reportLock = reportLock
        ReportService.logResendSize = logResendSize
        ReportService.logMayBlock = logMayBlock
        ReportService.resendInterval = resendInterval
        ReportService.onMarkBookReadingSuccess = onMarkBookReadingSuccess
        ReportService.timeZoneUnUsualChanged = timeZoneUnUsualChanged
        ReportService.saveLastRead = saveLastRead
    }
}
