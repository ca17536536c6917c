/*
 * Serializable wrapper carrying a list of book id strings as one object.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class BookIdsReq(
    val bookIds: List<String>
)
