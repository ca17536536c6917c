/*
 * Singleton key with the fixed string "audio#playerBar#switch", passed to the database as its
 * bytes.
 */
package com.tencent.calvaza.ds.kv

object AudioPlayerBarShowLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String = "audio#playerBar#switch"

    override fun toString(): String = "AudioPlayerBarShowLevelDBLocalDataKey(value='$value')"
}
