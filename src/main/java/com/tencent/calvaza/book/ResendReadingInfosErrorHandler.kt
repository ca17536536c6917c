/*
 * When resending reading infos fails with an HttpException whose error code is -2054, the shared
 * ReportService.READ_TROUBLE value is reset to an empty string.
 */
package com.tencent.calvaza.book

import retrofit2.HttpException
import rx.functions.Action1

/**
 * 重发阅读进度出错时的处理
 *
 */
internal object ResendReadingInfosErrorHandler : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        if (throwable is HttpException
                && throwable.getErrorCode() == -2054) {
            // 错误码 -2054 时清空 READ_TROUBLE
            ReportService.READ_TROUBLE = ""
        }
    }
}
