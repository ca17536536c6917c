/*
 * Logs a failed red point render as an Rx error callback, at level 6 under PersonalView.TAG.
 */
package com.tencent.calvaza.home.view

import com.tencent.calvaza.util.WRLog

import rx.functions.Action1

/**
 * 渲染异常日志记录
 */
internal object ExchangeRedPointErrorLogger : Action1<Throwable> {
    /**
     * Only the throwable's message is logged, not its stack trace.
     */
    override fun call(t: Throwable) = WRLog.log(6, PersonalView.TAG, "renderExchangeRedPoint error:${t.message}")
}
