package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass(tableName = "CommentRelatedFactor")
open class KVCommentRelatedFactor(key: String):KVCommentRelatedFactorDelegate() {
    /**
     * One string key addresses all of these fields together.
     */
    override val commonKeyList = mutableListOf<Any>(key)
    private var comments:List<String> = listOf()
         
    private var hasMore:Boolean = false
    private var hotComments:List<String> = listOf()
         
    private var topComments:List<String> = listOf()
         
    private var draftComments:List<String> = listOf()
         
    private var parentComment0:String = ""
         
    private var parentComment1:String = ""
         
    private var eldestSonComment:String = ""
         
    /**
     * count starts at -1, while draftCount starts at 0, so the two defaults differ.
     */
    private var count:Int = -1
         
    private var draftCount:Int = 0
         
}
