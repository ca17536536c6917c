/*
 * Holds one player command decoded with kotlinx.serialization, naming the action plus optional ids
 * for the album, track, book, playlist, chapter and review it targets. Most numeric and flag
 * fields are decoded through the custom serializers attached to them, not the default ones. Any
 * key missing from the input takes the default declared here.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.json.DoubleToBooleanSerializer
import com.tencent.calvaza.ds.json.DoubleToIntSerializer
import com.tencent.calvaza.ds.json.DoubleToLongSerializer
import com.tencent.calvaza.ds.mp.MpListType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only command lacks a default, so input without it fails to decode. Missing timing and position
 * fields (elapse, duration, seekTime, timingRest, chapterPos) decode as -1, and speed as 1.0.
 * waveFilter is read from the key "wavefilter". showLyricsSwitch defaults to true, whereas the
 * other optional flags default to null.
 */
@Serializable
data class RnPlayerCommand(
    val albumId: String? = null,
    val trackId: String? = null,
    val bookId: String? = null,
    val playListType: PlayListType? = null,
    val playListId: String? = null,

    @Serializable(with = DoubleToIntSerializer::class)
    val chapterUid: Int? = null,

    val reviewId: String? = null,
    val command: RnPlayerCommandType,

    @Serializable(with = DoubleToLongSerializer::class)
    val elapse: Long = -1,
    @Serializable(with = DoubleToLongSerializer::class)
    val duration: Long = -1,
    val speed: Double = 1.0,
    @Serializable(with = DoubleToLongSerializer::class)
    val seekTime: Long = -1,
    @Serializable(with = DoubleToBooleanSerializer::class)
    val toSubscribe: Boolean? = null,

    @Serializable(with = DoubleToIntSerializer::class)
    val shareTabIndex: Int = 0,

    @Serializable(with = DoubleToLongSerializer::class)
    val timingRest: Long = -1,
    // 当前阅读的章节位置,非必传
    @Serializable(with = DoubleToIntSerializer::class)
    val chapterPos: Int = -1,
    // 波纹
    @Serializable(with = DoubleToBooleanSerializer::class)
    @SerialName("wavefilter") val waveFilter: Boolean? = null,

    //划线切换私密非私密
    @Serializable(with = DoubleToBooleanSerializer::class)
    val toSecret: Boolean? = null,

    //听书划线书籍的具体类型
    @Serializable(with = DoubleToIntSerializer::class)
    val bookType: Int = 0,
    //有声书是否播放完成关闭
    @Serializable(with = DoubleToBooleanSerializer::class)
    val isSkip: Boolean? = null,
    @Serializable(with = DoubleToBooleanSerializer::class)
    val playTranslation: Boolean ? = null,

    val mpListType: MpListType ? =null,
    val syncInfo: WRAudioPlayerSyncInfo? = null,
    val from: String? = null,
    //是否关闭滚动歌词的弹窗
    @Serializable(with = DoubleToBooleanSerializer::class)
    val lyricsSwitch: Boolean? = null,

    //是否显示滚动歌词按钮
    @Serializable(with = DoubleToBooleanSerializer::class)
    val showLyricsSwitch: Boolean? = true
)
