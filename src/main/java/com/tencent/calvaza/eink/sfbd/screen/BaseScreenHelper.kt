package com.tencent.calvaza.eink.sfbd.screen

import android.graphics.Rect
import android.view.View

/**
 * Each light has a separate level and enable flag, and no level range is declared here.
 */
interface BaseScreenHelper {
    var screenMode: ScreenMode
    var warmLightDebug: Int
    var coldLightDebug: Int
    /**
     * screen contrast level
     */
    var contrastLevel: Int
    /**
     * front light level
     */
    var brightLevel: Int
    /**
     * front light state
     */
    var isBrightEnable: Boolean
    /**
     * warm front light level
     */
    var warmLightLevel: Int
    /**
     * warm front light state
     */
    var isWarmLightEnable: Boolean
    /**
     * cold front light level
     */
    var coldLightLevel: Int
    /**
     * cold front light state
     */
    var isColdLightEnable: Boolean
    /**
     * do refresh screen
     */
    fun refreshScreen()
    /**
     * do refresh screen part
     */
    fun refreshView(view: View, rect: Rect?)
    /**
     * refreshView takes a nullable rect, so implementations must handle null.
     */
    fun init()
}
