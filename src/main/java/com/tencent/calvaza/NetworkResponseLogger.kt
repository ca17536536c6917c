/*
 * Logs a network response's cgi, code and time.
 */
package com.tencent.calvaza

import com.tencent.calvaza.util.log.osslog.OsslogCollect

object NetworkResponseLogger: (String, Int, Long) -> Unit {
    override fun invoke(cgi: String, code: Int, time: Long) {
        // The sub-code slot is always sent as 0, since this entry point receives none.
        OsslogCollect.logNetworkResponse(cgi, code, 0, time)
    }
}
