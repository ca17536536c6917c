/*
 * Keys a KVMpRecordDelegate record by reviewId and keeps the default needLogin = true.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVMpRecord(
        reviewId: String): KVMpRecordDelegate() {
    private val commonKeyList: MutableList<Any> = mutableListOf(reviewId)
    override fun getCommonKeyList(): List<Any> = commonKeyList
}
