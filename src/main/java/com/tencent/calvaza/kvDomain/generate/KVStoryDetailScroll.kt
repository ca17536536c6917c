/*
 * Scopes the scroll-info delegate to one review by returning the given reviewId as its common key
 * list.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.home.storyFeed.model.StoryDetailScrollInfo
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass(tableName = "StoryDetailScroll")
class KVStoryDetailScroll(reviewId: String) : KVStoryDetailScrollDelegate() {
    private val commonKeyList = mutableListOf<Any>(reviewId)
    private var scrollInfo_real: StoryDetailScrollInfo? = null

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }
}
