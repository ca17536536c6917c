/*
 * Forwards a login response error, made up of the cgi, code, subCode and an optional message,
 * unchanged to the network response error log.
 */
package com.tencent.calvaza

import com.tencent.calvaza.util.log.osslog.OsslogCollect

object LoginResponseErrorLogger: (String, Int, Int, String?) -> Unit {
    override fun invoke(
        cgi: String,
        code: Int,
        subCode: Int,
        message: String?
    ) {
        OsslogCollect.logNetworkResponseError(cgi, code, subCode, message)
    }
}
