/*
 * Keys a KVMPCoverDelegate record by bookId and keeps the base default needLogin = true.
 * getCommonKeyList returns the one-element key list.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass
import com.tencent.calvaza.model.domain.MPCover

@KVDomainClass
class KVMPCover(
        bookId: String): KVMPCoverDelegate() {
    private val commonKeyList: MutableList<Any> = mutableListOf(bookId)
    override fun getCommonKeyList(): List<Any> = commonKeyList
    companion object {
        private val defaultMPCover = MPCover()
    }

}
