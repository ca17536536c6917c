/*
 * Passes this toolbar's context to the type-level PlayerToolbar.jump call.
 */
package com.tencent.calvaza.audio.view

private inline fun PlayerToolbar.jumpFromPlayOrPause() {
    PlayerToolbar.jump(context)
}
