/*
 * Forwards uncaught coroutine exceptions to the HttpDnsImpl callback as an error carrying the
 * message and throwable; when no callback is set the exception is dropped.
 */
package com.tencent.calvaza.component.httpdns

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class HttpDnsExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val impl: HttpDnsImpl,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        impl.callback?.error(TAG, "coroutine exception:" + exception.message, exception)
    }
}
