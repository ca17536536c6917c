/*
 * When marking a book finished fails with an HttpException whose error code is -2054, the shared
 * ReportService.READ_TROUBLE value is cleared; other throwables are ignored here.
 */
package com.tencent.calvaza.book

import retrofit2.HttpException
import rx.functions.Action1

internal object MarkFinishReadingErrorHandler : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        // 错误码 -2054 时清空 READ_TROUBLE
        if (throwable is HttpException
                && throwable.getErrorCode() == -2054) {
            ReportService.READ_TROUBLE = ""
        }
    }
}
