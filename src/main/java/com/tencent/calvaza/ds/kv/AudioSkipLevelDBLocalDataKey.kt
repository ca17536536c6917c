/*
 * Singleton key with the fixed string "audio#skip#switch", passed to the database as its bytes.
 */
package com.tencent.calvaza.ds.kv

object AudioSkipLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String = "audio#skip#switch"

    override fun toString(): String = "AudioSkipLevelDBLocalDataKey(value='$value')"
}
