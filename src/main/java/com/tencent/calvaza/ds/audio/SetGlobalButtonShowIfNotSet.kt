/*
 * Sets the global button visibility only if no value has been stored yet, so an already stored
 * value is never overwritten.
 */
package com.tencent.calvaza.ds.audio

import com.tencent.calvaza.ds.kv.AudioGlobalButtonShowLevelDBLocalDataKey
import com.tencent.calvaza.ds.kv.DataSourceLevelDB
import com.tencent.calvaza.ds.kv.getBoolValue
import com.tencent.calvaza.ds.logger

internal suspend fun setGlobalButtonShowIfNotSet(db: DataSourceLevelDB, open: Boolean) {
    val oldShow = db.getBoolValue(AudioGlobalButtonShowLevelDBLocalDataKey)
    logger.debug("AudioService", "setGlobalButtonShowIfNotSet: $oldShow -> $open")
    // A stored false is not null, so it stays.
    if (oldShow == null) {
        AudioService.innerSetGlobalButtonShow(open, false)
    }
}
