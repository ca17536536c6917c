/*
 * Stores the skip setting in LevelDB first, then publishes the same value on AudioService's skip
 * flow so observers see it.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.coroutines.getLevelDb
import com.tencent.calvaza.ds.kv.AudioSkipLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.writeBool
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.setSkipOpen(open: Boolean) {
    getLevelDb(coroutineContext).writeBool(AudioSkipLevelDBLocalDataKey, open)
    AudioService.innerIsSkipFlow.value = open
}
