/*
 * Builds a KVUnderLineDelegate whose getCommonKeyList returns bookId, index and range in that
 * order, fixed at construction.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass class KVUnderLine(bookId:String, index:Int, range:String
):KVUnderLineDelegate(){
    
    private val commonKeyList: MutableList<Any> = mutableListOf(bookId, index, range)
    override fun getCommonKeyList(): List<Any> = commonKeyList
    
    
    
    
    }
