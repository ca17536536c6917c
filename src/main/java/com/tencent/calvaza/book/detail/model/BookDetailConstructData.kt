/*
 * Base holder of four mutable string fields, each defaulting to empty, that entrance data extends.
 */
package com.tencent.calvaza.book.detail.model

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
open class BookDetailConstructData @JvmOverloads constructor(
        var promoteId: String = "",
        var type: String = "",
        var pos: String = "",
        var schemeTips: String = ""
)
