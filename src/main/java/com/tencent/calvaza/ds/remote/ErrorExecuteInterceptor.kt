/*
 * Hook that maps an error response's request, status and raw body to a String result.
 */
package com.tencent.calvaza.ds.remote

import io.ktor.client.request.HttpRequest
import io.ktor.http.HttpStatusCode

interface ErrorExecuteInterceptor {

  suspend fun handleError(request: HttpRequest, status: HttpStatusCode, body: String): String
}
