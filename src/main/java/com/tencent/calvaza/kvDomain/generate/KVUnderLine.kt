package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass class KVUnderLine(bookId:String, index:Int, range:String
):KVUnderLineDelegate(){
    
    /**
     * bookId, index and range, in this order, are this record's common key list.
     */
    override val commonKeyList: MutableList<Any> = mutableListOf(bookId, index, range)
    
    private var top5ReviewIds: List<String>  = emptyList()
    
    private var totalCount: Int = 0
    
    private var maxIdx: Int = 0
    
    private var synckey: Long = 0L
    }
