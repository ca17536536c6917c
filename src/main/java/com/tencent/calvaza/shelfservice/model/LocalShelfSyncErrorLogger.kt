/*
 * Error callback for the service: it logs each throwable at error level under the service's tag,
 * with the stack trace attached.
 */
package com.tencent.calvaza.shelfservice.model

import android.util.Log

import com.tencent.calvaza.util.WRLog

/**
 * 本地书架同步错误日志记录器
 */
internal class LocalShelfSyncErrorLogger(private val service: ShelfService): (Throwable) -> Unit {
    override operator fun invoke(th: Throwable) {
        WRLog.log(Log.ERROR, service.TAG, "getLocalMyShelf syncMyShelf failed, error=$th", th)
    }
}
