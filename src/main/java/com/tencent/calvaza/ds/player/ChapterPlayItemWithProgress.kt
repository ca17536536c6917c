/*
 * Pairs a chapter item with its TTS progress and resolves elapsed and duration from that progress
 * using the item's book id.
 */
package com.tencent.calvaza.ds.player

internal class ChapterPlayItemWithProgress(
    override val item: ChapterPlayItem,
    override val progress: TTSPlayProgress
) : PlayItemWithProgress {
    override suspend fun getElapsedAndDuration(): Pair<Long, Long> {
        return progress.getElapsedAndDuration(item.bookId, null)
    }

    override fun toString(): String {
        return "ChapterPlayItemWithProgress(item=$item, progress=$progress)"
    }
}
