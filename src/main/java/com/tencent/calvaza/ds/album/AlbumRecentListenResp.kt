package com.tencent.calvaza.ds.album

import kotlinx.serialization.Serializable

/**
 * 专辑最近在听响应对象。
 */
@Serializable
data class AlbumRecentListenResp(
    val redPodAlbumIds: List<AlbumRecentListenUnreadItem> = emptyList(),
)
