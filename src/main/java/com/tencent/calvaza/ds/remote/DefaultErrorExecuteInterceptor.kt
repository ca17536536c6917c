/*
 * Turns any HTTP error response into a thrown DataSourceException, so the declared String result
 * is never produced.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.error.DataSourceException
import io.ktor.client.request.HttpRequest
import io.ktor.http.HttpStatusCode

object DefaultErrorExecuteInterceptor : ErrorExecuteInterceptor {
    override suspend fun handleError(request: HttpRequest, status: HttpStatusCode, body: String): String {
        // A 404 response with body "x" gives code 404 and message "Not Found: x".
        throw DataSourceException(status.value, status.description + ": $body")
    }
}
