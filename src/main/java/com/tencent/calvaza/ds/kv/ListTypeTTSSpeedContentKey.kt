/*
 * Per-list speed key built once from mpListType.name; a name X yields list#tts#speed#X.
 */
package com.tencent.calvaza.ds.kv

import com.tencent.calvaza.ds.mp.MpListType

/**
 * 具体 mplistType 资源语音合成的播放速度
 */
class ListTypeTTSSpeedContentKey(mpListType: MpListType) : DataSourceLevelDBKey {
    override val value: String = "list#tts#speed#${mpListType.name}"

    override fun toString(): String = "ListTypeTTSSpeedContentKey(value='$value')"
}
