/*
 * Holds a native snapshot handle, and isRelease reports whether that handle has been released.
 */
package com.tencent.calvaza.ds.kv

import com.github.hf.leveldb.Snapshot

class DataSourceLevelDBSnapshot(nativeSnapshot: Snapshot) {
    internal val nativeSnapshot: Snapshot = nativeSnapshot
    fun isRelease(): Boolean {
        return nativeSnapshot.isReleased
    }
}
