/*
 * Keeps a recently read list of book ids as a JSON string array under one global LevelDB key,
 * moving the given id to the end and capping the list at ten.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.GlobalReadOtherTypeBookIdLevelDBLocalDataKey
import com.tencent.calvaza.ds.logger
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal suspend fun markHasOtherTypeBookRead(db: DataSourceLevelDB, bookId: String) {
    val listStr = db.getValue(GlobalReadOtherTypeBookIdLevelDBLocalDataKey, null)
    val list = listStr?.let {
        KotlinxSerializer.defaultJson.decodeFromString<List<String>?>(it)
    } ?: emptyList()
    logger.debug("BookService", "markHasOtherTypeBookRead: $bookId, c=${list.size} old=${list}")
    // A missing or empty list is replaced by one holding only this id.
    if (list.isEmpty()) {
        db.put(GlobalReadOtherTypeBookIdLevelDBLocalDataKey, KotlinxSerializer.defaultJson.encodeToString<List<String>>(
            SingleList.toSingleList(bookId)
        ))
        return
    }
    // indexOf gives -1 for a new id, else its first position.
    val idx = list.indexOf(bookId)
    if (idx == (list.size - 1)) {
        // already last one,ignore
        logger.debug("BookService", "markHasOtherTypeBookRead: $bookId, already at last, just ignored")
        return
    }
    val mutableList = list.toMutableList()
    mutableList.add(bookId)
    if (idx < 0) {
        // Only a new id grows the list, so only here is index 0 dropped: ten entries become eleven
        // after the add, then ten again.
        val removed = if (mutableList.size > 10) {
                mutableList.removeAt(0)
            }else null
        logger.debug("BookService", "markHasOtherTypeBookRead: $bookId, add to last, remove $removed, $mutableList")
    }else {
        // The id was appended first, so removing its old index leaves one copy at the end, e.g.
        // [a,b,c] with b gives [a,c,b].
        mutableList.removeAt(idx)
        logger.debug("BookService", "markHasOtherTypeBookRead: $bookId, move to last $mutableList")
    }
    db.put(GlobalReadOtherTypeBookIdLevelDBLocalDataKey, KotlinxSerializer.defaultJson.encodeToString(mutableList))
}
