package com.tencent.weread.kvDomain.generate

import com.tencent.weread.kvDomain.customize.StoryDetailScrollInfo
import com.tencent.weread.kvdomain.annotation.KVDomainClass

@KVDomainClass(tableName = "StoryDetailScroll")
class KVStoryDetailScroll(reviewId: String) : KVStoryDetailScrollDelegate() {
    private val commonKeyList = mutableListOf<Any>(reviewId)
    private var scrollInfo_real: StoryDetailScrollInfo? = null

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }
}
