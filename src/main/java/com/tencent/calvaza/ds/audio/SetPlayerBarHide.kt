/*
 * Hides the player bar by writing false to its stored flag and then publishing false on
 * AudioService's player-bar flow.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.kv.AudioPlayerBarShowLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.writeBool
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setPlayerBarHide() {
    getLevelDb(coroutineContext).writeBool(AudioPlayerBarShowLevelDBLocalDataKey, false)
    AudioService.innerIsPlayerBarOpenFlow.value = false
}
