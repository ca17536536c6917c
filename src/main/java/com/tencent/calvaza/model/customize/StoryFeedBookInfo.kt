/*
 * Plain holder for a feed book's star value and reading count.
 */
package com.tencent.calvaza.model.customize

class StoryFeedBookInfo {
    var star = 0
    var readingCount = 0
}
