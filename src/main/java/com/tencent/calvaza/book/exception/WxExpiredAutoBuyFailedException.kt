/*
 * Runtime exception that wraps the given throwable as its cause.
 */
package com.tencent.calvaza.book.exception

class WxExpiredAutoBuyFailedException(cause: Throwable) : RuntimeException(cause)
