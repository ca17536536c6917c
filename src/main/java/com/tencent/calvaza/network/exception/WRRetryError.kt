/*
 * RetryError that can also carry an okhttp Request, which starts as null.
 */
package com.tencent.calvaza.network.exception

import okhttp3.Request
import retrofit2.RetryError

class WRRetryError(cause: Throwable): RetryError(cause) {
    var wrRequest: Request? = null
}
