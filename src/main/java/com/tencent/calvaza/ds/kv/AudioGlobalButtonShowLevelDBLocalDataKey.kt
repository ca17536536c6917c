/*
 * Singleton key with the fixed string "audio#globalButton#switch", passed to the database as its
 * bytes.
 */
package com.tencent.calvaza.ds.kv

object AudioGlobalButtonShowLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String = "audio#globalButton#switch"

    override fun toString(): String = "AudioGlobalButtonShowLevelDBLocalDataKey(value='$value')"
}
