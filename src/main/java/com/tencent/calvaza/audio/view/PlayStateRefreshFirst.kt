/*
 * Calls refreshPlayState on the toolbar directly, with no visibility check.
 */
package com.tencent.calvaza.audio.view

private suspend inline fun PlayerToolbar.refreshPlayStateFirst() {
    refreshPlayState()
}
