/*
 * Serializable pair of translated and untranslated content counts, both required when decoding.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class ChapterTranslateContentLength(
    val translateCount: Int,
    val notTranslateCount: Int,
)
