/*
 * Copies the two given sync keys onto oriSynckey and oriLectureSynckey; a null list is left
 * untouched.
 */
package com.tencent.calvaza.bookshelf.model

import rx.functions.Action1

class SyncShelfKeysAction(
        private val synckey: Long,
        private val lectureSynckey: Long) : Action1<ShelfList> {
    override fun call(curShelf: ShelfList?) {
        curShelf?.oriSynckey = synckey
        curShelf?.oriLectureSynckey = lectureSynckey
    }
}
