package com.tencent.calvaza.ds.player

import com.tencent.calvaza.modulecontext.ModuleContext

/**
 * Tells the user that an uploaded book is listened to by paying members only (the player's play
 * commands check the membership first). Call on the main thread.
 */
internal fun showUploadTtsNeedMemberNotice() {
    ModuleContext.showNeedMemberTips()
}
