/*
 * Holds one chapter position's result flags and transStatus; succ and forbidden are decoded
 * through SafeBooleanSerializer.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys fall back to defaults: null chapter fields, false flags, empty transStatus.
 */
@Serializable
data class BookTransRecord(
    val chapterUid: Int? = null,
    val chapterOffset: Int? = null,
    @Serializable(with = SafeBooleanSerializer::class)
    val succ: Boolean = false,
    @Serializable(with = SafeBooleanSerializer::class)
    val forbidden: Boolean = false,
    val transStatus: String = ""
)
