package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.album.AlbumInfo
import com.tencent.calvaza.easylog.ELog

// Failures are logged instead of being propagated to the caller.
internal suspend fun WHPlayerFragment.showProgressPopupIfNeeded(info: AlbumInfo) {
    try {
        // Only albums whose type is 1 get the popup; any other type does nothing.
        if (info.type == 1) {
            showProgressPopup()
        }
    } catch (e: Throwable) {
        ELog.log(6, "launchWithLoginStatusScope", "launchWithLoginStatusScope error: ", e)
    }
}
