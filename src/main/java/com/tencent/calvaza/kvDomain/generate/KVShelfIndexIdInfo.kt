/*
 * Key-value domain of one user's shelf index-id sync state, stored under the class name and user
 * vid; resetWith empties the lists and offset, marks the sync finished and writes everything with
 * update().
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVShelfIndexIdInfo(
        userVid: String
) : KVShelfIndexIdInfoDelegate() {

    private val commonKeyList: List<Any> = mutableListOf<Any>("KVShelfIndexIdInfo", userVid)
    override fun getCommonKeyList(): List<Any> = commonKeyList
}

/**
 * Resets with -1 as the finished sync key.
 */
fun KVShelfIndexIdInfo.reset(){
    resetWith(-1L)
}

fun KVShelfIndexIdInfo.resetWith(dataFinishSynckey:Long) {
    this.dataFinishSynckey = dataFinishSynckey
    this.remoteSynckey = -1L
    this.alreadyRequestOffset = 0
    this.archiveList = emptyList()
    this.indexIds = emptyList()
    this.isFinish = true
    update()
}
