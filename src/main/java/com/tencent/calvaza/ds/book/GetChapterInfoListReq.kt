/*
 * Serializable request with two required lists, bookIds strings and synckeys longs, neither having
 * defaults.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class GetChapterInfoListReq(
    val bookIds: List<String>,
    val synckeys: List<Long>,
)
