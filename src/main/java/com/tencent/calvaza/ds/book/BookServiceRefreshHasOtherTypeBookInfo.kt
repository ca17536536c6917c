/*
 * Reads the id list kept by markHasOtherTypeBookRead from the coroutine context's LevelDB and
 * syncs all those books in one batch; a missing key gives an empty list.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.GlobalReadOtherTypeBookIdLevelDBLocalDataKey
import kotlinx.serialization.decodeFromString
import kotlin.coroutines.coroutineContext

internal suspend fun refreshHasOtherTypeBookInfoBlock() {
    val localDB = coroutineContext.getLevelDb()
    val readBooks = localDB.getValue(GlobalReadOtherTypeBookIdLevelDBLocalDataKey, null)?.let {
        KotlinxSerializer.defaultJson.decodeFromString<List<String>?>(it)
    } ?: emptyList()
    BookService.syncBookInfoBatch(readBooks)
}
