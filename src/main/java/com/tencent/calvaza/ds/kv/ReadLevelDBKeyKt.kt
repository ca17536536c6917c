/*
 * Builds DataSourceLevelDBKey values for individual pieces of locally stored data, each by
 * wrapping a JsonTypeLevelDBLocalDataKey. Every function fixes a LevelJsonType category, such as
 * book, review, album, shelf or track info, chooses a field name, and puts the caller's entity id
 * in mapKey. Within one category, the field says which piece of data is meant and the id says
 * which entity it belongs to. Some functions also build a second argument into the field, so one
 * entity can carry many such entries.
 */
package com.tencent.calvaza.ds.kv

import com.tencent.calvaza.ds.normalize.LevelJsonType

fun BookRelatedOtherTypesContentKey(bookId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "otherTypes",
    mapKey = bookId,
)

fun BookRelatedMpCoverContentKey(bookId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "mpCover",
    mapKey = bookId,
)

fun BookRelatedMpChaptersContentKey(bookId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "mpChapters",
    mapKey = bookId,
)

fun BookRelatedPageCountDataContentKey(bookId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "pageCountData",
    mapKey = bookId,
)

/**
 * One field per chapter under the same book: chapterUid 12 gives field "translateLength-12", and
 * chapterUid 13 gives a separate entry for the same bookId.
 */
fun BookRelatedTTSTranslateLengthContentKey(bookId: String, chapterUid: Int): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "translateLength-$chapterUid",
    mapKey = bookId,
)

fun BookTranslationReadyContentKey(bookId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "translationReady",
    mapKey = bookId,
)

fun BookRelatedTTSPlayTranslationContentKey(bookId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "ttsPlayTranslation",
    mapKey = bookId,
)

/**
 * The otherType value is put in front of the fixed suffix, so otherType "a" yields field
 * "aTransForbidden", and each otherType gets its own entry for the same book.
 */
fun BookRelatedTransForbiddenContentKey(bookId: String, otherType: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "${otherType}TransForbidden",
    mapKey = bookId,
)

fun BookRelatedTTSVoiceContentKey(bookId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "ttsVoice",
    mapKey = bookId,
)

fun BookRelatedTTSSpeedContentKey(bookId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "ttsSpeed",
    mapKey = bookId,
)

fun BookRelatedAlbumsContentKey(bookId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "albums",
    mapKey = bookId,
)

/**
 * Pairs with the key below. For authorVid "7", this one uses field "albumAuthorVidLastReqTime_7"
 * and the next uses "albumAuthorVid_7", so both are kept per book and per author.
 */
fun BookRelatedAlbumAuthorVidLastReqTimeContentKey(bookId: String, authorVid: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "albumAuthorVidLastReqTime_$authorVid",
    mapKey = bookId,
)

fun BookRelatedAlbumAuthorVidContentKey(bookId: String, authorVid: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeBook,
    field = "albumAuthorVid_$authorVid",
    mapKey = bookId,
)

/**
 * The three review keys share jsonTypeReview and the review id, and differ only in field.
 */
fun ReviewRelatedMpInfoContentKey(reviewId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeReview,
    field = "mpInfoItem",
    mapKey = reviewId,
)

fun ReviewRelatedMpTtsContentKey(reviewId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeReview,
    field = "mpTts2",
    mapKey = reviewId,
)

fun ReviewRelatedTrackContentKey(reviewId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeReview,
    field = "track",
    mapKey = reviewId,
)

fun AlbumRelatedPlayOrderContentKey(albumId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeAlbum,
    field = "playOrder",
    mapKey = albumId,
)

fun AlbumRelatedRecentUnreadLocalSyncKeyContentKey(albumId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeAlbum,
    field = "recentUnreadLocalSyncKey",
    mapKey = albumId,
)

fun AlbumRelatedSpeedContentKey(albumId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeAlbum,
    field = "speed",
    mapKey = albumId,
)

fun AlbumRelatedListenRecordContentKey(albumId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeAlbum,
    field = "listenRecord",
    mapKey = albumId,
)

fun AlbumRelatedLastListenTrackIdContentKey(albumId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeAlbum,
    field = "lastListenTrackId2",
    mapKey = albumId,
)

/**
 * Uses jsonTypeAlbumInfoExtra rather than jsonTypeAlbum or jsonTypeAlbumInfo, so this field sits
 * in a different category from the other album-id keys.
 */
fun AlbumInfoExtraRelatedIsUpdateContentKey(albumId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeAlbumInfoExtra,
    field = "isUpdate",
    mapKey = albumId,
)

fun ShelfRelatedSyncAlbumContentKey(vid: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeShelf,
    field = "syncAlbum",
    mapKey = vid,
)

/**
 * This key and the next both sit in jsonTypeTrackInfo under the same track id, and differ only in
 * field: "trackSTT" versus "RemoteTrackSTT".
 */
fun TrackRelatedTrackSTTContentKey(trackId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeTrackInfo,
    field = "trackSTT",
    mapKey = trackId,
)

fun TrackRelatedRemoteTrackSTTContentKey(trackId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeTrackInfo,
    field = "RemoteTrackSTT",
    mapKey = trackId,
)

/**
 * Whatever the function name suggests, the field it addresses is "audioUrlCollection" of the track
 * info entry.
 */
fun TrackInfoRelatedDownloadStateContentKey(trackId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeTrackInfo,
    field = "audioUrlCollection",
    mapKey = trackId,
)

/**
 * The only key here in jsonTypeTrackInfoExtra, though it takes the same track id as the
 * jsonTypeTrackInfo keys above.
 */
fun TrackInfoExtraRelatedRecordContentKey(trackId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeTrackInfoExtra,
    field = "record",
    mapKey = trackId,
)

fun AlbumInfoLastTrackCTimeContentKey(albumId: String): DataSourceLevelDBKey = JsonTypeLevelDBLocalDataKey(
    jsonType = LevelJsonType.jsonTypeAlbumInfo,
    field = "lastTrackCTime",
    mapKey = albumId,
)
