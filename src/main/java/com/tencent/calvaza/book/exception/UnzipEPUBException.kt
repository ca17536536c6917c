/*
 * Chapter download failure for EPUB content; logException picks an error-trace tag and a real-time
 * monitor report by error code.
 */
package com.tencent.calvaza.book.exception

import com.tencent.calvaza.book.BookDownloadRequest
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class UnzipEPUBException : ChapterDownloadException {
    constructor(errCode: Int, detail: String) : super(errCode, detail) {}
    constructor(errCode: Int, e: Throwable) : super(errCode, e) {}

    /**
     * bookId and chapterUids are used only in the ASE_DECRYPT branch.
     */
    override fun logException(bookId: String?, chapterUids: List<Int>) {
        when (errCode) {
            PARSE_INFO_TEXT -> {
                OsslogCollect.logErrorTrace("CD_EPUB_ParseInfoText", this)
                OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.CHAPTER_EPUB_PARSE_INFO_FAILED)
            }
            // AES decryption failure is the only case that also logs tracking with the book and
            // chapters.
            ASE_DECRYPT -> {
                OsslogCollect.logErrorTrace("CD_EPUB_AESDecrypt", this)

                // String.format renders a null bookId as "null"; e.g. bookId b1 gives "bookId:b1,
                // chapterUid:" followed by the buildChapterIds output for chapterUids.
                val detail = String.format("bookId:%s, chapterUid:%s", bookId, BookDownloadRequest.buildChapterIds(chapterUids))
                OsslogCollect.logErrorTracking("CD_ChapterDownloadErr", 1, detail, "")
                OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.CHAPTER_EPUB_AES_DECRYPT_FAILED)
            }
            OPEN_EPUB_FILE -> {
                OsslogCollect.logErrorTrace("CD_EPUB_OPEN_FILE", this)
                OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.CHAPTER_EPUB_OPEN_FILE_FAILED)
            }
            UNDEFINED -> {
                OsslogCollect.logErrorTrace("CD_EPUB_NotDefine", this)
                OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.CHAPTER_EPUB_NOT_DEFINED)
            }
            else -> {
                OsslogCollect.logErrorTrace("CD_EPUB_NotDefine", this)
                OsslogCollect.logRealTimeReport(OsslogDefine.RealTimeMonitor.CHAPTER_EPUB_NOT_DEFINED)
            }
        }
    }

    /**
     * Codes 0 to 3 chosen by the thrower at construction and matched in logException.
     */
    companion object {
        const val PARSE_INFO_TEXT = 0
        const val ASE_DECRYPT = 1
        const val OPEN_EPUB_FILE = 2
        const val UNDEFINED = 3
    }
}
