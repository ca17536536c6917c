/*
 * Holds only the succ and forbidden flags, each decoded through SafeBooleanSerializer, with no
 * chapter position.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.json.SafeBooleanSerializer
import kotlinx.serialization.Serializable

/**
 * Both flags default to false when their JSON keys are absent.
 */
@Serializable
data class BookTransResult(
    @Serializable(with = SafeBooleanSerializer::class)
    val succ: Boolean = false,
    @Serializable(with = SafeBooleanSerializer::class)
    val forbidden: Boolean = false
)
