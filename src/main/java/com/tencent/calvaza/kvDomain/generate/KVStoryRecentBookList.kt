/*
 * Binds the recent-book list delegate to the fixed common key StoryRecentBookList and defines the
 * RecentBookInfo item type it parses.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass(tableName = "StoryRecentBookList")
class KVStoryRecentBookList : KVStoryRecentBookListDelegate() {
    /**
     * Every field has a default, which gives this class the no-argument constructor that fastjson
     * parsing needs.
     */
    class RecentBookInfo {
        var isRecommend:Boolean = false
        var isTTS:Boolean = false
        var bookId:String = ""
        var reason:String = ""
        var hints:String = ""
    }

    private val commonKeyList = mutableListOf<Any>("StoryRecentBookList")
    private var bookInfoList_real: List<RecentBookInfo> = emptyList()

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }
}
