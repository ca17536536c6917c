package com.tencent.calvaza.ds.fragment

/**
 *  歌单播放顺序
 */
data class PlayOrder(
        val playListId: String,
        val order: Int
)
