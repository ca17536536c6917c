/*
 * Helpers for album, voice, listen-report and progress records. They pick a shelf cover, label the
 * update cadence, build the author line and compute a progress percent. The list `plus` operator
 * folds a new listen report into entries that share its keys. The constants below are the type,
 * free-type, source and report codes these helpers compare against.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.utils.PlatformUtils
import com.tencent.calvaza.ds.utils.dayAsSec
import kotlin.math.roundToInt

// albumInfo 扩展

val AlbumInfo.coverForShelf: String
    get() = if (type != ALBUM_TYPE_TTS) {
        // Tries the custom recommended cover first, then the custom cover, then cover, skipping
        // null or empty values; if all are empty the result is "".
        sequenceOf(coverBoxInfo?.customRecCover, coverBoxInfo?.customCover, cover)
            .firstOrNull { !it.isNullOrEmpty() }
            .orEmpty()
    } else {
        // TTS albums ignore custom covers and return cover unchanged.
        cover
    }

val AlbumInfo.updateInfo: String
    get() = when (this.finish) {
        1 -> "已完结"
        2 -> "连载 · 日更"
        3 -> "连载 · 周更"
        4 -> "连载 · 双周更"
        5 -> "连载 · 月更"
        else -> ""
    }


val AlbumInfo.isNormalFree: Boolean
    get() = this.free == ALBUM_FREE_TYPE_NORMAL_FREE

val AlbumInfo.isTts: Boolean
    get() = this.type == ALBUM_TYPE_TTS

// 是否需要避免展示更新日期
fun AlbumInfo.isNoNeedShowUpdateDate(): Boolean {
    val systemTimeInSecond = PlatformUtils.systemTimeInSecond() // 当前时间，单位秒
    // srcMTime is compared in seconds; exactly 90 days old still returns false, and only older
    // returns true.
    return (systemTimeInSecond - this.srcMTime) > 90.dayAsSec
}

fun AlbumInfo.albumAuthorString(
    showAlbumAuthorAndBookAuthor: Boolean = false,
    albumInfoExtra: AlbumInfoExtra? = null,
): String {
    // The album's own bookAuthorSeg wins; albumInfoExtra is used only when that list is empty.
    val albumBookAuthors = this.bookAuthorSeg.takeIf { it.isNotEmpty() } ?: albumInfoExtra?.bookAuthorSeg.orEmpty()
    val bookAuthorNames = if (albumBookAuthors.isNotEmpty()) albumBookAuthors.joinToString(" ") { it.name } else ""
    val famousSourceAuthors = if (sourceAuthors.isNotEmpty()) sourceAuthors.filter { it.isFamousAuthor }.joinToString(" ") { it.name } else ""

    // authorName is used only when no source author is famous and the album itself is flagged
    // famous.
    val authorFullNameWithFlag = if (famousSourceAuthors.isBlank() && isFamousAuthor) authorName else famousSourceAuthors
    // The combined form needs the flag and both names; otherwise book authors take priority over
    // the narrator.
    return if (showAlbumAuthorAndBookAuthor && bookAuthorNames.isNotEmpty() && authorFullNameWithFlag.isNotEmpty()) {
        "原著: $bookAuthorNames | 主播: $authorFullNameWithFlag"
    } else if (bookAuthorNames.isNotEmpty()) {
        "原著: $bookAuthorNames".let { if (type == ALBUM_TYPE_TTS) "$it  · AI朗读" else it }
    } else if (authorFullNameWithFlag.isNotEmpty()) {
        "主播: $authorFullNameWithFlag"
    } else if (type == ALBUM_TYPE_TTS) {
        "AI朗读"
    } else {
        ""
    }
}

val Pair<AlbumInfo, LevelTracksInAlbum?>.albumInfo: AlbumInfo
    get() = first

val Pair<AlbumInfo, LevelTracksInAlbum?>.album: LevelTracksInAlbum?
    get() = second

val TTSVoice.isWrSource: Boolean
    get() = dataSource == VOICE_DATA_SOURCE_WR

val TTSVoice.isCosSource: Boolean
    get() = dataSource == VOICE_DATA_SOURCE_COS

operator fun ListenReportItem.plus(item: ListenReportItem): ListenReportItem {
    // Keeps every field of the receiver and only sums listenTime.
    return ListenReportItem(id, trackId, reportType, trackProgress, listenTime + item.listenTime, netType)
}

operator fun ListenReportItemList.plus(item: ListenReportItem): ListenReportItemList {
    var toAddItem: ListenReportItem = item
    // Each entry matching on id, trackId, reportType and netType is folded into the new item and
    // dropped, so the merged item is appended once at the end; for example, 30 plus 10 gives one
    // entry of 40.
    val itemsNew = items.mapNotNull {
        if (it.id == item.id && it.trackId == item.trackId && it.reportType == item.reportType && it.netType == item.netType) {
            toAddItem += it
            null
        } else {
            it
        }
    }
    return ListenReportItemList(itemsNew + toAddItem, deviceId)
}

/**
 * 进度百分比（0-100），基于 elapsed/duration。
 */
val TrackProgressRecord.progress: Int
    get() = if (duration > 0) {
        // Otherwise rounds to the nearest whole percent; elapsed 1 of duration 3 gives 33.
        if (elapsed == duration) 100 else (elapsed * 100.0 / duration).roundToInt()
    } else {
        // A zero or negative duration yields 0 instead of dividing.
        0
    }

val TTSVoice.fallbackModel: String
    get() = when (dataSource) {
        // Both listed sources use failModel; every other source keeps model.
        VOICE_DATA_SOURCE_COS,
        VOICE_DATA_SOURCE_WR -> failModel

        else -> model
    }

fun RemoteTrackSTTPosInfo.asTrackSTTPosInfo(trackId: String): TrackSTTPosInfo {
    return TrackSTTPosInfo(
        trackId,
        msBegin,
        msEnd,
        posBegin,
        posEnd
    )
}

fun AlbumTracksVO.isPaid(trackId: String): Boolean = trackId in paidTracks

const val ALBUM_FREE_TYPE_PAY = 0

const val ALBUM_FREE_TYPE_NORMAL_FREE = 1

const val ALBUM_TYPE_NORMAL = 0



const val ALBUM_TYPE_TTS = 1

const val LISTEN_REPORT_TYPE_ALBUM = 0 // 专辑听书上报

const val LISTEN_REPORT_TYPE_TTS = 1 // TTS 听书上报

const val VOICE_DATA_SOURCE_WR = "wereadonline"

const val VOICE_DATA_SOURCE_COS = "wereadcos"

const val BOOK_ALBUM_JUMP_TYPE_ALBUM = 0

const val BOOK_ALBUM_JUMP_TYPE_EXTRA = 1
