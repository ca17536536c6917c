package com.tencent.calvaza.ds.player

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.book.BookInfo
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.book.isMp
import com.tencent.calvaza.ds.collections.SingleMap
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.json.simplePatchMap
import com.tencent.calvaza.ds.mp.MpService
import com.tencent.calvaza.ds.mp.getList
import com.tencent.calvaza.ds.mp.parseMpListType
import com.tencent.calvaza.ds.tts.getDefVoices
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

@StabilityInferred(parameters = 0)
object ReactNativePlayerService : AudioPlayUi {

    suspend fun getBookAlbumsInfo(
        bookId: String,
        forceTts: Boolean,
    ): RnBookAlbums {
        logger.info("ReactNativePlayerService", "getBookAlbumsInfo: $bookId $forceTts")
        // A non-null list type means the id names an mp list rather than a book, and the two
        // branches build the result from different sources.
        val mpListType = bookId.parseMpListType()
        val bookInfo = if (mpListType != null) {
            MpService.syncMpList(mpListType)
            val progress = AudioService.getRecordProgress(bookId)
            // The review to show is chosen in order: the one the running mp iterator is on (only
            // if it plays this same list), then the recorded review if it is still in the list,
            // then the list's first review.
            val prevReviewId =
                (AudioPlayService.getGlobalContext()?.curAudioIter as? MpTtsIterator)?.let { iterator ->
                    if (iterator.mpListType == mpListType) {
                        iterator.curReviewId
                    } else {
                        null
                    }
                } ?: progress?.let { record ->
                    MpService.getMpList(mpListType).getList().find { m ->
                        m.reviewId == record.reviewId
                    }?.reviewId
                } ?: MpService.getMpListFirstReviewId(mpListType)
            val first = if (prevReviewId != null) {
                try {
                    // If syncing the review throws or yields null, the matching entry of the local
                    // list is converted instead, so one failed fetch does not blank the selection.
                    MpService.getOrSyncMpReview(prevReviewId)
                } catch (e: Throwable) {
                    logger.warn("ReactNativePlayerService", "getBookAlbumsInfo: failed", e)
                    null
                } ?: MpService.getMpList(mpListType).getList().find { m ->
                    m.reviewId == prevReviewId
                }?.asReviewMpContent()
            } else {
                null
            }
            // Voices come from the book the review belongs to, and the list's voices are updated
            // to match; no book or no voices falls back to the default set.
            val voices = first?.belongBookId?.let {
                AlbumService.getOrSyncBookVoices(it).also { _ ->
                    MpService.updateMpListTTSVoices(mpListType, it)
                }
            }.orEmpty().ifEmpty { getDefVoices() }
            val voice = getChooseVoice(bookId, true, voices)
            val selectedItem = RnBookSelectedPlayItem(
                PlayListType.mpList,
                voice.model,
                RnBookPlayItem(
                    null,
                    null,
                    first?.mpInfo,
                    if (first != null) {
                        // The review id is sent only together with its content, so the UI never
                        // gets an id it cannot show.
                        prevReviewId
                    } else {
                        null
                    },
                ),
            )
            RnBookAlbums(
                bookInfo = first?.belongBookId?.let {
                    ReadBookService.getOrSyncBookInfo(it)
                },
                albums = emptyList(),
                voice = voices.map {
                    KotlinxSerializer.defaultJson.encodeToJsonElement(it).jsonObject
                },
                selectedItem = selectedItem,
                showTitle = "",
                showTips = "",
                jumpType = null,
            )
        } else {
            // A failed sync is only logged, and the locally stored album data is used as is.
            try {
                AlbumService.syncBookAlbums(bookId)
            } catch (e: Throwable) {
                logger.warn("ReactNativePlayerService", "getBookAlbumsInfo: sync failed", e)
            }
            val localData = AlbumService.getLocalBookAlbumIdsWithVoice(bookId)
            val bookJson = ReadBookService.getOrSyncBookInfo(bookId)
            val bookInfo = bookJson.let {
                KotlinxSerializer.defaultJson.decodeFromJsonElement<BookInfo>(it)
            }
            var selectedAlbum = localData?.albumId
            var serviceVoice = localData?.ttsVoices ?: emptyList()
            // The raw JSON voices sent to the UI and the decoded voices used for choosing fall
            // back to defaults separately; both are empty only when there is no local data or it
            // has no voices.
            if (serviceVoice.isEmpty()) {
                serviceVoice = defaultTtsVoices()
            }
            var localVoices = localData?.ttsVoices?.map {
                KotlinxSerializer.defaultJson.decodeFromJsonElement<TTSVoice>(it)
            } ?: emptyList()
            if (localVoices.isEmpty()) {
                localVoices = getDefVoices()
            }
            val bookCount = ReadBookService.getChaptersCountForPlayerList(bookId)
            val hasBook = bookCount >= 1
            // && binds tighter than ||, so TTS wins when there is no album, or when TTS is forced,
            // the book has at least one playable chapter and TTS is not hidden.
            if (selectedAlbum.isNullOrEmpty() || forceTts && hasBook && !bookInfo.shouldHideTTS) {
                // 无专辑，默认tts
                selectedAlbum = null
            }

            val selectedItem: RnBookSelectedPlayItem = if (selectedAlbum != null) {
                // Prefer the locally stored track, else the album's first track
                val trackId = localData?.trackId.takeUnless { it.isNullOrEmpty() }
                    ?: AlbumService.getOrSyncAlbumInfo(selectedAlbum).firstTrackId
                val selectedItem = RnBookSelectedPlayItem(
                    type = PlayListType.album,
                    albumId = selectedAlbum,
                    item = RnBookPlayItem(
                        AlbumService.getOrSyncTrackInfoByJson(trackId),
                        null,
                        null,
                        null,
                    ),
                )
                selectedItem
            } else {
                val voice =
                    getChooseVoice(bookInfo.bookId, bookInfo.isMp, localVoices)
                logger.debug(
                    "ReactNativePlayerService",
                    "getBookAlbumsInfo: $bookId ${bookInfo.isMp} $voice"
                )
                val prevAudio = AudioPlayService.getGlobalContext()
                if (!bookInfo.isMp) {
                    val update = try {
                        // Progress sync is capped at 5 seconds. A timeout or error yields false
                        // and is only logged, and the locally stored read record is used.
                        withTimeout(5000L) {
                            ReadBookService.syncReadProgress()
                        }
                    } catch (e: Throwable) {
                        logger.warn(
                            "ReactNativePlayerService",
                            "getBookAlbumsInfo: sync progress failed $bookId",
                            e
                        )
                        false
                    }
                    // A chapter of this book that is currently playing wins over the read record
                    val playingChapter = prevAudio?.let { context ->
                        val chapter = context.curAudioItem?.chapter
                        if (chapter != null && chapter.bookId == bookId) {
                            context.curAudioPlayer?.let { player ->
                                logger.info(
                                    "ReactNativePlayerService",
                                    "getBookAlbumsInfo: $bookId playing chapter=${chapter.chapterUid} state=${player.state}"
                                )
                                // A stopped player does not count as playing, so the read record
                                // is used instead.
                                if (player.state != AudioPlayState.Stop) {
                                    ReadBookService.getAsInfo(chapter)
                                } else {
                                    null
                                }
                            }
                        } else {
                            null
                        }
                    }
                    val record = playingChapter ?: ReadBookService.getBookReadRecord(bookId)?.let { readRecord ->
                        logger.info(
                            "ReactNativePlayerService",
                            "getReadChapter: use read $bookId, c=${readRecord.chapterUid}, pos=${readRecord.chapterOffset}"
                        )
                        // If the chapter cannot be loaded, the record is dropped and playback
                        // starts from the first chapter.
                        try {
                            ReadBookService.getOrSyncChapter(bookId, readRecord.chapterUid)
                        } catch (e: Throwable) {
                            logger.warn("ReactNativePlayerService", "getReadChapter: get chapter failed", e)
                            null
                        }?.let { ReadBookService.getAsInfo(it) }
                    }
                    val firstChapter = getFirstChapterInfo(bookId)
                    logger.debug(
                        "ReactNativePlayerService",
                        "getBookAlbumsInfo: $bookId model=${voice.model} record=$record, first=$firstChapter, u=$update"
                    )
                    val chapterInfo = if (record != null) {
                        // A record before the first playable chapter is moved forward. For
                        // example, a record at index 0 with the first playable chapter at index 2
                        // selects index 2.
                        if (record.chapterIdx < firstChapter.chapterIdx) firstChapter else record
                    } else {
                        firstChapter
                    }
                    RnBookSelectedPlayItem(
                        type = PlayListType.tts,
                        albumId = voice.model,
                        item = RnBookPlayItem(
                            null,
                            KotlinxSerializer.defaultJson.encodeToJsonElement(chapterInfo).jsonObject,
                            null,
                            null,
                        ),
                    )
                } else {
                    // The mp branch keeps the review id even when its info cannot be loaded, so
                    // the UI can still select it.
                    val prevReviewId = getCurrentPlayingOrFirstMpReviewId(bookId)
                    val first = if (prevReviewId != null) {
                        try {
                            // Any exception here just leaves the item without mp info.
                            MpService.getOrSyncMpInfo(prevReviewId)
                        } catch (e: Exception) {
                            null
                        }
                    } else {
                        null
                    }
                    val selectedItem = if (first == null) {
                        RnBookSelectedPlayItem(
                            type = PlayListType.mp,
                            albumId = voice.model,
                            item = RnBookPlayItem(
                                null,
                                null,
                                null,
                                prevReviewId
                            )
                        )
                    } else {
                        RnBookSelectedPlayItem(
                            type = PlayListType.mp,
                            albumId = voice.model,
                            item = RnBookPlayItem(
                                null,
                                null,
                                first,
                                prevReviewId
                            )
                        )
                    }
                    selectedItem
                }
            }
            logger.info(
                "ReactNativePlayerService",
                "getBookAlbumsInfo: $bookId $forceTts item=$selectedItem, cnt=$bookCount"
            )
            RnBookAlbums(
                bookInfo = if (bookCount > 0) {
                    simplePatchMap(bookJson, SingleMap("chapterSize", JsonPrimitive(bookCount)))
                } else bookJson,
                albums = localData?.let { data ->
                    data.albums.asFlow()
                        .map { AlbumService.getOrSyncAlbumInfoByJson(it) }
                        .filterNotNull()
                        .toList()
                } ?: emptyList(),
                voice = serviceVoice,
                selectedItem = selectedItem,
                showTitle = localData?.showTitle ?: "",
                showTips = localData?.showTips ?: "",
                jumpType = localData?.jumpType
            )
        }
        return bookInfo
    }

}
