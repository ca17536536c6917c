/*
 * Hook for JSON responses. handleResp receives the request, raw body and response container, and
 * decodeFromBody turns the body into an object of the requested type.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.json.KotlinxSerializer
import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.HttpResponseContainer
import io.ktor.util.reflect.TypeInfo

interface JsonExecuteInterceptor {
  suspend fun handleResp(request: HttpRequest, body: String, resp: HttpResponseContainer)
  suspend fun decodeFromBody(
    serializer: KotlinxSerializer,
    request: HttpRequest,
    info: TypeInfo,
    body: String
  ): Any
}
