/*
 * ChapterDownloadException subtype; its companion constants 0, 1 and 3 are error codes passed with
 * a detail message or throwable.
 */
package com.tencent.calvaza.commonexception

class UntarTXTException : ChapterDownloadException {

    companion object {
        const val BOOK_ID_INVALIDE = 0
        const val CHAPTER_NOT_RETURN = 1
        const val UNDEFINED = 3
    }

    constructor(errCode: Int, e: Throwable) : super(errCode, e)

    constructor(errCode: Int, detail: String) : super(errCode, detail)
}
