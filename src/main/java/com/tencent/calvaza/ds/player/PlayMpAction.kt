/*
 * Starts playback of one item through WRAudioUtils, forwarding the command's reviewId.
 */
package com.tencent.calvaza.ds.player

import com.tencent.calvaza.audio.WRAudioUtils

internal suspend fun playMpAction(command: RnPlayerCommand, itemId: String, mpId: String) {
    val reviewId = command.reviewId
    WRAudioUtils.createMpPlayAction(itemId, mpId, reviewId)
}
