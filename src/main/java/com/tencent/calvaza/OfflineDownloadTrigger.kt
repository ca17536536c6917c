/*
 * Starts the next offline book download only when the first argument is true.
 */
package com.tencent.calvaza

import com.tencent.calvaza.offline.model.OfflineDownload

// 下载离线书
object OfflineDownloadTrigger: (Boolean, Boolean) -> Unit {
    override fun invoke(p1: Boolean, p2: Boolean) {
        if (p1) {
            OfflineDownload.downloadNextOfflineBook()
        }
    }
}
