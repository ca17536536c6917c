/*
 * Looks up MP info by id through MpService's local lookup; null passes through.
 */
package com.tencent.calvaza.audio

import com.tencent.calvaza.ds.mp.MpInfo
import com.tencent.calvaza.ds.mp.MpService

internal suspend fun loadMpInfo(id: String): MpInfo? {
    return MpService.getLocalMpInfo(id)
}
