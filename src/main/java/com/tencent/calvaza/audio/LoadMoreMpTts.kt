/*
 * Asks the iterator to load more items and logs any failure as a warning instead of passing it on.
 */
package com.tencent.calvaza.audio

import android.util.Log
import com.tencent.calvaza.ds.mp.MpListType
import com.tencent.calvaza.ds.player.MpTtsIterator
import com.tencent.calvaza.util.WRLog

suspend fun WRAudioUtils.syncMpPlayProgress(
    mpTtsIterator: MpTtsIterator,
    type: MpListType?,
    bookId: String
) {
    // Because Throwable is caught, no error from loading reaches the caller.
    try {
        mpTtsIterator.loadMore()
    } catch (exp: Throwable) {
        WRLog.log(Log.WARN, "WRAudioUtils", "createMpPlayAction: load more $type $bookId failed", exp)
    }
}
