/*
 * Keeps failures from propagating. A shared coroutine exception handler and safeCall both log the
 * throwable under the "Safe" tag and swallow it.
 */
package com.tencent.calvaza.ds.utils

import com.tencent.calvaza.ds.logger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

private val CatchAllErrorHandle = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        logger.warn("Safe", "handleException: ", exception)
    }
}

internal val catchAllErrorHandle: CoroutineExceptionHandler
    get() = CatchAllErrorHandle

/**
 * Catches every Throwable, including Errors. A null result can mean either a failure or that the
 * block itself returned null.
 */
internal inline fun <T> safeCall(block: () -> T): T? {
    return try {
        block()
    } catch (e: Throwable) {
        logger.warn("Safe", "safeCall: ", e)
        null
    }
}
