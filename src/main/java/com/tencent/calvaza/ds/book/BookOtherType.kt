/*
 * Holds a book's type together with its show, translate and cht2s flags and statuses, serialized
 * with kotlinx.serialization.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * Only type is required when decoding; missing flags default to false and missing statuses default
 * to null.
 */
@Serializable
data class BookOtherType(
    val type: String,
    @Serializable(SafeBooleanSerializer::class)
    val showType: Boolean = false,
    val translateStatus: String? = null,
    @Serializable(SafeBooleanSerializer::class)
    val translateDone: Boolean = false,
    @Serializable(SafeBooleanSerializer::class)
    val cht2sShowType: Boolean = false,
    val cht2sStatus: String? = null,
)
