/*
 * Constant key for the global voice set; per-list voice sets use ListTypeTTSVoicesContentKey
 * instead.
 */
package com.tencent.calvaza.ds.kv

/**
 * 全局语音合成的音色样式
 */
object GlobalTTSVoicesLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String
        get() = "audio#voice#tts#global"

    override fun toString(): String = "GlobalTTSVoicesLevelDBLocalDataKey(value='$value')"
}
