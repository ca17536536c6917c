package com.tencent.calvaza.home.storyFeed.model

import com.tencent.calvaza.model.domain.Book
import moai.core.watcher.Watchers

/**
 * Told when a story detail is reached by reading on from another story (the origin review): the
 * story feed records it as a "continue reading" entry (StoryContinuousReadInfo) of the origin.
 */
interface StoryContinuousReadInfoWatcher : Watchers.Watcher {
    /**
     * originReviewId: the story the reader came from; reviewId, book and chapterUid: the story now
     * shown; title: its title as the feed shows it.
     */
    fun recordContinuousInfo(originReviewId: String, reviewId: String, book: Book?, chapterUid: Int, title: String?)
}
