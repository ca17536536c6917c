/*
 * Abstract runtime exception whose integer error code only subclasses may set; toString appends ",
 * cause:" and the cause when one is present.
 */
package com.tencent.calvaza.commonexception

abstract class ChapterDownloadException : RuntimeException {
    var errCode = 0
        protected set

    constructor(errCode: Int, detail: String) : super(detail) {
        this.errCode = errCode
    }

    constructor(errCode: Int, e: Throwable) : super(e) {
        this.errCode = errCode
    }

    override fun toString(): String {
        val superText = super.toString()
        val cause = cause
        return superText + if (cause != null) ", cause:$cause" else ""
    }

}
