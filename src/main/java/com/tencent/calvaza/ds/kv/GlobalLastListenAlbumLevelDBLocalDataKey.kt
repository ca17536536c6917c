/*
 * Singleton key with the fixed string "audio#recent#listen#album", passed to the database as its
 * bytes.
 */
package com.tencent.calvaza.ds.kv

object GlobalLastListenAlbumLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String = "audio#recent#listen#album"

    override fun toString(): String = "GlobalLastListenAlbumLevelDBLocalDataKey(value='$value')"
}
