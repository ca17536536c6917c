/*
 * Open base JSON interceptor that ignores the response and decodes the body text into the
 * requested type with the given serializer. Subclasses can override either step.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.json.KotlinxSerializer
import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.HttpResponseContainer
import io.ktor.util.reflect.TypeInfo

open class DefaultJsonExecuteInterceptor : JsonExecuteInterceptor {

    // No-op by default; subclasses may inspect the response.
    override suspend fun handleResp(request: HttpRequest, body: String, resp: HttpResponseContainer) {

    }

    override suspend fun decodeFromBody(
        serializer: KotlinxSerializer,
        request: HttpRequest,
        info: TypeInfo,
        body: String
    ): Any {
        // Passes the serializer both the reflected type and the Kotlin type held in TypeInfo.
        return serializer.decode(body, info.type, info.kotlinType)
    }
}
