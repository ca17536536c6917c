/*
 * Holds a serializable list of extra chapter items, empty when absent.
 */
package com.tencent.calvaza.ds.mp

import kotlinx.serialization.Serializable

@Serializable
data class MpChapterMoreList(
    val data: List<MpChapterItem> = emptyList(),
) {
}
