package com.tencent.weread.kvDomain.generate

import com.tencent.weread.kvdomain.annotation.KVDomainClass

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
