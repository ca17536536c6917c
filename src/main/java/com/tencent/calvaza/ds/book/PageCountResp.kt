/*
 * Serializable response with code and reqKey required; data and msg default empty.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class PageCountResp(
    val code: Int,
    val data: List<PageCountData> = emptyList(),
    val msg: String = "",
    val reqKey: String
)
