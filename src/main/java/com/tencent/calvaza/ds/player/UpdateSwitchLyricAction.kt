/*
 * Private wrapper that hands the lyric-switch update to ReactNativePlayerService.
 */
package com.tencent.calvaza.ds.player

private suspend fun updateSwitchLyricAction() {
    ReactNativePlayerService.updateSwitchLyric()
}
