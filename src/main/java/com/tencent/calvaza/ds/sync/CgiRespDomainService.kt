/*
 * Keeps the last CGI response for each request path in LevelDB. One key holds the latest sync key
 * for a path, and the content is stored under the pair of path and sync key. Every method takes
 * the database from the coroutine context. An update writes the key and content in one batch and
 * may let a sync action add writes to that batch. It then submits the batch and runs the action's
 * callback.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.coroutines.levelDb
import com.tencent.calvaza.ds.kv.CgiRespLevelDBRespKey
import com.tencent.calvaza.ds.kv.CgiRespLevelDBSyncKey
import com.tencent.calvaza.ds.kv.getLongValue
import com.tencent.calvaza.ds.kv.writeLong
import kotlin.coroutines.coroutineContext

object CgiRespDomainService {

  suspend fun getSyncKey(path: String): Long {
    val levelDb = coroutineContext.levelDb
    val syncKey = CgiRespLevelDBSyncKey(path)
    // A path that was never synced reads as 0.
    return levelDb.getLongValue(syncKey, 0L)
  }

  suspend fun getLastContent(path: String): String? {
    val levelDb = coroutineContext.levelDb
    val lastSyncKey = CgiRespLevelDBSyncKey(path)
    // No default here: a missing sync key gives null, and no content lookup is made.
    val lastSyncKeyValue = levelDb.getLongValue(lastSyncKey)
    return if (lastSyncKeyValue == null) {
      null
    } else {
      val lastValue = levelDb.getValue(CgiRespLevelDBRespKey(path, lastSyncKeyValue))
      lastValue
    }
  }

  suspend fun updateSyncKeyAndContent(
    path: String,
    newSyncKey: Long,
    oldSyncKey: Long,
    content: String,
    action: SyncUpdateAction<*>?,
  ) {
    val levelDb = coroutineContext.levelDb
    val syncKeyLevelDBKey = CgiRespLevelDBSyncKey(path)
    // 检查是否触发updateAction
    val shouldNotifyUpdateAction = if (action == null) {
      null
    } else {
      val newLocalSyncKey = levelDb.getLongValue(syncKeyLevelDBKey, 0L)
      newLocalSyncKey == oldSyncKey
    }
    val batch = levelDb.createBatch()
    // batch 操作
    batch.writeLong(syncKeyLevelDBKey, newSyncKey)
    batch.put(CgiRespLevelDBRespKey(path, newSyncKey), content)

    val singleAction = if (shouldNotifyUpdateAction == true) {
      action?.executeInBatch(levelDb, batch)
    } else {
      null
    }
    // The callback runs only after submit, so it sees the committed writes.
    batch.submit()
    singleAction?.invoke()
  }

  suspend fun deleteSyncKey(path: String, action: SyncChangeAction?) {
    val levelDb = coroutineContext.levelDb
    val batch = levelDb.createBatch()

    // Only the sync key is removed here; content records under the path are left in place.
    batch.delete(CgiRespLevelDBSyncKey(path))

    val singleAction = action?.executeInBatch(levelDb, batch)
    batch.submit()
    singleAction?.invoke()
  }
}
