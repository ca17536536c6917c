/*
 * Coroutine context element that handles uncaught coroutine exceptions for the shelf service by
 * logging them at info level, with the stack trace.
 */
package com.tencent.calvaza.shelfservice.model

import android.util.Log

import com.tencent.calvaza.util.WRLog

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 协程异常处理器
 */
class ShelfServiceExceptionHandler(key: CoroutineExceptionHandler.Key, private val service: ShelfService): AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * The key comes in through the constructor so that coroutines can find this element as the
     * scope's exception handler.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        WRLog.log(Log.INFO, service.TAG, "shelfServiceCoroutineScopeError", exception)
    }
}
