/*
 * Holds the parameters of a page-count request as an immutable value that kotlinx.serialization
 * can encode and decode; no field has a default, so decoding needs every field present.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * The three flags larger, indentFirstLine and localCached are encoded and decoded through
 * SafeBooleanSerializer rather than the built-in Boolean serializer, and chapterUids is a single
 * String, not a list.
 */
@Serializable
data class PageCountReq(
    val bookId: String,
    val bookVersion: String,
    val chapterUids: String,
    val platform: Int,
    val appVersion: String,
    val app: String,
    val userVid: Long,
    val width: Int,
    val height: Int,
    @Serializable(SafeBooleanSerializer::class)
    val larger: Boolean,
    val fontName: String,
    val fontSize: Int,
    val lineHeight: Int,
    @Serializable(SafeBooleanSerializer::class)
    val indentFirstLine: Boolean,
    val fontScale: Double,
    @Serializable(SafeBooleanSerializer::class)
    val localCached: Boolean,
    val reqKey: String,
)
