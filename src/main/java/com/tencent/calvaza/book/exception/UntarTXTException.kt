/*
 * Chapter download failure for TXT content; logException maps the error code to an error-trace tag
 * and, for most codes, a real-time monitor report.
 */
package com.tencent.calvaza.book.exception

import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class UntarTXTException : ChapterDownloadException {
    constructor(errCode: Int, detail: String) : super(errCode, detail) {}
    constructor(errCode: Int, e: Throwable) : super(errCode, e) {}

    override fun logException(bookId: String?, chapterUids: List<Int>) {
        // Code 0 logs only a trace; 1 adds the chapter-not-returned report.
        when (errCode) {
            BOOK_ID_INVALIDE -> OsslogCollect.logErrorTrace("CD_TXT_BookIdInvalidate", this)
            CHAPTER_NOT_RETURN -> {
                OsslogCollect.logErrorTrace("CD_TXT_ChapterNotReturn", this)
                OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.CHAPTER_TXT_CHAPTER_NOT_RETURN)
            }
            UNDEFINED -> {
                OsslogCollect.logErrorTrace("CD_TXT_NotDefine", this)
                OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.CHAPTER_TXT_NOT_DEFINED)
            }
            else -> {
                OsslogCollect.logErrorTrace("CD_TXT_NotDefine", this)
                OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.CHAPTER_TXT_NOT_DEFINED)
            }
        }
    }

    companion object {
        /**
         * Error codes matched in logException; the caller chooses one at construction.
         */
        const val BOOK_ID_INVALIDE = 0
        const val CHAPTER_NOT_RETURN = 1
        const val UNDEFINED = 3
    }
}
