/*
 * Reads and writes album, track-progress and TTS-speed data in a LevelDB key-value store through
 * extension functions on the reader and writer types. Stored values are JSON, decoded and encoded
 * with the default Kotlinx serializer into album, track and progress models. The update methods
 * compare incoming timestamps with stored ones before writing. updateLocalRecord first reads the
 * album's last-listened pointer through selectLastTrackRecord, then applies per-track progress,
 * and finally decides whether to move that pointer.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.json.simplePatch
import com.tencent.calvaza.ds.kv.AlbumInfoExtraRelatedIsUpdateContentKey
import com.tencent.calvaza.ds.kv.AlbumRelatedLastListenTrackIdContentKey
import com.tencent.calvaza.ds.kv.BookRelatedTTSSpeedContentKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.DataSourceLevelDBWriter
import com.tencent.calvaza.ds.kv.GlobalTTSSpeedLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.ListTypeTTSSpeedContentKey
import com.tencent.calvaza.ds.kv.TrackInfoExtraRelatedRecordContentKey
import com.tencent.calvaza.ds.kv.getIntValue
import com.tencent.calvaza.ds.kv.writeBool
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.normalize.LevelJsonType
import com.tencent.calvaza.ds.utils.getDeviceIdHash

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

internal object AlbumDomainService {
    private const val TAG = "AlbumDomainService"

    /**
     * The Boolean is true when a list-type or book speed was stored and false when the global
     * speed, default 50, is used. A non-null mpListType wins outright: with a list type that has
     * no stored speed and a book that has 70 stored, the result is global to false.
     */
    fun DataSourceLevelDB.getTTSSpeed(bookId: String?, mpListType: MpListType?): Pair<Int, Boolean> {
        var lastValue: Int? = null
        when {
            mpListType != null -> {
                lastValue = getIntValue(ListTypeTTSSpeedContentKey(mpListType))
                if (lastValue != null) {
                    return lastValue to true
                }
                return getIntValue(GlobalTTSSpeedLevelDBLocalDataKey, 50) to false
            }

            bookId != null -> {
                lastValue = getIntValue(BookRelatedTTSSpeedContentKey(bookId))
                if (lastValue != null) {
                    return lastValue to true
                }
            }
        }
        return getIntValue(GlobalTTSSpeedLevelDBLocalDataKey, 50) to false
    }

    fun DataSourceLevelDB.selectInfoWithTracks(albumId: String): Pair<AlbumInfo, LevelTracksInAlbum?>? {
        // A missing album info yields null, while a missing track list still returns the album
        // with null tracks.
        val albumInfoO = LevelJsonType.jsonTypeAlbumInfo.select(albumId, this, false, null)
            ?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<AlbumInfo?>(it) }
            ?: return null
        val tracksO = LevelJsonType.jsonTypeAlbum.select(albumId, this, false, null)
            ?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<LevelTracksInAlbum?>(it) }
        return albumInfoO to tracksO
    }

    fun DataSourceLevelDB.selectLastTrackRecord(albumId: String): Pair<String, TrackProgressRecord?>? {
        val key = AlbumRelatedLastListenTrackIdContentKey(albumId)
        // If the pointer exists but the track has no stored record, the pair still returns the
        // trackId with a null record.
        val lastRecord = getValue(key)
            ?.let { trackId ->
                trackId to getValue(TrackInfoExtraRelatedRecordContentKey(trackId))
                    ?.let { KotlinxSerializer.defaultJson.decodeFromString<TrackProgressRecord?>(it) }
            }
        return lastRecord
    }

    fun DataSourceLevelDB.selectTrackRecord(
        trackId: String,
        checkPercent: Boolean,
    ): TrackProgressRecord? {
        val record = getValue(TrackInfoExtraRelatedRecordContentKey(trackId))
            ?.let { KotlinxSerializer.defaultJson.decodeFromString<TrackProgressRecord?>(it) }
            ?: return null
        // Records over 99% played count as finished, so 995 of 1000 returns null. A zero duration
        // skips the check.
        if (checkPercent && record.duration > 0 && (record.elapsed.toDouble() / record.duration) > 0.99) {
            getLogger().info(TAG, "getTrackRecord: $trackId already finished $record")
            return null
        }
        return record
    }

    fun DataSourceLevelDBWriter.updateAlbumUpdateTime(
        db: DataSourceLevelDB,
        items: List<AlbumUpdateTimeItem>,
    ): Set<String> {
        // Returns the ids of albums whose stored updateTime advanced. Missing albums and equal or
        // older times are skipped, and duplicate ids collapse in the set.
        return items.asSequence()
            .map { updateTimeItem ->
                val album =
                    LevelJsonType.jsonTypeAlbumInfo.select(updateTimeItem.albumId, db)
                        ?: return@map null
                val timePatch = KotlinxSerializer.defaultJson.encodeToJsonElement(
                    AlbumInfoUpdateTime(
                        updateTimeItem.updateTime,
                    )
                ).jsonObject
                // Decodes only the updateTime field from the full stored album JSON.
                val storedTime =
                    KotlinxSerializer.defaultJson.decodeFromJsonElement<AlbumInfoUpdateTime>(album)
                        .updateTime
                // update album info's updateTime
                if (storedTime < updateTimeItem.updateTime) {
                    LevelJsonType.jsonTypeAlbumInfo.upsert(
                        id = updateTimeItem.albumId,
                        value = album.simplePatch(timePatch),
                        writer = db
                    )
                    // Flags the album as updated, alongside the patched time.
                    writeBool(
                        AlbumInfoExtraRelatedIsUpdateContentKey(updateTimeItem.albumId),
                        value = true
                    )
                    updateTimeItem.albumId
                } else {
                    null
                }
            }
            .filterNotNull()
            .toSet()
    }

    fun DataSourceLevelDBWriter.updateLocalRecord(
        db: DataSourceLevelDB,
        albumId: String,
        recordIfNoLocal: Boolean,
        progresses: List<TrackProgressTO>,
    ) {
        if (progresses.isEmpty()) return
        val deviceIdHash = getDeviceIdHash()
        val lastProgress = db.selectLastTrackRecord(albumId)?.second
        var latest: TrackProgressTO? = null
        progresses.forEach { trackRecordItem ->
            if (trackRecordItem.lastListenTime == 0L) {
                return@forEach
            }
            val oldRecord = db.getValue(TrackInfoExtraRelatedRecordContentKey(trackRecordItem.trackId))
                ?.let { KotlinxSerializer.defaultJson.decodeFromString<TrackProgressRecord?>(it) }
            // Progress from this device is skipped when a local record already exists.
            if (
                trackRecordItem.hashDeviceId != deviceIdHash // progress from another device, or no local record
                || oldRecord == null
            ) {
                // Incoming listen times are in seconds and stored play times in milliseconds, so
                // 1700 becomes 1,700,000.
                val lastListenTimeMs = trackRecordItem.lastListenTime * 1000
                if (oldRecord != null && oldRecord.lastPlayTime >= lastListenTimeMs) {
                    // ignore old track record
                    return@forEach
                }
                // Uses the stored duration, else the track info's duration. The item is skipped
                // when neither is known.
                val duration = oldRecord?.duration ?: (
                        LevelJsonType.jsonTypeTrackInfo.select(trackRecordItem.trackId, db, false, null)
                            ?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo?>(it) }
                            ?.duration
                            ?: return@forEach
                        )
                // A progress above 100 is treated as seconds, so 250 gives 250000. Otherwise it is
                // a percentage: 40 of a 300000 duration gives 120000.
                val elapsed = if (trackRecordItem.progress > 100) trackRecordItem.progress * 1000L
                else (trackRecordItem.progress * duration / 100)

                put(
                    key = TrackInfoExtraRelatedRecordContentKey(trackRecordItem.trackId),
                    value = KotlinxSerializer.defaultJson.encodeToString(
                        TrackProgressRecord(
                            albumId = albumId,
                            elapsed = elapsed,
                            lastPlayTime = lastListenTimeMs,
                            duration = duration,
                        ),
                    )
                )

                // Keeps the newest item that was actually written, for the pointer update below.
                if (latest == null || latest!!.lastListenTime < trackRecordItem.lastListenTime) {
                    latest = trackRecordItem
                }
            }
        }
        getLogger().info(TAG, "updateLocalRecord: $albumId $recordIfNoLocal local=$lastProgress, latest=$latest")
        if (latest != null) {
            // The pointer moves only when the newest written item is later than the current last
            // record. If nothing was written, recordIfNoLocal with no local record points to the
            // first item in the list.
            if (lastProgress == null || lastProgress.lastPlayTime < latest!!.lastListenTime * 1000) {
                db.put(AlbumRelatedLastListenTrackIdContentKey(albumId), latest!!.trackId)
            }
        } else if (recordIfNoLocal && lastProgress == null) {
            // set very old record
            db.put(AlbumRelatedLastListenTrackIdContentKey(albumId), progresses.first().trackId)
        }
    }

    fun DataSourceLevelDBWriter.upsertAlbumInfoWithExtra(
        db: DataSourceLevelDB,
        albumInfo: JsonObject,
        albumInfoExtra: JsonObject?,
    ): Pair<AlbumIdWithVid, Boolean> {
        // Decodes the album id from the same JSON object that is stored whole.
        val vid = KotlinxSerializer.defaultJson.decodeFromJsonElement<AlbumIdWithVid>(albumInfo)
        LevelJsonType.jsonTypeAlbumInfo.upsert(id = vid.albumId, value = albumInfo, writer = this)
        // The Boolean is upsertByPatch's result, or false when no extra is given.
        return vid to (
                if (albumInfoExtra == null) {
                    false
                } else {
                    LevelJsonType.jsonTypeAlbumInfoExtra.upsertByPatch(
                        id = vid.albumId,
                        value = albumInfoExtra,
                        db = db,
                        writer = this,
                    )
                })
    }
}
