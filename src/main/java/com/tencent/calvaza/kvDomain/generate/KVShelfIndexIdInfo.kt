package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVShelfIndexIdInfo(
        userVid: String
) : KVShelfIndexIdInfoDelegate() {

    private var alreadyRequestOffset: Int = 0
    private var shelfCount: Int = 0
    /**
     * userVid is part of the common key list, so records for different users use different keys.
     */
    override val commonKeyList: List<Any> = mutableListOf<Any>("KVShelfIndexIdInfo", userVid)
    private var indexIds: List<ShelfIndexIdInfo> = emptyList()
    private var remoteSynckey: Long = -1L
    private var dataFinishSynckey: Long = -1L
    private var archiveList: List<ArchiveData> = emptyList()
    private var isFinish: Boolean = true
}

fun KVShelfIndexIdInfo.reset(){
    // -1L is the same "no synckey" value the getter returns when nothing is stored.
    resetWith(-1L)
}

/**
 * Sets every field except shelfCount to its empty default and persists them in one update();
 * shelfCount keeps its current value.
 */
fun KVShelfIndexIdInfo.resetWith(dataFinishSynckey:Long) {
    this.dataFinishSynckey = dataFinishSynckey
    this.remoteSynckey = -1L
    this.alreadyRequestOffset = 0
    this.archiveList = emptyList()
    this.indexIds = emptyList()
    this.isFinish = true
    update()
}
