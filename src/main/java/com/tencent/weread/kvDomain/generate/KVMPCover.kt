package com.tencent.weread.kvDomain.generate

import com.tencent.weread.kvdomain.annotation.KVDomainClass
import com.tencent.weread.model.domain.MPCover

@KVDomainClass
class KVMPCover(
        bookId: String): KVMPCoverDelegate() {
    /**
     * bookId is the only common key. needLogin keeps its default of true.
     */
    private val commonKeyList: MutableList<Any> = mutableListOf(bookId)
    override fun getCommonKeyList(): List<Any> = commonKeyList
    companion object {
        /**
         * One default instance is shared by every KVMPCover.
         */
        private val defaultMPCover = MPCover()
    }

    private var mpCover: MPCover = defaultMPCover
}
