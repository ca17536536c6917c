/*
 * Persists the wave filter setting, then mirrors it into AudioService's wave filter flow; the
 * write completes before observers are notified.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.kv.AudioWaveFilterLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.writeBool
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setWaveFilter(open: Boolean) {
    getLevelDb(coroutineContext).writeBool(AudioWaveFilterLevelDBLocalDataKey, open)
    AudioService.innerIsWaveFilterFlow.value = open
}
