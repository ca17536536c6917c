package com.tencent.calvaza.eink.sfbd.screen

import android.graphics.Rect
import android.view.View

/**
 * Each light has a separate level and enable flag, and no level range is declared here. The values
 * are getter/setter pairs, which the device helpers implement; ScreenHelper also gives them as
 * properties.
 */
interface BaseScreenHelper {
    fun getScreenMode(): ScreenMode
    fun setScreenMode(mode: ScreenMode)
    fun getWarmLightDebug(): Int
    fun setWarmLightDebug(value: Int)
    fun getColdLightDebug(): Int
    fun setColdLightDebug(value: Int)
    /**
     * screen contrast level
     */
    fun getContrastLevel(): Int
    fun setContrastLevel(level: Int)
    /**
     * front light level
     */
    fun getBrightLevel(): Int
    fun setBrightLevel(value: Int)
    /**
     * front light state
     */
    fun isBrightEnable(): Boolean
    fun setBrightEnable(enable: Boolean)
    /**
     * warm front light level
     */
    fun getWarmLightLevel(): Int
    fun setWarmLightLevel(level: Int)
    /**
     * warm front light state
     */
    fun isWarmLightEnable(): Boolean
    fun setWarmLightEnable(enable: Boolean)
    /**
     * cold front light level
     */
    fun getColdLightLevel(): Int
    fun setColdLightLevel(level: Int)
    /**
     * cold front light state
     */
    fun isColdLightEnable(): Boolean
    fun setColdLightEnable(enable: Boolean)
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
