/*
 * Serializable response wrapper that holds a list of BookChapterInfoListData entries under the
 * "data" key.
 */
package com.tencent.calvaza.ds.book

import kotlinx.serialization.Serializable

@Serializable
data class GetChapterInfoListResp(
    val data: List<BookChapterInfoListData>
)
