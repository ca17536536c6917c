/*
 * A mutable holder for a book's star and readingCount, both starting at zero.
 */
package com.tencent.calvaza.home.storyFeed.model

class StoryFeedBookInfo{

    var star: Int = 0
    var readingCount: Int = 0
}
