/*
 * Fetches voices from the remote TTS service and fails with error 10007 when the list is empty. It
 * then decodes each JSON element into a TTSVoice and caches the whole response in LevelDB under
 * the global voices key.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.album.TTSVoice
import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.getLogger
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.GlobalTTSVoicesLevelDBLocalDataKey
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.decodeFromJsonElement

suspend fun DataSourceLevelDB.getTTSVoice(): List<TTSVoice> {
    val resp = TTSRemoteService.getVoices()
    getLogger().debug("TTSService", "getTTSVoice: resp $resp")
    if (resp.data.isEmpty()) {
        throw DataSourceException(10007, "empty tts voices")
    }
    // Decoding runs before the cache write, so an undecodable element throws before anything is
    // stored.
    val voices = resp.data.map {
        KotlinxSerializer.defaultJson.decodeFromJsonElement<TTSVoice>(it)
    }
    // Cache the raw response locally
    put(GlobalTTSVoicesLevelDBLocalDataKey, KotlinxSerializer.defaultJson.encodeToString(resp))
    return voices
}
