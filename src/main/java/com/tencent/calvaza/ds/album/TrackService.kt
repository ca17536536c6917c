/*
 * Reads and writes track records in the key-value store returned by getLevelDb, decoding them with
 * the shared KotlinxSerializer JSON instance. Suspend readers take the database from the caller's
 * coroutine context, while the Blocking variants and the upserts get it from getLoginStatusScope.
 * Upserts decode their input on the caller's thread, return a TrackVO at once and launch the
 * batched write in that scope. isFreeToGetAudioInfo chains track, album and extra lookups to
 * decide access, and most calls pass through execWithLogCost for timing and failure logs.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.collections.Singleton
import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.coroutines.getVid
import com.tencent.calvaza.ds.getDebugMode
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.getLoginStatusScope
import com.tencent.calvaza.ds.getLoginStatusScopeNullable
import com.tencent.calvaza.ds.json.EMPTY_JSON_OBJ
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.json.decodeJson
import com.tencent.calvaza.ds.kv.TrackRelatedTrackSTTContentKey
import com.tencent.calvaza.ds.normalize.LevelJsonType
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.ds.utils.CurrentTime
import com.tencent.calvaza.ds.utils.atMost

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

object TrackService {
  private const val TAG = "TrackService"

  suspend fun getTrackInfo(trackId: String): TrackInfo? {
    return execWithLogCost("getTrackInfo") {
      LevelJsonType.jsonTypeTrackInfo.select(trackId, getLevelDb(coroutineContext), false, null)?.let {
        KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo?>(it)
      }
    }
  }

  fun getTrackInfoBlocking(trackId: String): TrackInfo? {
    return execWithLogCost("getTrackInfoBlocking") {
      // Same lookup as getTrackInfo, but callable outside a coroutine because the database comes
      // from the login scope; a null select result yields null without decoding.
      LevelJsonType.jsonTypeTrackInfo.select(trackId, getLevelDb(getLoginStatusScope()), false, null)?.let {
        KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo?>(it)
      }
    }
  }

  fun getTrackInfoWithExtraBlocking(trackId: String): TrackInfoWithExtra? {
    val levelDb = getLevelDb(getLoginStatusScope())
    // A missing trackInfo returns null even if an extra record exists, while a missing extra is
    // replaced by EMPTY_JSON_OBJ, so callers always get a non-null extra object. Both values stay
    // raw JSON and are not decoded here.
    val trackInfoJson =
      LevelJsonType.jsonTypeTrackInfo.select(trackId, levelDb) ?: return null
    val trackInfoExtraJson =
      LevelJsonType.jsonTypeTrackInfoExtra.select(trackId, levelDb)
    return TrackInfoWithExtra(
      trackInfo = trackInfoJson,
      trackInfoExtra = trackInfoExtraJson ?: EMPTY_JSON_OBJ,
    )
  }

  suspend fun getTrackSTT(trackId: String): TrackSTT? {
    return execWithLogCost("getTrackSTT") {
      getLogger().info(TAG, "getTrackSTT: $trackId")
      // STT is stored as one JSON string under its own key, so it is decoded from a string,
      // mirroring the encodeToString in setTrackSTT.
      getLevelDb(coroutineContext).getValue(TrackRelatedTrackSTTContentKey(trackId), null)?.let {
        KotlinxSerializer.defaultJson.decodeFromString<TrackSTT?>(it)
      }
    }
  }

  suspend fun setTrackSTT(trackId: String, trackSTT: TrackSTT) {
    getLogger().info(TAG, "setTrackSTT: $trackId, $trackSTT")
    getLevelDb(coroutineContext).put(
      TrackRelatedTrackSTTContentKey(trackId),
      KotlinxSerializer.defaultJson.encodeToString<TrackSTT>(trackSTT),
    )
  }

  fun upsertTrackInfoWithExtraByJsonStr(infoJsonStr: String, extraJsonStr: String?): TrackVO {
    return execWithLogCost("upsertTrackInfoWithExtraByJsonStr") {
      // Malformed JSON throws here, before anything is launched, and execWithLogCost logs and
      // rethrows it; nothing is written in that case.
      val infoJsonobj = infoJsonStr.decodeJson().jsonObject
      val extraJsonobj = extraJsonStr?.let { it.decodeJson() }?.jsonObject
      val track = KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo>(infoJsonobj)
      val extra =
        extraJsonobj?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfoExtra?>(extraJsonobj) }
      // push write;
      getLoginStatusScope().launch {
        val db = getLevelDb(coroutineContext)
        val batch = db.createBatch()
        // These track and extra shadow the outer ones and are only used to pass trackId to
        // Singleton after the batch is submitted.
        val (track, extra) = with(TrackDomainService) { batch.upsertTrackInfoWithExtra(db,
          infoJsonobj,
          extraJsonobj,) }
        batch.submit()
        Singleton.toSingleton(track.trackId)
      }
      TrackVO(track, extra)
    }
  }

  fun upsertTrackInfoWithExtraByJsonStr(
    jsonStr: String,
    ignoreInfoExtra: Boolean = false,
  ): TrackVO {
    return execWithLogCost("upsertTrackInfoWithExtraByJsonStr") {
      // With a single string argument, this overload is chosen over the two-string one.
      // trackInfoExtra is always decoded, since it is not treated as nullable here.
      val extra = KotlinxSerializer.defaultJson.decodeFromString<TrackInfoWithExtra>(jsonStr)
      val track = KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfo>(extra.trackInfo)
      val trackExtra =
        extra.trackInfoExtra.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfoExtra?>(it) }
      // push write;
      getLoginStatusScope().launch {
        val db = getLevelDb(coroutineContext)
        // When ignoreInfoExtra is true only the trackInfo record is upserted, outside a batch and
        // with no database passed. Neither branch of this overload calls Singleton.
        if (!ignoreInfoExtra) {
          val batch = db.createBatch()
          val (track, extra) = with(TrackDomainService) { batch.upsertTrackInfoWithExtra(db,
            extra.trackInfo,
            extra.trackInfoExtra,) }
          batch.submit()
        } else {
          LevelJsonType.jsonTypeTrackInfo.upsert(track.trackId, extra.trackInfo)
        }
      }
      TrackVO(track, trackExtra)
    }
  }

  /**
   * 是否允许读取 trackInfo;
   * 1. 如果不在需付费范围，则允许;
   * 2. 如果是正常免费的 type2 拓展信息(免费后免费/付费后付费), 则允许
   * 3. 如果在已付费的 JSON 数据中，则允许;
   * 4. 如果在已付费的拓展信息中，则允许;
   */
  internal suspend fun isFreeToGetAudioInfo(trackId: String): Boolean {
    // this account is always allowed
    if (getVid(coroutineContext) == 370787408L) {
      return true
    }
    // Checks run from broad to specific and return on the first match, so the album record is only
    // fetched when album info is not normal free. Exceptions from the AlbumService calls are not
    // caught here.
    val trackInfo = AlbumService.getOrSyncTrackInfo(trackId)
    if (!trackInfo.payType.isMemberPayType) {
      getLogger().debug(TAG, "isAbleToGetAudioInfo: $trackId not member pay type ${trackInfo.payType.toString(radix = 16)}")
      return true
    }
    val albumId = trackInfo.albumId
    val albumInfo = AlbumService.getOrSyncAlbumInfo(albumId)
    // 如果是普通免费，则不会同步 album;
    if (albumInfo.isNormalFree) {
      getLogger().debug(TAG, "isAbleToGetAudioInfo: $trackId ${albumInfo.albumId} normal free ${albumInfo.free}")
      return true
    }
    val album = AlbumService.getOrSyncAlbum(albumId)
    // 已付费的;
    if (album.paidTracks.contains(trackId)) {
      getLogger().debug(TAG, "isAbleToGetAudioInfo: $trackId ${trackInfo.albumId} in paid tracks ${album.paidTracks.joinToString()}")
      return true
    }
    // 已经付费 extra;
    val trackExtra =
      LevelJsonType.jsonTypeTrackInfoExtra.select(trackId, getLevelDb(coroutineContext), false, null)
        ?.let { KotlinxSerializer.defaultJson.decodeFromJsonElement<TrackInfoExtra?>(it) }
    // A missing extra record, or one whose paid is not true, falls through to false.
    if (trackExtra?.paid == true) {
      getLogger().debug(TAG, "isAbleToGetAudioInfo: $trackId paid for extra")
      return true
    }
    return false
  }

  // Logs the call, its result and the time it took; failures are logged and rethrown.
  private inline fun <T> execWithLogCost(name: String, block: () -> T): T {
    getLogger().debug(
      TAG,
      "$name: called ${if (getLoginStatusScopeNullable() == null) "not login" else ""} ${emptyArray<Any?>().joinToString().atMost(600)}",
    )
    val time = CurrentTime()
    try {
      val ret = block()
      // Unit results are logged only in debug mode; null is not Unit, so it logs as ret null.
      if (ret != Unit || getDebugMode()) {
        val desc = when (ret) {
          is Unit -> ""
          is ByteArray -> "Bytes(${ret.size}), "
          else -> "ret ${ret.toString().atMost(1000)},"
        }
        getLogger().debug(TAG, "$name: ${desc}cost ${CurrentTime().minus(time).millTime()}")
      }
      return ret
    } catch (e: HearHttpException) {
      getLogger().warn(TAG, "$name: http req failed, ${e.error} cost ${CurrentTime().minus(time).millTime()}, ${e.url}")
      throw e
    } catch (e: Throwable) {
      getLogger().warn(TAG, "$name: run failed, cost ${CurrentTime().minus(time).millTime()}", e)
      throw e
    }
  }
}
