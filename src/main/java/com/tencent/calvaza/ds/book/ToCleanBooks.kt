/*
 * Serializable record that pairs a list of integer entries with a Long time value.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class ToCleanBooks(
    val books: List<Int>,
    val time: Long,
)
