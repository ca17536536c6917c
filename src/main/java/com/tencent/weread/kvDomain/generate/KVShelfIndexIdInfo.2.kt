package com.tencent.weread.kvDomain.generate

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
