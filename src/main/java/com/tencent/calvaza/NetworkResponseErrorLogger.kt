/*
 * Passes network response error details, including a possibly null message, straight to the
 * response error log.
 */
package com.tencent.calvaza

import com.tencent.calvaza.util.log.osslog.OsslogCollect

object NetworkResponseErrorLogger: (String, Int, Int, String?) -> Unit {
    override fun invoke(cgi: String, code: Int, subCode: Int, message: String?) {
        OsslogCollect.logNetworkResponseError(cgi, code, subCode, message)
    }
}
