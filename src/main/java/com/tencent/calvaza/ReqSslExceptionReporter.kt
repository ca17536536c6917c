/*
 * Reports the REQ_SSL_EXCEPTION error trace through KVLog on each invoke.
 */
package com.tencent.calvaza

import com.tencent.calvaza.osslog.kvLog.KVLog

// ssl错误上报
object ReqSslExceptionReporter: () -> Unit {
    override fun invoke() {
        KVLog.ErrorTrace.REQ_SSL_EXCEPTION.report()
    }
}
