package com.tencent.calvaza.book.domain

import androidx.compose.runtime.internal.StabilityInferred

/**
 * 作者分段
 */
@StabilityInferred(parameters = 0)
data class AuthorSegmentForShow @JvmOverloads constructor(
        val words: CharSequence,
        val highlight: Boolean = true
)
