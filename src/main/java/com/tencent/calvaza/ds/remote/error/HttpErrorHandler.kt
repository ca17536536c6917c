/*
 * Suspending hook that takes a HearHttpException, a status code and an optional request id.
 */
package com.tencent.calvaza.ds.remote.error

interface HttpErrorHandler {
    suspend fun handle(error: HearHttpException, statusCode: Int, requestId: Long?): Boolean
}
