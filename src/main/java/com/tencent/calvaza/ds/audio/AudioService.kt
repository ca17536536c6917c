/*
 * Keeps the data source's audio state in one singleton: the download queue, per-album listen
 * progress, audio URL lookups and player settings. Each value is stored as JSON or a boolean in
 * the coroutine context's LevelDB and mirrored into StateFlows that callers observe. Download
 * queue changes follow one pattern: decode the current tasks from the DB (or start empty), change
 * trackIds and contexts, then hand the result to updateDownloadTasksAndEmit, which writes it back
 * and publishes it. The prepare* methods fill the flows from the DB. Until they run, the flows
 * hold their defaults.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.album.AlbumTrackWithAlbum
import com.tencent.calvaza.ds.album.TrackInfo
import com.tencent.calvaza.ds.book.ReaderApi
import com.tencent.calvaza.ds.cache.ReusedTaskCache
import com.tencent.calvaza.ds.cache.SingleTaskCache
import com.tencent.calvaza.ds.callS
import com.tencent.calvaza.ds.collections.CopyOnWriteArray
import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.AlbumRelatedListenRecordContentKey
import com.tencent.calvaza.ds.kv.AudioDownloadTasksLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.AudioGlobalButtonShowLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.AudioPlayerBarShowLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.AudioSkipLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.AudioUrlLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.AudioWaveFilterLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.GlobalLastListenAlbumLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.GlobalSimultaneousPlayLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.TrackInfoRelatedDownloadStateContentKey
import com.tencent.calvaza.ds.kv.TrackInfoRelatedTrackWithAlbumContentKey
import com.tencent.calvaza.ds.kv.getBoolValue
import com.tencent.calvaza.ds.kv.writeBool
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.normalize.LevelJsonType
import com.tencent.calvaza.ds.player.PlayerService
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.PlatformUtils

import java.util.LinkedHashSet

import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.decodeFromJsonElement

object AudioService {

    private const val TAG = "AudioService"

    /**
     * Keyed by the whole GetAudioUrlParam, so two requests for the same track that differ only in
     * type or quality get separate entries. The second argument is 10 seconds expressed as 10,000
     * ms.
     */
    private val fetchUrlTaskCache = ReusedTaskCache<GetAudioUrlParam, AudioInfoWithUrl>(
        "fetchUrlTaskCache",
        10.seconds.inWholeMilliseconds
    )

    /**
     * Holds the ids of tracks whose URL fetch innerFetchUrl has started. Each id is added before
     * the online call and removed after that call returns.
     */
    val fetchUrlCheckTracks = CopyOnWriteArray<String>()

    /**
     * 5 * 60 * 1000 = 300,000 ms, which is five minutes. This value is both the minimum gap after
     * the player stops in refreshLastListen and the argument given to refreshLastListenTaskCache.
     */
    private const val MIN_REFRESH_LISTEN_RECORD_AFTER_STOP = 5 * 60 * 1000L
    private val refreshLastListenTaskCache = SingleTaskCache<Boolean>(
        MIN_REFRESH_LISTEN_RECORD_AFTER_STOP
    )

    /**
     * Holds the album id and record of the last listened album. It is null until
     * prepareLastRecordProgressFlow runs, and it stays null when the DB has no record.
     */
    private val innerLastRecordProgressFlow =
        MutableStateFlow<Pair<String, LocalLastListenRecord>?>(null)

    /**
     * Does two lookups: the global key gives the last album id, then that album's record key gives
     * the record. Returns null when either value is missing, or when the stored JSON decodes to
     * null.
     */
    suspend fun innerGetLastRecordProgress(): Pair<String, LocalLastListenRecord>? {
        val levelDb = coroutineContext.getLevelDb()
        val alid = levelDb.getValue(GlobalLastListenAlbumLevelDBLocalDataKey)
        val p = if (alid != null) {
            val r = levelDb.getValue(AlbumRelatedListenRecordContentKey(alid), null)
            val rd = r?.let { KotlinxSerializer.defaultJson.decodeFromString<LocalLastListenRecord?>(it) }
            rd?.let { alid to it }
        } else null
        return p
    }

    /**
     * Not a suspend function and does no dispatcher switch of its own. Every caller in this object
     * invokes it inside a dsMainDispatcher block.
     */
    fun updateDownloadTasksAndEmit(
        db: DataSourceLevelDB,
        tasks: AudioDownloadTasks,
        userAction: Boolean = false
    ) {
        logger.info(TAG, "updateDownloadTasksAndEmit: ${tasks.trackIds.size} $tasks")
        db.put(
            AudioDownloadTasksLevelDBLocalDataKey,
            KotlinxSerializer.defaultJson.encodeToString(tasks)
        )
        // Reads the previously published queue before replacing it, so the flag is true only for a
        // user action that arrives while the old queue was non-empty. For example, replace=true
        // while two tracks are queued gives true, and the same call on an empty queue gives false.
        tasks.hasDownloadingTask = userAction && innerCurrentDownloadFlow.value.trackIds.isNotEmpty()
        innerCurrentDownloadFlow.value = tasks
    }

    /**
     * Drops every queued track whose stored AlbumTrackWithAlbum belongs to albumId. It returns
     * true and rewrites and emits the queue even when nothing matched.
     */
    suspend fun removeDownloadTaskByAlbum(
        albumId: String
    ): Boolean = AudioService::class.callS(
        "removeDownloadTaskByAlbum", albumId
    ) {
        val levelDb = coroutineContext.getLevelDb()
        // The DB handle comes from the caller's context, and the read-modify-write then runs on
        // dsMainDispatcher.
        withContext(PlatformUtils.dsMainDispatcher) {
            val current = levelDb.getValue(AudioDownloadTasksLevelDBLocalDataKey)?.let {
                KotlinxSerializer.defaultJson.decodeFromString<AudioDownloadTasks>(it)
            } ?: EmptyAudioDownloadTasks()
            val myTasks = mutableListOf<String>()
            // A track with no stored AlbumTrackWithAlbum fails both branches and stays in the
            // queue.
            current.trackIds.forEach {
                val track =
                    levelDb.getValue(TrackInfoRelatedTrackWithAlbumContentKey(it))
                        ?.let { KotlinxSerializer.defaultJson.decodeFromString<AlbumTrackWithAlbum>(it) }
                when {
                    track == null -> {
                        // is clear action
                    }

                    track.album.albumId == albumId -> {
                        myTasks += it
                    }
                }
            }
            // Matches are collected first and removed afterwards, so trackIds is not changed while
            // the loop above iterates over it.
            myTasks.forEach {
                current.trackIds -= it
                current.contexts -= it
            }
            updateDownloadTasksAndEmit(levelDb, current)
            true
        }
    }

    /**
     * Removes the id from both the ordered set and the contexts map. An id that is not queued
     * changes nothing, but the queue is still rewritten, emitted and reported as true.
     */
    suspend fun removeDownloadTask(
        trackId: String
    ): Boolean = AudioService::class.callS(
        "removeDownloadTask", trackId
    ) {
        val levelDb = coroutineContext.getLevelDb()
        withContext(PlatformUtils.dsMainDispatcher) {
            val current = levelDb.getValue(AudioDownloadTasksLevelDBLocalDataKey)?.let {
                KotlinxSerializer.defaultJson.decodeFromString<AudioDownloadTasks>(it)
            } ?: EmptyAudioDownloadTasks()
            current.trackIds -= trackId
            current.contexts -= trackId
            updateDownloadTasksAndEmit(levelDb, current)
            true
        }
    }

    /**
     * Writes an empty queue straight to the DB without touching innerCurrentDownloadFlow or
     * switching dispatcher. Observers keep seeing the old queue until prepareDownloadTasks or
     * another update emits.
     */
    suspend fun removeAllDownloadTasks() {
        val levelDb = coroutineContext.getLevelDb()
        levelDb.put(
            AudioDownloadTasksLevelDBLocalDataKey,
            KotlinxSerializer.defaultJson.encodeToString(AudioDownloadTasks(LinkedHashSet(), emptyMap()))
        )
    }

    /**
     * Appends tracks to the persisted queue. replace is passed to updateDownloadTasksAndEmit as
     * userAction, so it only affects hasDownloadingTask.
     */
    suspend fun addDownloadTask(
        albumId: String,
        trackIds: List<String>,
        replace: Boolean,
    ): Boolean = AudioService::class.callS("addDownloadTask", albumId, trackIds) {
        val levelDb = coroutineContext.getLevelDb()
        withContext(PlatformUtils.dsMainDispatcher) {
            val current = levelDb.getValue(AudioDownloadTasksLevelDBLocalDataKey)?.let {
                KotlinxSerializer.defaultJson.decodeFromString<AudioDownloadTasks>(it)
            } ?: EmptyAudioDownloadTasks()
            var addCount = 0
            trackIds.forEach tracks@{ tid ->
                val trackInfo = levelDb.getValue(TrackInfoRelatedTrackWithAlbumContentKey(tid))
                    ?.let { KotlinxSerializer.defaultJson.decodeFromString<AlbumTrackWithAlbum>(it) }
                val ctx = trackInfo?.uuid
                if (ctx in current.contexts) {
                    // 遇到已经下载的目标直接跳过
                    return@tracks
                } else {
                    current.trackIds += tid
                    // A track with no stored info, or with no uuid, is recorded with an
                    // empty-string context.
                    current.contexts[tid] = ctx ?: ""
                    // 等待队列有变化时候才去做更新信号量
                    addCount++
                }
            }
            // Persists and emits only when at least one track was added. An empty list, or one
            // where every track was skipped, returns false and leaves the DB and the flow
            // untouched.
            if (addCount > 0) {
                updateDownloadTasksAndEmit(levelDb, current, replace)
                return@withContext true
            }
            return@withContext false
        }
    }

    /**
     * Has no suspend context, so it reads the LevelDB from loginStatusScope instead of from the
     * caller. When the key is unset the result is false.
     */
    fun blockingGetIsSimultaneousPlay(): Boolean = AudioService::class.callS("blockingGetIsSimultaneousPlay") {
        loginStatusScope.coroutineContext.getLevelDb()
            .getBoolValue(GlobalSimultaneousPlayLevelDBLocalDataKey, false)
    }

    suspend fun setIsSimultaneousPlay(
        open: Boolean
    ) = AudioService::class.callS("setIsSimultaneousPlay", open) {
        coroutineContext.getLevelDb().writeBool(GlobalSimultaneousPlayLevelDBLocalDataKey, open)
    }

    fun getCurrentDownloadFlow(): StateFlow<AudioDownloadTasks> = currentDownloadFlow

    fun getLoadStateChannel(): StateFlow<AudioLoadState> = loadStateChannel

    /**
     * Returns the stored load state for the track, or null when nothing is stored under its key.
     */
    suspend fun getLastLoadState(
        trackId: String
    ): AudioLoadState? = AudioService::class.callS("getLastLoadState", trackId) {
        val levelDb = coroutineContext.getLevelDb()
        val key = TrackInfoRelatedDownloadStateContentKey(trackId)
        levelDb.getValue(key, null)?.let { KotlinxSerializer.defaultJson.decodeFromString<AudioLoadState?>(it) }
    }

    /**
     * States whose type is not Download are dropped. The flow update is launched in
     * loginStatusScope on dsMainDispatcher, so this method returns before the new state is
     * visible.
     */
    fun onDownloadStateChanged(state: AudioLoadState) {
        if (state.type != LoadType.Download) {
            return
        }
        loginStatusScope.launch(PlatformUtils.dsMainDispatcher) {
            innerLoadStateChannel.value = state
        }
    }

    /**
     * Runs the online fetch through fetchUrlTaskCache, with the track id listed in
     * fetchUrlCheckTracks while the fetch runs.
     */
    @Suppress("LocalVariableName")
    private suspend fun innerFetchUrl(
        trackId: String, type: Int, quality: Int
    ): AudioInfoWithUrl = fetchUrlTaskCache.execute(
        GetAudioUrlParam(trackId, type, quality)
    ) {
        logger.debug(TAG, "start fetching: $trackId, $type")
        fetchUrlCheckTracks += trackId
        val resp = AudioFetcherOnline.fetchUrl(trackId, type, quality)
        fetchUrlCheckTracks -= trackId
        logger.info(TAG, "innerFetchUrl: $trackId fetched")
        resp
    }

    /**
     * Calls check() on the fetched object and then returns only its resp part.
     */
    suspend fun fetchUrl(
        trackId: String, type: Int, quality: Int
    ): GetAudioUrlResp = AudioService::class.callS("fetchUrl", trackId, type, quality) {
        val url = innerFetchUrl(trackId, type, quality)
        url.check()
        url.resp
    }

    suspend fun getAudioInfo(
        audioId: String, type: Int
    ): AudioInfo? = AudioService::class.callS("getAudioInfo", audioId) {
        val levelDb = coroutineContext.getLevelDb()
        val key = AudioUrlLevelDBLocalDataKey(audioId, type)
        levelDb.getValue(key, null)?.let { KotlinxSerializer.defaultJson.decodeFromString<AudioInfo?>(it) }
    }

    /**
     * Looks locally first: it loads the track info, then the audio info stored under the track's
     * audioId and the given type. It goes online only when either lookup comes back null. quality
     * plays no part in the local lookup, so a stored entry is returned whatever quality is asked
     * for.
     */
    suspend fun getOrSyncAudioInfo(
        trackId: String, type: Int, quality: Int
    ): AudioInfo = AudioService::class.callS("getOrSyncAudioInfo", trackId, type, quality) {
        val levelDb = coroutineContext.getLevelDb()
        val key = LevelJsonType.jsonTypeTrackInfo.select(trackId, levelDb, false, null)
        val trackInfo = key?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo?>(it) }
        val audioInfo = trackInfo?.let {
            val k = AudioUrlLevelDBLocalDataKey(it.audioId, type)
            levelDb.getValue(k, null)?.let { a ->
                KotlinxSerializer.defaultJson.decodeFromString<AudioInfo?>(a)
            }
        } ?: innerFetchUrl(trackId, type, quality).let {
            it.check()
            it.info
        }
        audioInfo
    }

    suspend fun getRecordProgress(
        albumId: String
    ): LocalLastListenRecord? = AudioService::class.callS("getRecordProgress", albumId) {
        val levelDb = coroutineContext.getLevelDb()
        val key = AlbumRelatedListenRecordContentKey(albumId)
        levelDb.getValue(key, null)?.let { KotlinxSerializer.defaultJson.decodeFromString<LocalLastListenRecord?>(it) }
    }

    /**
     * Answers from the flow when it holds a value. Otherwise it reads the DB, and if the DB has a
     * record it logs a warning and reloads the flow before returning that record.
     */
    suspend fun getLastRecordProgress(): Pair<String, LocalLastListenRecord>? {
        val f = innerLastRecordProgressFlow.value
        return if (f == null) {
            innerGetLastRecordProgress()?.also {
                logger.warn(TAG, "getLastRecordProgress: has data in db but no value in flow, maybe null $it")
                prepareLastRecordProgressFlow(false) // do update flow
            }
        } else f
    }

    /**
     * log only controls the info line. The flow is always replaced with what the DB now holds,
     * including null.
     */
    internal suspend fun prepareLastRecordProgressFlow(
        log: Boolean = true
    ) {
        val progressKV = innerLastRecordProgressFlow
        val progress = innerGetLastRecordProgress()
        if (log) logger.info(TAG, "prepareLastRecordProgressFlow: $progress")
        progressKV.value = progress
    }

    /**
     * Writes the global last-album key before the album's record, then re-reads both through
     * prepareLastRecordProgressFlow, so the flow shows exactly what was stored.
     */
    suspend fun recordProgress(
        albumId: String, record: LocalLastListenRecord
    ) = AudioService::class.callS(
        "recordProgress", albumId, record
    ) {
        val levelDb = coroutineContext.getLevelDb()
        levelDb.put(GlobalLastListenAlbumLevelDBLocalDataKey, albumId)
        levelDb.put(
            AlbumRelatedListenRecordContentKey(albumId),
            KotlinxSerializer.defaultJson.encodeToString(record)
        )
        prepareLastRecordProgressFlow(false)
    }

    /**
     * Returns false without refreshing while the player is playing, or within five minutes of the
     * last stop. For example, a stop 120,000 ms ago is under 300,000, so the call returns false. A
     * lastStopTime of 0 skips the time check.
     */
    suspend fun refreshLastListen(
        reader: ReaderApi
    ): Boolean = AudioService::class.callS("refreshLastListen") {
        val playerService = PlayerService
        if (playerService.isPlaying()) {
            logger.debug(TAG, "refreshLastListen: is playing now, just ignored")
            return@callS false
        }
        val lastStopTime = playerService.getLastStopTime()
        if (lastStopTime != 0L && CurrentTime().millTime() - lastStopTime < MIN_REFRESH_LISTEN_RECORD_AFTER_STOP) {
            logger.debug(TAG, "refreshLastListen: last stop in $MIN_REFRESH_LISTEN_RECORD_AFTER_STOP ms $lastStopTime")
            return@callS false
        }
        return@callS refreshLastListenTaskCache.execute {
            // The remote record is fetched, stored and turned into the book's listen progress by
            // the data source's refresh step (AudioServiceRefreshLastListen.kt), which also sets
            // the refresh-time flow on success.
            com.tencent.calvaza.ds.audio.refreshLastListen(reader)
        }
    }

    // 音频设置相关
    const val AUDIO_QUALITY_NORMAL = 0
    const val AUDIO_QUALITY_HIGH = 1
    const val AUDIO_QUALITY_F21120_WAVE_FILTER = 7

    /**
     * The mutable flows are public so that other code can write them. The private StateFlow views
     * are what the accessor methods return.
     */
    val innerIsWaveFilterFlow = MutableStateFlow(false)
    private val isWaveFilterFlow: StateFlow<Boolean> = innerIsWaveFilterFlow

    private val innerIsGlobalBtnOpenFlow = MutableStateFlow(false)
    private val isGlobalBtnOpenFlow: StateFlow<Boolean> = innerIsGlobalBtnOpenFlow

    /**
     * null means no player-bar choice has been loaded from the DB, and isPlayerBarOpen then falls
     * back to the global button state.
     */
    val innerIsPlayerBarOpenFlow = MutableStateFlow<Boolean?>(null)
    val isPlayerBarOpenFLow: StateFlow<Boolean?> = innerIsPlayerBarOpenFlow

    // 下一首
    val innerIsSkipFlow = MutableStateFlow(true)

    fun isGlobalBtnOpen() = innerIsGlobalBtnOpenFlow.value

    fun isGlobalBtnOpenFlow() = isGlobalBtnOpenFlow

    /**
     * For example, a null player-bar value with the global button open gives true, while a stored
     * false gives false whatever the button state.
     */
    fun isPlayerBarOpen() = innerIsPlayerBarOpenFlow.value ?: isGlobalBtnOpen()

    fun isWaveFilterOpen() = innerIsWaveFilterFlow.value

    fun isWaveFilterFlow() = isWaveFilterFlow

    fun isSkipOpen() = innerIsSkipFlow.value

    /**
     * Loads all four settings, with defaults of false for wave filter and global button and true
     * for skip. The player-bar key is read without a default, which the nullable flow accepts.
     */
    internal suspend fun prepareAudioSettings() {
        val levelDb = coroutineContext.getLevelDb()
        innerIsWaveFilterFlow.value = levelDb.getBoolValue(AudioWaveFilterLevelDBLocalDataKey, false)
        innerIsGlobalBtnOpenFlow.value = levelDb.getBoolValue(AudioGlobalButtonShowLevelDBLocalDataKey, false)
        innerIsPlayerBarOpenFlow.value = levelDb.getBoolValue(AudioPlayerBarShowLevelDBLocalDataKey)
        innerIsSkipFlow.value = levelDb.getBoolValue(AudioSkipLevelDBLocalDataKey, true)
        logger.info(
            TAG,
            "prepareAudioSettings: ${innerIsWaveFilterFlow.value} ${innerIsGlobalBtnOpenFlow.value} " +
                "${innerIsPlayerBarOpenFlow.value}, ${innerIsSkipFlow.value}"
        )
    }

    /**
     * Opening the global button also stores and publishes the player bar as shown, while closing
     * it leaves the player bar as it was. The DB writes come before the flow updates. The report
     * call is launched separately and not awaited.
     */
    suspend fun innerSetGlobalButtonShow(open: Boolean, report: Boolean) {
        logger.debug(TAG, "innerSetGlobalButtonShow: o=$open r=$report")
        val levelDb = coroutineContext.getLevelDb()
        levelDb.writeBool(AudioGlobalButtonShowLevelDBLocalDataKey, open)
        if (open) {
            levelDb.writeBool(AudioPlayerBarShowLevelDBLocalDataKey, true)
            innerIsPlayerBarOpenFlow.value = true
        }
        innerIsGlobalBtnOpenFlow.value = open
        if (report) {
            loginStatusScope.launch {
                // The open or closed state goes to the server as the last-listen player status.
                com.tencent.calvaza.ds.audio.innerSetGlobalButtonShow(open)
            }
        }
    }

    /**
     * The user-facing setter: it runs on dsMainDispatcher and always reports the change.
     */
    suspend fun setGlobalButtonShow(
        open: Boolean
    ) = AudioService::class.callS("setGlobalButtonShow", open) {
        withContext(PlatformUtils.dsMainDispatcher) {
            innerSetGlobalButtonShow(open, true)
        }
    }

    /**
     * Applies open only when the global-button key has never been stored, and then without
     * reporting. The check and the write run in the same dsMainDispatcher block.
     */
    suspend fun setGlobalButtonShowIfNotSet(open: Boolean) {
        val levelDb = coroutineContext.getLevelDb()
        withContext(PlatformUtils.dsMainDispatcher) {
            if (levelDb.getValue(AudioGlobalButtonShowLevelDBLocalDataKey) == null) {
                innerSetGlobalButtonShow(open, false)
            }
        }
    }

    /**
     * Only stores and publishes false. The global button setting is left as it is.
     */
    suspend fun setPlayerBarHide() = AudioService::class.callS("setPlayerBarHide") {
        withContext(PlatformUtils.dsMainDispatcher) {
            val levelDb = coroutineContext.getLevelDb()
            levelDb.writeBool(AudioPlayerBarShowLevelDBLocalDataKey, false)
            innerIsPlayerBarOpenFlow.value = false // 内部先变更关闭状态
        }
    }

    /**
     * Persists the setting first and then updates the flow that isWaveFilterOpen and
     * isWaveFilterFlow read.
     */
    suspend fun setWaveFilter(
        open: Boolean
    ) = AudioService::class.callS(
        "setWaveFilter", open
    ) {
        withContext(PlatformUtils.dsMainDispatcher) {
            val levelDb = coroutineContext.getLevelDb()
            levelDb.writeBool(AudioWaveFilterLevelDBLocalDataKey, open)
            // shared value
            innerIsWaveFilterFlow.value = open
        }
    }

    suspend fun setSkipOpen(
        open: Boolean
    ) = AudioService::class.callS("setSkipOpen", open) {
        withContext(PlatformUtils.dsMainDispatcher) {
            val levelDb = coroutineContext.getLevelDb()
            levelDb.writeBool(AudioSkipLevelDBLocalDataKey, open)
            // shared value
            innerIsSkipFlow.value = open
        }
    }

    const val ALBUM_TRACK_LOAD_STATE_NOT_FINISH = 0
    const val ALBUM_TRACK_LOAD_STATE_SUCCESS = 1
    const val ALBUM_TRACK_LOAD_STATE_ABORT = -1

    /**
     * Holds an empty queue until prepareDownloadTasks or updateDownloadTasksAndEmit replaces it.
     * getCurrentDownloadFlow exposes this through a read-only view.
     */
    val innerCurrentDownloadFlow =
        MutableStateFlow<AudioDownloadTasks>(EmptyAudioDownloadTasks())
    private val currentDownloadFlow: StateFlow<AudioDownloadTasks> = innerCurrentDownloadFlow

    val innerLoadStateChannel =
        MutableStateFlow<AudioLoadState>(EmptyAudioLoadState(""))
    private val loadStateChannel: StateFlow<AudioLoadState> = innerLoadStateChannel

    /**
     * Publishes the stored queue, or an empty one when the key is missing or its JSON is null. It
     * also resets the load state to an empty state with an empty track id, so observers drop any
     * earlier download state.
     */
    internal suspend fun prepareDownloadTasks() {
        val levelDb = coroutineContext.getLevelDb()
        innerCurrentDownloadFlow.emit(levelDb.getValue(
            AudioDownloadTasksLevelDBLocalDataKey, null
        )?.let { KotlinxSerializer.defaultJson.decodeFromString<AudioDownloadTasks?>(it) }
            ?: EmptyAudioDownloadTasks())
        innerLoadStateChannel.emit(EmptyAudioLoadState(""))
    }

    /**
     * Starts at 0 and is not written anywhere in this object. It is exposed read-only through
     * refreshListenTimeFlow.
     */
    val innerRefreshListenTimeFlow = MutableStateFlow<Long>(0L)
    val refreshListenTimeFlow: StateFlow<Long> = innerRefreshListenTimeFlow
}
