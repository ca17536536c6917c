/*
 * Holds preload counts for books and chapters on wifi and on mobile, mapped to short JSON keys
 * through fastjson annotations on getters and setters. Each count getter turns a negative stored
 * value into Int.MAX_VALUE, so -1 reads as 2147483647, while zero and positive values pass through
 * unchanged. The six-argument constructor assigns its parameters in order, through the same
 * setters.
 */
package com.tencent.calvaza.book.preload

import androidx.compose.runtime.internal.StabilityInferred
import com.alibaba.fastjson.annotation.JSONField

@StabilityInferred(parameters = 0)
class PreloadConfig {
    @get:JSONField(name = "bw")
    @set:JSONField(name = "bw")
    var book_in_wifi = 0
        get() = (if (field < 0) Int.MAX_VALUE else field)

    @get:JSONField(name = "cw")
    @set:JSONField(name = "cw")
    var chapter_in_wifi = 0
        get() = (if (field < 0) Int.MAX_VALUE else field)

    @get:JSONField(name = "cws")
    @set:JSONField(name = "cws")
    var chapter_in_wifi_not_in_shelf = 1
        get() = (if (field < 0) Int.MAX_VALUE else field)

    @get:JSONField(name = "bm")
    @set:JSONField(name = "bm")
    var book_in_mobile = 0
        get() = (if (field < 0) Int.MAX_VALUE else field)

    @get:JSONField(name = "cm")
    @set:JSONField(name = "cm")
    var chapter_in_mobile = 0
        get() = (if (field < 0) Int.MAX_VALUE else field)

    @get:JSONField(name = "cms")
    @set:JSONField(name = "cms")
    var chapter_in_mobile_not_in_shelf = 0
        get() = (if (field < 0) Int.MAX_VALUE else field)

    /**
     * Only the setter is tied to key rs, so parsing reads rs while the getter keeps the default
     * property name; the default is 1000.
     */
    @set:JSONField(name = "rs")
    var timeCostPerRequest = 1000

    constructor()

    constructor(book_in_wifi: Int, chapter_in_wifi: Int, chapter_in_wifi_not_in_shelf: Int, book_in_mobile: Int, chapter_in_mobile: Int, chapter_in_mobile_not_in_shelf: Int) {
        this.book_in_wifi = book_in_wifi
        this.chapter_in_wifi = chapter_in_wifi
        this.chapter_in_wifi_not_in_shelf = chapter_in_wifi_not_in_shelf
        this.book_in_mobile = book_in_mobile
        this.chapter_in_mobile = chapter_in_mobile
        this.chapter_in_mobile_not_in_shelf = chapter_in_mobile_not_in_shelf
    }

    /**
     * Lists four of the counts through their getters, so negative values appear as Int.MAX_VALUE.
     */
    override fun toString(): String {
        return StringBuffer().append("book_in_wifi = ").append(book_in_wifi).append(", chapter_in_wifi = ").append(chapter_in_wifi).append(", book_in_mobile = ").append(book_in_mobile).append(", chapter_in_mobile = ").append(chapter_in_mobile).toString()
    }
}
