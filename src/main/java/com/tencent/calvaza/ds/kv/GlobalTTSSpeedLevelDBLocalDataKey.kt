/*
 * Global speed key; its prefix differs from the per-list speed keys, so the two never coincide.
 */
package com.tencent.calvaza.ds.kv

/**
 * 全局语音合成的播放速度
 */
object GlobalTTSSpeedLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String
        get() = "audio#speed#tts#global"

    override fun toString(): String = "GlobalTTSSpeedLevelDBLocalDataKey(value='$value')"
}
