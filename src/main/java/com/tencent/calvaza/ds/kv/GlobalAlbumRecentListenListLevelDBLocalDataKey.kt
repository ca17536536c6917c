/*
 * Singleton key with the fixed string "audio#recent#resp#global", passed to the database as its
 * bytes.
 */
package com.tencent.calvaza.ds.kv

object GlobalAlbumRecentListenListLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String = "audio#recent#resp#global"

    override fun toString(): String = "GlobalAlbumRecentListenListLevelDBLocalDataKey(value='$value')"
}
