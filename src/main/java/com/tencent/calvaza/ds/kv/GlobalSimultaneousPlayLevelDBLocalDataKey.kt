/*
 * Fixed key with no parameters, so every caller gets the identical key string.
 */
package com.tencent.calvaza.ds.kv

/**
 * 同时播放开关
 */
object GlobalSimultaneousPlayLevelDBLocalDataKey : DataSourceLevelDBKey {
    override val value: String
        get() = "audio#play#simultaneous#switch"

    override fun toString(): String = "GlobalSimultaneousPlayLevelDBLocalDataKey(value='$value')"
}
