/*
 * Keys a KVCommentRelatedFactorDelegate record by one string, used as the sole common key. The
 * class is open, so it can be subclassed.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass(tableName = "CommentRelatedFactor")
open class KVCommentRelatedFactor(key: String):KVCommentRelatedFactorDelegate() {
    private val commonKeyList = mutableListOf<Any>(key)
    override fun getCommonKeyList(): List<Any> = commonKeyList
         
         
         
         
         
         
         
         
         
}
