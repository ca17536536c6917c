/*
 * Shares one process-wide, observable play status that stays null until a value is assigned.
 */
package com.tencent.calvaza.ds.fragment

import com.tencent.calvaza.ds.player.RnGetPlayStatusResult

import kotlinx.coroutines.flow.MutableStateFlow

object PlayStatus {
    /**
     * 当前播放状态
     */
    val mCurrentPlayStatus = MutableStateFlow<RnGetPlayStatusResult?>(null)
}
