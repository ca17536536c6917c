/*
 * Pairs an optional review and an optional note with a recommendation flag stored as an Int.
 */
package com.tencent.calvaza.readingstatservice.domain

import com.alibaba.fastjson.annotation.JSONField

class ListenItem {
    var review: ListenReviewItem? = null
    var note: Note? = null

    /**
     * Kotlin names this property's accessors isRecommend() and setRecommend(), so both are pinned
     * to the JSON key isRecommend rather than recommend.
     */
    @get:JSONField(name = "isRecommend")
    @set:JSONField(name = "isRecommend")
    var isRecommend: Int = 0
}
