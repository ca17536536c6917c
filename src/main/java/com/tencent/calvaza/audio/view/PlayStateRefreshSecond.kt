/*
 * Calls refreshPlayState on the toolbar with no condition or logging.
 */
package com.tencent.calvaza.audio.view

private suspend inline fun PlayerToolbar.refreshPlayStateSecond() {
    refreshPlayState()
}
