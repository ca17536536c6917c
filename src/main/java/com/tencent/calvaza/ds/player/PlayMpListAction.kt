/*
 * Starts playback like the single-item action, but also forwards the command's list type, which
 * may be null.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.WRAudioUtils
import com.tencent.calvaza.ds.mp.MpListType

internal suspend fun playMpListAction(command: RnPlayerCommand, itemId: String, mpId: String) {
    val reviewId = command.reviewId
    val mpListType: MpListType? = command.mpListType
    WRAudioUtils.createMpPlayAction(itemId, mpId, reviewId, mpListType = mpListType)
}
