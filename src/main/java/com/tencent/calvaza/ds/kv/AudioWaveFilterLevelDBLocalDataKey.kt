/*
 * Singleton key with the fixed string "audio#waveFilter#switch", passed to the database as its
 * bytes.
 */
package com.tencent.calvaza.ds.kv

object AudioWaveFilterLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String = "audio#waveFilter#switch"

    override fun toString(): String = "AudioWaveFilterLevelDBLocalDataKey(value='$value')"
}
