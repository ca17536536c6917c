package com.tencent.calvaza.ds.sync

/**
 * A response of an incremental sync: [synckey] is the point to sync on from next time.
 */
interface SyncDomain {
    val synckey: Long
}
