/*
 * Fetches a playable URL for a track from AudioRemoteService, caches the returned gain and content
 * range as JSON in the coroutine's LevelDB, and wraps the outcome in AudioInfoWithUrl. Tracks that
 * failed with error code -2822 are remembered in AudioService.fetchUrlCheckTracks. A later fetch
 * for such a track goes ahead only if the track is free or the member card summary reports a
 * paying benefit; otherwise an error result is returned without a request.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.account.isPayingBenefit
import com.tencent.calvaza.ds.album.TrackService
import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.AudioUrlLevelDBLocalDataKey
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.remote.error.ErrorInfo
import com.tencent.calvaza.ds.remote.error.HearHttpException
import com.tencent.calvaza.membercardservice.model.MemberCardService
import com.tencent.calvaza.network.WRKotlinService
import kotlinx.serialization.encodeToString
import kotlin.coroutines.coroutineContext

internal suspend fun innerFetchUrl(trackId: String, type: Int, quality: Int): AudioInfoWithUrl {
    val inFailed = AudioService.fetchUrlCheckTracks.findIndex(trackId)
    // A listed track is removed from the list only after passing the free or membership check, so
    // the remote call below gets one fresh try.
    if (inFailed != null) {
        logger.debug("AudioService", "innerFetchUrl: in failed list $trackId $inFailed")
        val freeToGetAudioInfo = TrackService.isFreeToGetAudioInfo(trackId)
        if (freeToGetAudioInfo) {
            logger.debug("AudioService", "innerFetchUrl: is free for $trackId")
        } else {
            // toBlocking().first() blocks the current thread until the summary arrives instead of
            // suspending.
            val memberCardSummary = WRKotlinService
                    .of(MemberCardService::class.java)
                    .syncMemberCardSummary("", 1)
                    .toBlocking()
                    .first()
            val memberCard = memberCardSummary.isPayingBenefit()
            logger.debug("AudioService", "innerFetchUrl: check member card $trackId isPayingBenefit:${memberCard}")
            if (memberCard) {
                logger.debug("AudioService", "innerFetchUrl: has member card $trackId")
            } else {
                logger.debug("AudioService", "innerFetchUrl: no member card $trackId, just mark failed")
                // The error result has an empty response, a bare AudioInfo and a locally built
                // exception with code -2822, the same shape the catch block returns for a
                // server-side -2822.
                return AudioInfoWithUrl(
                        GetAudioUrlResp("", 0, null, ""),
                        AudioInfo(trackId),
                        HearHttpException(
                                ErrorInfo(-2822)
                        )
                )
            }
        }
        val pop = AudioService.fetchUrlCheckTracks.pop(inFailed)
        logger.debug("AudioService", "innerFetchUrl: check playable, pop $trackId $pop")
    }
    logger.debug("AudioService", "innerFetchUrl: start $trackId")
    return try {
        val result = AudioRemoteService.getUrl(trackId, type, quality)
        val newAudioInfo = AudioInfo(
                trackId,
                result.audioGain,
                result.contentMsStart,
                result.contentMsEnd
        )

        val db = coroutineContext.getLevelDb()
        // The cache key uses the audio id and type from the response, not the requested trackId
        // and type.
        db.put(
                AudioUrlLevelDBLocalDataKey(result.audioId, result.type),
                KotlinxSerializer.defaultJson.encodeToString(newAudioInfo)
        )
        AudioInfoWithUrl(result, newAudioInfo, null)
    } catch (exception: HearHttpException) {
        if (exception.errorCode == -2822) {
            // The index check keeps the failed list free of duplicate entries for a track.
            if (AudioService.fetchUrlCheckTracks.findIndex(trackId) == null) {
                val push = AudioService.fetchUrlCheckTracks.push(trackId)
                logger.debug("AudioService", "innerFetchUrl: push to failed list $trackId $push")
            }
            val memberCardSummary = WRKotlinService
                    .of(MemberCardService::class.java)
                    .syncMemberCardSummary("", 1)
                    .toBlocking()
                    .first()
            val memberCard = memberCardSummary.isPayingBenefit()
            AudioInfoWithUrl(GetAudioUrlResp("", 0, null, ""), AudioInfo(trackId), exception)
        } else {
            // Only -2822 becomes a returned result; every other HTTP error propagates to the
            // caller.
            throw exception
        }
    }
}
