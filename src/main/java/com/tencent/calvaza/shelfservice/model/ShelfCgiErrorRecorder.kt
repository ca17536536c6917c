/*
 * Error callback that logs the failure at error level without a stack trace. It then stores the
 * throwable on the service's logCoroutineException field, overwriting any earlier value.
 */
package com.tencent.calvaza.shelfservice.model

import android.util.Log

import com.tencent.calvaza.util.WRLog

/**
 * CGI错误记录器
 */
internal class ShelfCgiErrorRecorder(private val service: ShelfService): (Throwable) -> Unit {
    override operator fun invoke(th: Throwable) {
        WRLog.log(Log.ERROR, service.TAG, "syncMyShelfWithSuspend GetShelfDataInfo failed, error=$th")
        service.logCoroutineException = th
    }
}
