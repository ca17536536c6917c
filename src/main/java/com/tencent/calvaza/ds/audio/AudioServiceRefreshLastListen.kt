/*
 * Pulls the last-listen record from the server and caches the album, track, book and review JSON
 * it carries into LevelDb. Then, when the record is a newer, non-mp book chapter, it turns that
 * record into a local TTS progress record. It returns true only when that progress is recorded;
 * each skip or malformed response logs and returns false. The caching runs before every check, so
 * it happens even when the result is false.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.album.AlbumIdWithVid
import com.tencent.calvaza.ds.album.TrackId
import com.tencent.calvaza.ds.book.BookInfo
import com.tencent.calvaza.ds.book.ReaderApi
import com.tencent.calvaza.ds.book.isMp
import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.mp.ReviewId
import com.tencent.calvaza.ds.normalize.LevelJsonType
import kotlin.coroutines.coroutineContext
import kotlinx.serialization.json.decodeFromJsonElement

internal suspend fun refreshLastListen(reader: ReaderApi): Boolean {
    val resp = AudioRemoteService.getLastListen(null)
    logger.debug("AudioService", "refreshLastListen: resp $resp")
    // Only used on the success path, where it sets the global button if that is not already set.
    val hasHistory = resp.playerStatus == LastListenPlayerStatus.open
    val innerLevelDb = getLevelDb(coroutineContext)

    // Each of these blocks decodes just the id from the JSON element and upserts the whole element
    // under that id.
    val albumId = if (null != resp.albumInfo) {
        val albumIdWithVid = KotlinxSerializer.defaultJson.decodeFromJsonElement<AlbumIdWithVid>(resp.albumInfo)
        LevelJsonType.jsonTypeAlbumInfo.upsert(albumIdWithVid.albumId, resp.albumInfo, innerLevelDb)
        albumIdWithVid.albumId
    } else {
        null
    }
    val firstTrackId = if (null != resp.trackInfo) {
        val firstTrackId = KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackId>(resp.trackInfo)
        LevelJsonType.jsonTypeTrackInfo.upsert(firstTrackId.trackId, resp.trackInfo, innerLevelDb)
        firstTrackId.trackId
    } else {
        null
    }
    val lastBookInfo = if (null != resp.bookInfo) {
        val bookInfo = KotlinxSerializer.defaultJson.decodeFromJsonElement<BookInfo>(resp.bookInfo)
        LevelJsonType.jsonTypeBookInfo.upsert(bookInfo.bookId, resp.bookInfo, innerLevelDb)
        bookInfo
    } else {
        null
    }
    val reviewId = if (null != resp.review) {
        val reviewId = KotlinxSerializer.defaultJson.decodeFromJsonElement<ReviewId>(resp.review)
        LevelJsonType.jsonTypeReview.upsert(reviewId.reviewId, resp.review, innerLevelDb)
        reviewId.reviewId
    } else {
        null
    }

    val local = AudioService.innerGetLastRecordProgress()?.second
    // cTime is treated as seconds and local timestamps as milliseconds, with one second of slack.
    // For example, cTime 100 is ignored once the local timestamp is 99000 or more.
    if (null != local && local.timestamp >= (resp.cTime - 1) * 1000) {
        logger.debug("AudioService", "refreshLastListen: local timestamp bigger than remote, just ignore ${local.timestamp}")
        return false
    }

    // Album history is cached above but never turned into progress here.
    if (albumId != null) {
        logger.debug("AudioService", "refreshLastListen: album skip")
        return false
    }
    if (null == lastBookInfo) {
        logger.warn("AudioService", "refreshLastListen: wrong resp no album and no book $resp, just ignore")
        return false
    }
    val recentChapter = resp.chapter
    if (null == recentChapter) {
        logger.warn("AudioService", "refreshLastListen: wrong resp with book but no chapter $resp, just ignore")
        return false
    }
    // Rejects a zero or negative word count and a negative progress before they are turned into a
    // word position.
    if (recentChapter.wordCount <= 0 || recentChapter.chapterProgress < 0) {
        logger.warn("AudioService", "refreshLastListen: no progress data $resp, just ignore")
        return false
    }
    // chapterProgress is read as a percent: 2000 words at 25 gives position 500, truncated toward
    // zero.
    val currentWords = (recentChapter.wordCount.toDouble() * recentChapter.chapterProgress / 100.0).toInt()
    if (lastBookInfo.isMp()) {
        logger.debug("AudioService", "refreshLastListen: mp skip")
        return false
    }
    val chapterUid = recentChapter.chapterUid
    if (null == chapterUid) {
        logger.warn("AudioService", "refreshLastListen: wrong resp book with no chapter uid $resp, just ignore")
        return false
    }

    // The reader's book progress is refreshed before the TTS record is written.
    reader.refreshProgress(lastBookInfo.bookId)

    AudioService.recordProgress(
        lastBookInfo.bookId,
        BookTTSLastListenRecord(
            chapterUid = chapterUid,
            chapterPos = currentWords,
            wordCount = recentChapter.wordCount,
            time = resp.cTime * 1000,
        )
    )
    AudioService.setGlobalButtonShowIfNotSet(hasHistory)

    // Set last, so it only moves when a record was actually made.
    AudioService.innerRefreshListenTimeFlow.value = resp.cTime

    return true
}
