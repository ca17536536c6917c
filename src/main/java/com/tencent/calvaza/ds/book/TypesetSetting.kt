/*
 * Serializable layout parameters; as a data class, two settings are equal only when all seven
 * fields match.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class TypesetSetting(
    val width: Int,
    val height: Int,
    val fontName: String,
    val fontSize: Int,
    val lineHeight: Int,
    val indentFirstLine: Boolean,
    val fontScale: Double,
)
