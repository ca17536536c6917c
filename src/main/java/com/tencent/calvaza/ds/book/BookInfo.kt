/*
 * Holds one book's record for kotlinx serialization, routing the numeric and boolean fields
 * through the custom serializers named in their annotations instead of the default ones.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.DoubleToIntSerializer
import com.tencent.calvaza.ds.json.DoubleToLongSerializer
import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * Only bookId and type must be present when decoding; any other missing field takes its default of
 * 0, empty string or false.
 */
@Serializable
data class BookInfo(
    val bookId: String,
    @Serializable(with = DoubleToIntSerializer::class)
    val type: Int,
    @Serializable(with = DoubleToLongSerializer::class)
    val updateTime: Long = 0,
    val title: String = "",
    @Serializable(with = DoubleToLongSerializer::class)
    val version: Long = 0,
    val cover: String = "",
    @Serializable(with = SafeBooleanSerializer::class)
    val shouldHideTTS: Boolean = false
)
