package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.coroutines.levelDb
import com.tencent.calvaza.ds.coroutines.vid
import com.tencent.calvaza.ds.deviceId
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.getLoginStatusScope
import com.tencent.calvaza.ds.io.DataSourceFile
import com.tencent.calvaza.ds.io.DirPath
import com.tencent.calvaza.ds.json.EMPTY_JSON_OBJ
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.AlbumInfoExtraRelatedIsUpdateContentKey
import com.tencent.calvaza.ds.kv.AlbumInfoLastTrackCTimeContentKey
import com.tencent.calvaza.ds.kv.AlbumRelatedPlayOrderContentKey
import com.tencent.calvaza.ds.kv.AlbumRelatedSpeedContentKey
import com.tencent.calvaza.ds.kv.BookRelatedAlbumAuthorVidContentKey
import com.tencent.calvaza.ds.kv.BookRelatedAlbumsContentKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.ListenReportItemsDataLevelDBKey
import com.tencent.calvaza.ds.kv.TrackRelatedRemoteTrackSTTContentKey
import com.tencent.calvaza.ds.kv.getBoolValue
import com.tencent.calvaza.ds.kv.getFloatValue
import com.tencent.calvaza.ds.kv.getIntValue
import com.tencent.calvaza.ds.kv.getLongValue
import com.tencent.calvaza.ds.kv.writeFloat
import com.tencent.calvaza.ds.kv.writeInt
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.normalize.LevelJsonType
import com.tencent.calvaza.ds.remote.DownloadService
import com.tencent.calvaza.ds.sync.SyncKeyException
import com.tencent.calvaza.ds.user.UserDomainService
import com.tencent.calvaza.ds.utils.PlatformUtils
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.shelfservice.model.ShelfService

import java.security.MessageDigest
import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * The albums (audio books and the TTS lists of a book) of the logged-in account: album and track
 * info kept in the account's LevelDB, synced from the server when missing, the play order and the
 * per-album speed, the listen reports and the downloads of the paid-voice tips.
 */
object AlbumService {
    private const val TAG = "AlbumService"

    /** Tip urls of paid TTS voices waiting to be downloaded; consumed by [prepareDownloadChannel]. */
    val downloadTipChannel = Channel<String>(Channel.UNLIMITED)

    /** Listen records waiting to be reported; consumed by [prepareReportChannel]. */
    val reportChannel = Channel<ListenReportItem>(Channel.UNLIMITED)

    /** Where the paid-voice tips are downloaded to. */
    val ttsTipDir: DirPath
        get() = PlatformUtils.getAppPrivateDirPath("album", "ttsTip")

    /** The file name a tip url is stored under: the md5 of the url, keeping the url's extension. */
    fun getAlertFileName(cdn: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(cdn.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val path = cdn.substringBefore('?').substringBefore('#')
        val ext = path.substringAfterLast('/').substringAfterLast('.', "")
        return if (ext.isEmpty() || ext.length > 5) digest else "$digest.$ext"
    }

    /**
     * Path of the downloaded tip of a paid voice; null when the voice has no tip or it is not
     * downloaded yet (then the tip is queued for download).
     */
    fun getVoiceAlertPath(voice: TTSVoice): String? {
        val tipUrl = voice.payTip?.tipUrl?.takeIf { it.isNotBlank() } ?: return null
        val path = DirPath(ttsTipDir, getAlertFileName(tipUrl))
        if (DataSourceFile(path.absolutePath).exists()) {
            return path.absolutePath
        }
        downloadTipChannel.trySend(tipUrl)
        return null
    }

    /** Starts, in the login scope, the loop that downloads the queued tips once each. */
    fun prepareDownloadChannel(scope: CoroutineScope) {
        scope.launch {
            ttsTipDir.create()
            for (cdn in downloadTipChannel) {
                val path = DirPath(ttsTipDir, getAlertFileName(cdn))
                if (DataSourceFile(path.absolutePath).exists()) {
                    logger.debug(TAG, "prepareDownloadChannel: already downloaded $cdn ${path.absolutePath}")
                    continue
                }
                try {
                    val digest = DownloadService.downloadToFile(cdn, path)
                    logger.info(TAG, "prepareDownloadChannel: download over $cdn $digest")
                } catch (e: Throwable) {
                    logger.warn(TAG, "prepareDownloadChannel: download failed $cdn", e)
                }
            }
        }
    }

    /**
     * Starts the loop that reports the listen records: the unsent ones stored by an earlier run
     * first, then each queued one merged with whatever is still unsent. Unsent records are kept in
     * the LevelDB until a report succeeds.
     */
    fun prepareReportChannel(scope: CoroutineScope) {
        scope.launch {
            val db = scope.levelDb
            var last = db.getValue(ListenReportItemsDataLevelDBKey)
                ?.let { runCatching { KotlinxSerializer.defaultJson.decodeFromString<ListenReportItemList?>(it) }.getOrNull() }
            logger.info(TAG, "prepareReportChannel: start, last=$last")
            if (last != null && reportListen(last)) {
                last = null
                db.delete(ListenReportItemsDataLevelDBKey)
            }
            for (newItem in reportChannel) {
                val pending = last?.plus(newItem) ?: ListenReportItemList(listOf(newItem), deviceId)
                if (reportListen(pending)) {
                    last = null
                    db.delete(ListenReportItemsDataLevelDBKey)
                } else {
                    last = pending
                    db.put(ListenReportItemsDataLevelDBKey, KotlinxSerializer.defaultJson.encodeToString(pending))
                }
            }
        }
    }

    /** True when the server took the records; a failed request counts as not reported. */
    suspend fun reportListen(list: ListenReportItemList): Boolean {
        if (list.items.isEmpty()) return true
        return try {
            AlbumRemoteService.reportListen(list.items).success
        } catch (e: Throwable) {
            logger.warn(TAG, "reportListen: failed ${list.items.size}", e)
            false
        }
    }

    // ---- book albums ----

    suspend fun syncBookAlbums(bookId: String, preload: Boolean = false): Pair<List<AlbumIdWithVid>, String> =
        syncBookAlbums(GetBookAlbumsParams(bookId = bookId, preload = preload))

    /**
     * Stores the albums of a book as the server gave them: the users, every album's info and
     * extra, the selected track, and the book's list of album ids with its TTS voices. Returns the
     * stored albums and the selected album id ("" when none).
     */
    internal suspend fun saveBookAlbums(params: GetBookAlbumsParams, resp: GetBookAlbumsResp): Pair<List<AlbumIdWithVid>, String> {
        val db = getLevelDb(coroutineContext)
        val batch = db.createBatch()
        with(UserDomainService) { batch.saveUsers(resp.users) }
        val albums = resp.albums.map { album ->
            with(AlbumDomainService) { batch.upsertAlbumInfoWithExtra(db, album.albumInfo, album.albumInfoExtra) }.first
        }
        val trackInfo = resp.trackInfo
        if (trackInfo != null) {
            with(TrackDomainService) { batch.upsertTrackInfoWithExtra(db, trackInfo, resp.trackInfoExtra) }
        }
        val local = LocalBookAlbums(
            albums = albums.map { it.albumId },
            paidAlbums = resp.paidAlbums,
            albumId = resp.albumId,
            trackId = resp.trackId,
            ttsVoices = resp.ttsVoices,
            showTitle = resp.showTitle,
            showTips = resp.showTips,
            jumpType = resp.jumpType,
        )
        batch.put(BookRelatedAlbumsContentKey(params.bookId), KotlinxSerializer.defaultJson.encodeToString(local))
        params.authorVid?.let { vid ->
            resp.albumId?.let { batch.put(BookRelatedAlbumAuthorVidContentKey(params.bookId, vid), it) }
        }
        batch.submit()
        return albums to (resp.albumId ?: "")
    }

    /** The album ids, selection and voices of a book as last synced; null before any sync. */
    suspend fun getLocalBookAlbumIdsWithVoice(bookId: String): LocalBookAlbums? =
        localBookAlbums(getLevelDb(coroutineContext), bookId)

    private fun localBookAlbums(db: DataSourceLevelDB, bookId: String): LocalBookAlbums? =
        db.getValue(BookRelatedAlbumsContentKey(bookId))
            ?.let { KotlinxSerializer.defaultJson.decodeFromString<LocalBookAlbums?>(it) }

    /** The stored albums of a book; albums whose info is missing are left out. */
    suspend fun getLocalBookAlbums(bookId: String): BookAlbumsVO? {
        val db = getLevelDb(coroutineContext)
        val local = localBookAlbums(db, bookId) ?: return null
        val albums = local.albums.mapNotNull { albumId ->
            selectAlbumInfo(db, albumId) ?: run {
                logger.warn(TAG, "getLocalBookAlbums: no album in db, maybe wrong $albumId")
                null
            }
        }
        return BookAlbumsVO(bookId, albums, local.paidAlbums)
    }

    suspend fun getLocalBookVoices(bookId: String): List<TTSVoice>? =
        getLocalBookAlbumIdsWithVoice(bookId)?.ttsVoices?.map {
            KotlinxSerializer.defaultJson.decodeFromJsonElement<TTSVoice>(it)
        }

    /** The stored voices of a book, synced from the server first when none are stored. */
    suspend fun getOrSyncBookVoices(bookId: String): List<TTSVoice> {
        getLocalBookVoices(bookId)?.let { return it }
        syncBookAlbums(bookId)
        return getLocalBookVoices(bookId).orEmpty()
    }

    // ---- album info ----

    private fun selectAlbumInfo(db: DataSourceLevelDB, albumId: String): AlbumInfo? =
        LevelJsonType.jsonTypeAlbumInfo.select(albumId, db, false, null)
            ?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<AlbumInfo?>(it) }

    private fun selectAlbumInfoExtra(db: DataSourceLevelDB, albumId: String): AlbumInfoExtra? =
        LevelJsonType.jsonTypeAlbumInfoExtra.select(albumId, db, false, null)
            ?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<AlbumInfoExtra?>(it) }

    suspend fun getAlbumInfo(albumId: String): AlbumInfo? = selectAlbumInfo(getLevelDb(coroutineContext), albumId)

    fun getAlbumInfoBlocking(albumId: String): AlbumInfo? = selectAlbumInfo(getLevelDb(getLoginStatusScope()), albumId)

    suspend fun getAlbumInfoExtra(albumId: String): AlbumInfoExtra? =
        selectAlbumInfoExtra(getLevelDb(coroutineContext), albumId)

    /** Fetches an album's info and extra from the server and stores them with its users. */
    private suspend fun syncAlbumInfo(albumId: String): GetAlbumInfoResp {
        val resp = AlbumRemoteService.getAlbumInfo(albumId)
        val db = getLevelDb(coroutineContext)
        val batch = db.createBatch()
        with(UserDomainService) { batch.saveUsers(resp.users) }
        with(AlbumDomainService) { batch.upsertAlbumInfoWithExtra(db, resp.albumInfo, resp.albumInfoExtra) }
        batch.submit()
        return resp
    }

    suspend fun getOrSyncAlbumInfo(albumId: String): AlbumInfo {
        getAlbumInfo(albumId)?.let { return it }
        val resp = syncAlbumInfo(albumId)
        return KotlinxSerializer.defaultJson.decodeFromJsonElement<AlbumInfo>(resp.albumInfo)
    }

    /** The album's info and extra as stored (synced when missing); the extra is {} when absent. */
    suspend fun getAlbumInfoWithExtra(albumId: String): AlbumInfoWithExtra {
        val db = getLevelDb(coroutineContext)
        val info = LevelJsonType.jsonTypeAlbumInfo.select(albumId, db, false, null)
        if (info == null) {
            val resp = syncAlbumInfo(albumId)
            return AlbumInfoWithExtra(resp.albumInfo, resp.albumInfoExtra)
        }
        val extra = LevelJsonType.jsonTypeAlbumInfoExtra.select(albumId, db, false, null)
        return AlbumInfoWithExtra(info, extra ?: EMPTY_JSON_OBJ)
    }

    /** Like [getAlbumInfoWithExtra], but null when the album can't be had. */
    suspend fun getOrSyncAlbumInfoByJson(albumId: String): AlbumInfoWithExtra? = try {
        getAlbumInfoWithExtra(albumId)
    } catch (e: Throwable) {
        logger.warn(TAG, "getOrSyncAlbumInfoByJson: $albumId failed", e)
        null
    }

    /**
     * Moves the stored update time of the albums forward to the server's; albums whose time
     * advanced are marked as updated.
     */
    suspend fun refreshUpdateTime(albumIds: Collection<String>) {
        if (albumIds.isEmpty()) return
        val resp = AlbumRemoteService.getUpdateTime(albumIds.toSet())
        val db = getLevelDb(coroutineContext)
        val batch = db.createBatch()
        val updated = with(AlbumDomainService) { batch.updateAlbumUpdateTime(db, resp.items) }
        batch.submit()
        logger.info(TAG, "refreshUpdateTime: ${albumIds.size} asked, updated ${updated.joinToString(limit = 10)}")
    }

    /** Refreshes the update time of the albums on the account's shelf. */
    suspend fun syncShelfAlbumUpdateTime() {
        val albumBookIds = WRKotlinService.of(ShelfService::class.java)
            .getMyShelfAlbumListForSyncUpdate(coroutineContext.vid.toString())
        logger.info(TAG, "syncShelfAlbumUpdateTime: ${albumBookIds?.joinToString(limit = 10)}")
        if (albumBookIds.isNullOrEmpty()) return
        refreshUpdateTime(albumBookIds)
    }

    // ---- tracks of an album ----

    private fun selectTrackInfo(db: DataSourceLevelDB, trackId: String): TrackInfo? =
        LevelJsonType.jsonTypeTrackInfo.select(trackId, db, false, null)
            ?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo?>(it) }

    private fun selectTrackInfoExtra(db: DataSourceLevelDB, trackId: String): TrackInfoExtra? =
        LevelJsonType.jsonTypeTrackInfoExtra.select(trackId, db, false, null)
            ?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfoExtra?>(it) }

    /** The stored album with its tracks (tracks whose info is missing are left out). */
    suspend fun getLocalAlbumTracks(albumId: String): AlbumTracksVO? {
        val db = getLevelDb(coroutineContext)
        val (info, tracks) = with(AlbumDomainService) { db.selectInfoWithTracks(albumId) } ?: return null
        tracks ?: return null
        return AlbumTracksVO(
            album = info,
            trackList = tracks.trackList.mapNotNull { selectTrackInfo(db, it.trackInfo) },
            paidTracks = tracks.paidTracks,
        )
    }

    /** As [getLocalAlbumTracks], with the extras and the "updated" and "new" marks. */
    suspend fun getLocalAlbumTracksFully(albumId: String): AlbumWithTracksVO? {
        val db = getLevelDb(coroutineContext)
        val (info, tracks) = with(AlbumDomainService) { db.selectInfoWithTracks(albumId) } ?: return null
        tracks ?: return null
        val lastTrackCTime = db.getLongValue(AlbumInfoLastTrackCTimeContentKey(albumId))
        return AlbumWithTracksVO(
            album = AlbumVO(
                info = info,
                infoExtra = selectAlbumInfoExtra(db, albumId),
                isUpdate = db.getBoolValue(AlbumInfoExtraRelatedIsUpdateContentKey(albumId), false),
            ),
            tracks = tracks.trackList.mapNotNull { item ->
                selectTrackInfo(db, item.trackInfo)?.let { track ->
                    TrackVO(track, selectTrackInfoExtra(db, item.trackInfoExtra), lastTrackCTime)
                }
            },
        )
    }

    /** The stored album with its tracks, synced first when missing; throws 10012 when none. */
    suspend fun getOrSyncAlbum(albumId: String): AlbumTracksVO {
        getLocalAlbumTracks(albumId)?.let { return it }
        syncAlbumTrackList(albumId)
        return getLocalAlbumTracks(albumId) ?: throw DataSourceException(10012, "album $albumId not found")
    }

    /**
     * Syncs the album's track list; false only when the sync key failed. The track extras are then
     * fetched apart, in the login scope: the result never waits for them.
     */
    suspend fun syncAlbumTrackList(albumId: String): Boolean {
        val sync = try {
            AlbumRemoteService.getAlbumList(albumId = albumId)
            true
        } catch (e: SyncKeyException) {
            logger.info(TAG, "syncAlbumTrackList: $albumId sync failed", e)
            false
        }
        getLoginStatusScope().launch {
            try {
                fetchAlbumTrackExtras(albumId)
            } catch (e: Throwable) {
                logger.warn(TAG, "syncAlbumTrackList: fetch extra failed", e)
            }
        }
        return sync
    }

    /** Fetches the extras and the listen progress of the album's tracks and stores them. */
    suspend fun fetchAlbumTrackExtras(albumId: String) {
        val resp = AlbumRemoteService.getTrackExtra(TrackExtraReq(trackIds = null, deviceId = deviceId, albumId = albumId))
        val db = getLevelDb(coroutineContext)
        val batch = db.createBatch()
        resp.trackInfoExtra.forEach { extra ->
            with(TrackDomainService) { batch.upsertTrackInfoExtra(db, extra) }
        }
        with(AlbumDomainService) { batch.updateLocalRecord(db, albumId, false, resp.trackProgress) }
        batch.submit()
    }

    // ---- single tracks ----

    private suspend fun syncTrackInfo(trackId: String): GetTrackInfoResp {
        val resp = AlbumRemoteService.getTrackInfo(trackId)
        val db = getLevelDb(coroutineContext)
        val batch = db.createBatch()
        with(UserDomainService) { batch.saveUsers(resp.users) }
        with(TrackDomainService) { batch.upsertTrackInfoWithExtra(db, resp.trackInfo, resp.trackInfoExtra) }
        batch.submit()
        return resp
    }

    suspend fun getOrSyncTrackInfo(trackId: String): TrackInfo {
        TrackService.getTrackInfo(trackId)?.let { return it }
        return KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo>(syncTrackInfo(trackId).trackInfo)
    }

    /** The track's info as JSON, synced when missing; null when it can't be had. */
    suspend fun getOrSyncTrackInfoByJson(trackId: String): JsonObject? = try {
        LevelJsonType.jsonTypeTrackInfo.select(trackId, getLevelDb(coroutineContext), false, null)
            ?: syncTrackInfo(trackId).trackInfo
    } catch (e: Throwable) {
        logger.warn(TAG, "getOrSyncTrackInfoByJson: $trackId failed", e)
        null
    }

    /** The stored listen progress of a track, finished or not; null when never listened. */
    suspend fun getTrackRecord(trackId: String): TrackProgressRecord? =
        with(AlbumDomainService) { getLevelDb(coroutineContext).selectTrackRecord(trackId, false) }

    /** The track text as last synced by [syncTrackText]; null before any sync. */
    suspend fun getRemoteTrackSTT(trackId: String): RemoteTrackSTT? =
        getLevelDb(coroutineContext).getValue(TrackRelatedRemoteTrackSTTContentKey(trackId))
            ?.let { KotlinxSerializer.defaultJson.decodeFromString<RemoteTrackSTT?>(it) }

    // ---- play settings of an album ----

    /** The play order of an album (or of a book's list); 0, the list order, when never set. */
    suspend fun getAlbumPlayOrder(albumId: String): Int =
        getLevelDb(coroutineContext).getIntValue(AlbumRelatedPlayOrderContentKey(albumId), 0)

    suspend fun setAlbumPlayOrder(albumId: String, order: Int) {
        getLevelDb(coroutineContext).writeInt(AlbumRelatedPlayOrderContentKey(albumId), order)
    }

    /** The album's own speed; null when it follows the account-wide speed. */
    suspend fun getSpecificSpeed(albumId: String): Float? =
        getLevelDb(coroutineContext).getFloatValue(AlbumRelatedSpeedContentKey(albumId))

    fun blockingGetSpecificSpeed(albumId: String): Float? =
        getLevelDb(getLoginStatusScope()).getFloatValue(AlbumRelatedSpeedContentKey(albumId))

    /**
     * Sets the album's own speed; null makes it follow the account-wide speed again. Without an
     * album id there is nothing to set.
     */
    suspend fun setSpecificSpeed(albumId: String?, speed: Float?) {
        if (albumId == null) return
        val db = getLevelDb(coroutineContext)
        if (speed == null) {
            db.delete(AlbumRelatedSpeedContentKey(albumId))
        } else {
            db.writeFloat(AlbumRelatedSpeedContentKey(albumId), speed)
        }
    }
}
