/*
 * Pairs a review play item with a TTS progress tracker so the player can ask how far playback has
 * got.
 */
package com.tencent.calvaza.ds.player

class ReviewPlayItemWithProgress(
    override val item: ReviewPlayItem,
    override val progress: TTSPlayProgress,
) : PlayItemWithProgress {

    override suspend fun getElapsedAndDuration(): Pair<Long, Long> {
        // Progress is looked up by the item's book id and list type, not by the item object
        // itself.
        return progress.getElapsedAndDuration(item.bookId, item.mpListType)
    }

    override fun toString(): String {
        return "ReviewPlayItemWithProgress(item=$item, progress=$progress)"
    }
}
