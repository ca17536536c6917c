/*
 * Holds an optional raw JSON array; a missing otherType field decodes as null.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
data class BookInfoOtherTypes(
    val otherType: JsonArray? = null
)
