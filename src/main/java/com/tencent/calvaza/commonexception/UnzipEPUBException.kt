/*
 * ChapterDownloadException subtype with four companion error-code constants, 0 through 3, passed
 * with a detail message or an underlying throwable.
 */
package com.tencent.calvaza.commonexception

class UnzipEPUBException : ChapterDownloadException {

    companion object {
        const val PARSE_INFO_TEXT = 0
        const val ASE_DECRYPT = 1
        const val OPEN_EPUB_FILE = 2
        const val UNDEFINED = 3
    }

    constructor(errCode: Int, detail: String) : super(errCode, detail)

    constructor(errCode: Int, e: Throwable) : super(errCode, e)

}
