/*
 * Turns a failed HTTP response into a HearHttpException and, when an error handler and a
 * login-status scope are both available, lets the handler choose whether the same request is sent
 * once more. decodeErrorInfo reads ErrorInfo from the body JSON and falls back to a value derived
 * from the status. handleError uses it for the first failure and again for a failed retry, and
 * returns the retry's body text on success.
 */
package com.tencent.calvaza.ds.remote.error

import com.tencent.calvaza.ds.coroutines.client
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScopeNullable
import com.tencent.calvaza.ds.remote.ErrorExecuteInterceptor
import com.tencent.calvaza.ds.remote.requestIdAttributeKey
import io.ktor.client.request.HttpRequest
import io.ktor.client.request.headers
import io.ktor.client.request.request
import io.ktor.client.request.takeFrom
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

private const val TAG = "BasicErrorExecuteInterceptor"

public class ErrorHandlerExecuteInterceptor(private val errorHandler: HttpErrorHandler? = null) : ErrorExecuteInterceptor {

    /**
     * A null body, or JSON that fails to decode, both yield the status-derived ErrorInfo; decode
     * failures are logged rather than rethrown.
     */
    private fun decodeErrorInfo(status: HttpStatusCode, body: String?): ErrorInfo {
        if (body == null) {
            return with(ErrorInfo) { status.errorInfo }
        }
        return try {
            KotlinxSerializer.defaultJson.decodeFromString<ErrorInfo>(body)
        } catch (e: Throwable) {
            logger.warn(TAG, "decodeErrorInfo: parse error info failed $body", e)
            with(ErrorInfo) { status.errorInfo }
        }
    }

    override suspend fun handleError(request: HttpRequest, status: HttpStatusCode, body: String): String {
        val info = decodeErrorInfo(status, body)
        val path = request.url.toString()
        val exception = HearHttpException(info, path)
        // With no handler or no login-status scope, the decoded error is thrown straight away.
        errorHandler ?: throw exception
        val scope = loginStatusScopeNullable ?: throw exception
        val requestId = request.attributes.getOrNull(requestIdAttributeKey)
        val header = request.headers["wehear-request-id"]
        logger.info(TAG, "handleError: handle, path=$path, id=$requestId, header=$header")
        // The handler's boolean decides the path: false rethrows the original exception, and true
        // resends the request.
        val retry = errorHandler.handle(exception, status.value, requestId)
        logger.info(TAG, "handleError: handle, info=$info, retry=$retry")
        if (!retry) throw exception
        // The retry runs in the login scope's context, so the client taken from that context sends
        // it. takeFrom copies the original request, and a wehear-no-request-id header is added to
        // it.
        val response = withContext(scope.coroutineContext) {
            val response = coroutineContext.client.request {
                takeFrom(request)
                headers {
                    append("wehear-no-request-id", "1")
                }
            }
            logger.info(TAG, "handleError: retry, path=$path, id=$requestId resp=$response")
            response
        }
        val code = response.status
        val responseBody = try {
            response.bodyAsText()
        } catch (e: Throwable) {
            logger.warn(TAG, "handleError: receive resp body failed, path=$path, id=$requestId", e)
            // If reading the body fails, a non-success status gives an error built from the status
            // alone; otherwise the read failure itself is rethrown.
            if (!code.isSuccess()) throw HearHttpException(decodeErrorInfo(code, null), path)
            throw e
        }
        // A retry that still fails throws an error decoded from its own body, and no further
        // attempt is made.
        if (!code.isSuccess()) {
            logger.warn(TAG, "handleError: retry failed path=$path, id=$requestId, body=$responseBody")
            throw HearHttpException(decodeErrorInfo(code, responseBody), path)
        }
        return responseBody
    }
}
