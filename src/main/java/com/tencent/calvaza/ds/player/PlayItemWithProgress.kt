package com.tencent.calvaza.ds.player

interface PlayItemWithProgress {
    /**
     * 单个播放内容
     */
    val item: PlayItem

    /**
     * 当前进度
     */
    val progress: PlayProgress

    /**
     * Pair of elapsed and duration (ms).
     */
    suspend fun getElapsedAndDuration(): Pair<Long, Long>
}
