/*
 * Contract for writing one sync step's changes into a caller-supplied LevelDB write batch,
 * optionally handing back a callback.
 */
package com.tencent.calvaza.ds.sync

import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceWriteBatch

interface SyncChangeAction {

    /**
     * 在一次同步的过程中，在 batch 中编写事务。可以返回一个回调，不需要时返回 null
     */
    fun executeInBatch(levelDb: DataSourceLevelDB, batch: DataSourceWriteBatch): (() -> Unit)?
}
