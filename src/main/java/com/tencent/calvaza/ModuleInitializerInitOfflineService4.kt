/*
 * Hands an OfflineBook to OfflineDownload.addOfflineBook without checks of its own.
 */
package com.tencent.calvaza

import com.tencent.calvaza.model.domain.OfflineBook
import com.tencent.calvaza.offline.model.OfflineDownload

internal fun initAddOfflineBook(offlineBook: OfflineBook) {
    OfflineDownload.addOfflineBook(offlineBook)
}
