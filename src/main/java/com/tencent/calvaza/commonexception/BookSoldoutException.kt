/*
 * Runtime exception carrying an optional HttpException cause; setCause can replace it later, and
 * the cause property returns it.
 */
package com.tencent.calvaza.commonexception

import retrofit2.HttpException

class BookSoldoutException @JvmOverloads constructor(cause: HttpException? = null) : RuntimeException() {

    private var mCause: HttpException? = null

    init {
        this.mCause = cause
    }

    fun setCause(cause: HttpException?) {
        this.mCause = cause
    }

    override val cause: HttpException?
        get() = this.mCause
}
