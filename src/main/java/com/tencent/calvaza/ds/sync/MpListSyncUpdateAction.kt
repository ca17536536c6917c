/*
 * Saves the whole list response as one JSON string, keyed by the integer listType param. A missing
 * or non-integer listType throws DataSourceException 10002. No callback is returned.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceWriteBatch
import com.tencent.calvaza.ds.kv.MpListLevelDBLocalDataKey
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.mp.MpList

class MpListSyncUpdateAction(domain: MpList, val params: PathWithParams) : SyncUpdateAction<MpList>(domain) {
  override fun executeInBatch(levelDb: DataSourceLevelDB, batch: DataSourceWriteBatch): (() -> Unit)? {
    logger.debug(TAG, "executeInBatch: $domain")
    val type = params.get("listType")?.firstOrNull()?.toIntOrNull() ?: throw DataSourceException(10002, "no list type param")

    batch.put(
      MpListLevelDBLocalDataKey(type),
      KotlinxSerializer.encodeToString(domain)
    )
    return null
  }

  /**
   * The domain is left out, so the executeInBatch log line shows only the params.
   */
  override fun toString(): String {
    return "MpListSyncUpdateAction(params=$params)"
  }

  companion object {
    private const val TAG = "MpListSyncUpdateAction"
  }
}
