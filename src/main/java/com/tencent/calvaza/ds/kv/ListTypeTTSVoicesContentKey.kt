/*
 * Per-list voice-set key built once from mpListType.name; a name X yields list#tts#voices#X,
 * separate from the speed key.
 */
package com.tencent.calvaza.ds.kv

import com.tencent.calvaza.ds.mp.MpListType

/**
 * 配置主体 mpListType 下可选择的音色集
 */
class ListTypeTTSVoicesContentKey(mpListType: MpListType) : DataSourceLevelDBKey {
    override val value: String = "list#tts#voices#${mpListType.name}"

    override fun toString(): String = "ListTypeTTSVoicesContentKey(value='$value')"
}
