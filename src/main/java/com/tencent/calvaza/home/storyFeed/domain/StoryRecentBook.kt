/*
 * Describes a recent book with hint text, two flags and an optional reason.
 */
package com.tencent.calvaza.home.storyFeed.domain

import com.tencent.calvaza.model.domain.Book

class StoryRecentBook {
    var book: Book? = null

    var hints: String = ""

    var isTTS = false

    var isRecommend = false

    var reason: String? = null


    /**
     * Two entries are equal when their book ids match; two entries with null books are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is StoryRecentBook) {
            return other.book?.bookId == this.book?.bookId
        }
        return false
    }
}
