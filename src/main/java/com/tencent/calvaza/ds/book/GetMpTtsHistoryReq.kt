/*
 * Serializable request: the book id is required, while the review id and list type become null
 * when absent.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.mp.MpListType
import kotlinx.serialization.Serializable

@Serializable
data class GetMpTtsHistoryReq(
    val bookId: String,
    val reviewId: String? = null,
    val mpListType: MpListType? = null,
)
