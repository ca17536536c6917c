/*
 * Base for chapter download failures: carries an error code and makes subclasses report themselves
 * through logException.
 */
package com.tencent.calvaza.book.exception

abstract class ChapterDownloadException : RuntimeException {
    var errCode = 0
        protected set

    constructor(errCode: Int, detail: String) : super(detail) {
        this.errCode = errCode
    }

    constructor(errCode: Int, e: Throwable) : super(e) {
        this.errCode = errCode
    }

    abstract fun logException(bookId: String?, chapterUids: List<Int>)

    /**
     * Appends the cause, if any, after the standard text.
     */
    override fun toString(): String {
        var str = super.toString()
        val cause = cause
        if (cause != null) {
            str += ", cause:" + cause.toString()
        }
        return str
    }
}
