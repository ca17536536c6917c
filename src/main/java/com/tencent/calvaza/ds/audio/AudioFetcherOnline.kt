package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.AudioUrlLevelDBLocalDataKey
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.remote.error.HearHttpException
import kotlinx.serialization.encodeToString
import kotlin.coroutines.coroutineContext

/**
 * Fetches a track's play url from the server (AudioRemoteService.getUrl) and stores the track's
 * audio info (gain, content range) in the level db under the audio id and type of the response.
 * A -2822 (no right to play the track) comes back as a result carrying the error and an empty url;
 * any other error is thrown.
 */
object AudioFetcherOnline {
    suspend fun fetchUrl(trackId: String, type: Int, quality: Int): AudioInfoWithUrl {
        return try {
            val result = AudioRemoteService.getUrl(trackId, type, quality)
            val info = AudioInfo(trackId, result.audioGain, result.contentMsStart, result.contentMsEnd)
            coroutineContext.getLevelDb().put(
                AudioUrlLevelDBLocalDataKey(result.audioId, result.type),
                KotlinxSerializer.defaultJson.encodeToString(info)
            )
            AudioInfoWithUrl(result, info, null)
        } catch (exception: HearHttpException) {
            if (exception.errorCode != -2822) {
                throw exception
            }
            logger.debug("AudioService", "fetchUrl: no right to play $trackId")
            AudioInfoWithUrl(GetAudioUrlResp("", 0, null, ""), AudioInfo(trackId), exception)
        }
    }
}
