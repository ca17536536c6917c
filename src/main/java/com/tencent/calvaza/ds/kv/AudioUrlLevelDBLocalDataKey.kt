/*
 * Builds a key per type and id, so type 2 with audioId "a1" gives "audio#info#2#a1".
 */
package com.tencent.calvaza.ds.kv

class AudioUrlLevelDBLocalDataKey(audioId: String, type: Int) : DataSourceLevelDBKey {
    override val value: String = "audio#info#$type#$audioId"

    override fun toString(): String = "AudioUrlLevelDBLocalDataKey(value='$value')"
}
