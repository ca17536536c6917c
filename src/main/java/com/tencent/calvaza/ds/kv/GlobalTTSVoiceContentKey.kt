/*
 * Constant key for the cached current voice style, distinct from the global voice-set key.
 */
package com.tencent.calvaza.ds.kv

/**
 * 本地当前全局的音色样式缓存
 */
object GlobalTTSVoiceContentKey : DataSourceLevelDBKey {
    override val value: String
        get() = "tts#voice"

    override fun toString(): String = "GlobalTTSVoiceContentKey(value='$value')"
}
