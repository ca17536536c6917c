/*
 * Points CacheUtils at the offline directory; omitting the argument keeps the default.
 */
package com.tencent.calvaza.mpoffline

import com.tencent.calvaza.mpoffline.util.CacheUtils

object MPOfflineModule {

    fun init(offlineDirectory: String = CacheUtils.OFFLINE_DIR) {
        CacheUtils.offlineDirectory = offlineDirectory
    }
}
