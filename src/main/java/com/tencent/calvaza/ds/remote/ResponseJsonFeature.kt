/*
 * Installs a Ktor response-pipeline interceptor that turns raw response bytes into a decoded body.
 * At the Transform phase, a byte-channel body is classified by content type. A non-JSON body is
 * only peeked, and it raises DataSourceException when the status failed. A JSON-like body is read
 * in full and recorded in the coroutine's response context. On failure it is first rewritten by
 * the error executor, then decoded. decodeResponse chooses between normalized JSON parsing, a
 * plain string and interceptor decoding, and wraps that choice in an audit stage. The context
 * built here once is shared by every call the client makes.
 */
package com.tencent.calvaza.ds.remote

import com.tencent.calvaza.ds.audit.AuditResult
import com.tencent.calvaza.ds.audit.getAuditContext
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.json.EmptyJsonObjectLocalization
import com.tencent.calvaza.ds.json.JsonNormalizeFormat
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.client.request.HttpRequest
import io.ktor.client.statement.HttpResponseContainer
import io.ktor.client.statement.HttpResponsePipeline
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * 数据返回内容如果不是 json 格式且状态码不是成功，会抛出 [DataSourceException] 异常
 * 如果类型是 String，直接返回，否则使用 [JsonExecuteInterceptor] 反序列化
 *
 * json 规范化需要在 call's attributes 添加 [normalizeAttributeKey]
 */
fun ResponseJsonFeature(block: ResponseJsonFeatureContextBuilder.() -> Unit = {}): (HttpClient) -> Unit {
    val contextBuilder = ResponseJsonFeatureContextBuilder().also(block)
    // When the builder gives no json, the default is used, and the serializer wraps the same
    // instance so parsing and decoding use one configuration.
    val json = contextBuilder.json ?: KotlinxSerializer.defaultJson
    val context = ResponseJsonFeatureContext(
        json = json,
        serializer = KotlinxSerializer(json),
        interceptor = contextBuilder.interceptor ?: DefaultJsonExecuteInterceptor(),
        localization = contextBuilder.localization ?: EmptyJsonObjectLocalization,
        errorExecutor = contextBuilder.errorExecutor ?: DefaultErrorExecuteInterceptor,
    )
    // Each time the returned function is applied to an HttpClient, it adds one more Transform
    // interceptor to that client.
    return {
        it.responsePipeline.intercept(HttpResponsePipeline.Transform) { (info, body) ->
            val call = this.context
            val url = call.request.url
            if (body is ByteReadChannel) {
                val status = call.response.status
                val contentType = call.response.contentType()
                if (!contentType.isJsonType()) {
                    // At most 50 bytes are read, and they serve only for the debug log and the
                    // exception message.
                    val responseText = body.readRemaining(50).readText()
                    if (context.debug) {
                        logger.info(
                            "ResponseJsonFeature",
                            "interceptResponse: invalid contentType $url $contentType $responseText"
                        )
                    }
                    // A failed status with non-JSON content becomes a DataSourceException carrying
                    // the status code. A successful one reaches no proceedWith here.
                    if (!status.isSuccess()) {
                        throw DataSourceException(status.value, responseText)
                    }
                } else {
                    val responseText = body.readRemaining().readText()

                    // The raw body is stored before any error rewriting. Without a response
                    // context in the coroutine, nothing is recorded.
                    val responseContext = coroutineContext.responseContext
                    responseContext?.responseData =
                        CoroutineHttpResponseContext.HttpResponseData(
                            status = status.value,
                            body = responseText
                        )

                    var decodeAnswer: DecodeAnswer
                    if (!status.isSuccess()) {
                        if (context.debug) {
                            logger.warn(
                                "ResponseJsonFeature",
                                "interceptResponse: status is not success, $url status=$status, body=$responseText"
                            )
                        }

                        // The error executor may replace the body text. Decoding uses its result,
                        // while handleResp below still receives the original responseText.
                        val handleBody = context.errorExecutor.handleError(
                            call.request,
                            status,
                            responseText
                        )
                        if (context.debug) {
                            logger.info("ResponseJsonFeature", "interceptResponse: rewrite body $url $responseText")
                        }

                        decodeAnswer = context.decodeResponse(call, handleBody, info)
                    } else {
                        decodeAnswer = context.decodeResponse(call, responseText, info)
                    }
                    // The interceptor sees the container built from origin() before execute() is
                    // called.
                    val respContainer = HttpResponseContainer(info, decodeAnswer.origin())
                    context.interceptor.handleResp(call.request, responseText, respContainer)

                    // A non-null execute() result replaces the origin as the value passed down the
                    // pipeline. Otherwise the origin container is forwarded.
                    decodeAnswer.execute()?.let {
                        proceedWith(HttpResponseContainer(info, it))
                    } ?: let {
                        proceedWith(respContainer)
                    }
                }
            } else {
                // A body that is not a byte channel is left untouched and is only logged.
                if (context.debug) {
                    logger.info(
                        "ResponseJsonFeature",
                        "interceptResponse: not bytes $url ${body::class.qualifiedName}"
                    )
                }
            }
        }
    }
}

internal suspend fun ResponseJsonFeatureContext.decodeResponse(
    call: HttpClientCall,
    bodyText: String,
    info: TypeInfo
): DecodeAnswer {
    // Auditing happens only when the coroutine carries an audit context. Stage 8 is keyed by the
    // encoded path, with the query parameters as its parameter.
    val auditContext = coroutineContext.getAuditContext()
    val responseAuditIndex = auditContext?.begin(
        stage = 8,
        key = call.request.url.encodedPath,
        param = call.request.url.parameters.toString()
    )

    val decodeFormat = call.request.attributes.takeOrNull(normalizeAttributeKey)
    // A per-request attribute overrides the feature-wide debug flag in either direction.
    val enableLogs = call.request.attributes.takeOrNull(logDuringDecodeRespAttributeKey) ?: debug

    // The normalize attribute is checked before the String type. A normalized request is therefore
    // parsed as a JSON object even when String was requested.
    val decodeAnswer = if (decodeFormat != null) {
        val decodeAfterNormalize =
            call.request.attributes.takeOrNull(decodeAfterNormalizeAttributeKey) ?: false
        if (enableLogs) {
            logger.info(
                "ResponseJsonFeature",
                "decodeResponse: body $bodyText standard $decodeFormat decode $decodeAfterNormalize"
            )
        }
        readJson(bodyText, decodeFormat, decodeAfterNormalize)
    } else if (info.type == String::class) {
        if (enableLogs) {
            logger.info("ResponseJsonFeature", "decodeResponse: string type not decode $bodyText")
        }
        DefaultDecodeAnswer(bodyText)
    } else {
        if (enableLogs) {
            logger.info("ResponseJsonFeature", "decodeResponse: body $bodyText")
        }
        read(call.request, info, bodyText)
    }
    if (enableLogs) {
        logger.info(
            "ResponseJsonFeature",
            "decodeResponse: parsed ${call.request.url} $decodeAnswer $decodeFormat"
        )
    }

    // The audit entry is closed with the body length. If decoding throws, this line is not
    // reached.
    responseAuditIndex?.let {
        auditContext?.end(it, AuditResult(bodyText.length, 0))
    }

    return decodeAnswer
}

/**
 * A missing content type counts as JSON, so it takes the full-read path. For example,
 * "application/vnd.api+json; charset=utf-8" loses its parameters, contains "json", and returns
 * true.
 */
internal fun ContentType?.isJsonType(): Boolean {
    if (this == null) return true
    if (ContentType.Application.Json.match(this)) {
        return true
    }
    if (ContentType.Text.Plain.match(this)) {
        return true
    }
    val contentType = withoutParameters().toString()
    if (contentType.contains("json", ignoreCase = true) || contentType.equals(
            "text/plain",
            true
        )
    ) {
        return true
    }
    return false
}

private suspend fun ResponseJsonFeatureContext.read(request: HttpRequest, info: TypeInfo, body: String) =
    DefaultDecodeAnswer(interceptor.decodeFromBody(serializer, request, info, body))

private fun ResponseJsonFeatureContext.readJson(
    body: String,
    standard: JsonObject,
    decodeAfterNormalize: Boolean
): NormalizeDecodeAnswer {
    // The body must be a JSON object. Malformed text, and a top-level array or primitive, throw
    // here.
    val origin = json.parseToJsonElement(body).jsonObject
    val normalizeFormat = JsonNormalizeFormat(localization, standard)
    return NormalizeDecodeAnswer(origin, normalizeFormat, decodeAfterNormalize)
}

const val INTERCEPTOR_JSON_KEY = "ResponseJsonFeature"
