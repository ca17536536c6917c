/*
 * Holds a book's reading count and star value, both starting at 0.
 */
package com.tencent.calvaza.model.customizeDomain

class StoryFeedBookInfo {
    var readingCount: Int = 0
    var star: Int = 0
}
