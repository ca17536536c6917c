/*
 * Describes one playable unit, identified by list type and remote id, with suspending getters for
 * order, title and cover, plus a scheme string and a list comparison.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.PlayListType

interface PlayItem {
    val playListType: PlayListType
    val remoteId: String

    suspend fun getOrder(): Int?

    suspend fun getTitle(): String?

    /**
     * 封面
     */
    suspend fun getCover(): String?

    /**
     * scheme
     */
    fun parseScheme(): String

    fun isSameList(other: PlayItem): Boolean
}
