package com.tencent.calvaza.ds.remote

import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.http.content.TextContent
import io.ktor.util.AttributeKey
import kotlinx.serialization.json.JsonObject

/**
 * A JSON request body of the text; null when there is nothing to send, so the caller falls back
 * to an empty body.
 */
fun getRequestContent(json: String?): OutgoingContent? {
    if (json.isNullOrEmpty()) return null
    return TextContent(json, ContentType.Application.Json)
}

/**
 * The id that RequestIdFeature gives each request.
 */
val requestIdAttributeKey: AttributeKey<Long> get() = RequestIdAttributeKey

/**
 * Whether the response of a request is logged while it is decoded.
 */
val logDuringDecodeRespAttributeKey: AttributeKey<Boolean> get() = LogDuringDecodeRespAttributeKey

/**
 * The normalize standard a request's response is to be normalized with.
 */
val normalizeAttributeKey: AttributeKey<JsonObject> get() = NormalizeAttributeKey

/**
 * Whether a normalized response is decoded again afterwards.
 */
val decodeAfterNormalizeAttributeKey: AttributeKey<Boolean> get() = DecodeAfterNormalizeAttributeKey
