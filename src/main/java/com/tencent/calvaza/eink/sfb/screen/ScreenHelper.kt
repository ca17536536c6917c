/*
 * Gives Kotlin property syntax over the screen settings of BaseScreenHelper. Each property stores
 * nothing and forwards every read and write to the matching interface getter or setter. The
 * subclass's implementation therefore always supplies the current value.
 */
package com.tencent.calvaza.eink.sfb.screen

import com.tencent.calvaza.eink.sfbd.screen.BaseScreenHelper
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode

/**
 * Declares no abstract members, so subclasses must implement all of BaseScreenHelper. Its getter/setter
 * pairs are also readable and writable here as properties (screenHelper.brightLevel = 3).
 */
abstract class ScreenHelper : BaseScreenHelper {
    var screenMode: ScreenMode
        @JvmName("screenModeValue") get() = getScreenMode()
        @JvmName("screenModeValue") set(value) = setScreenMode(value)

    var warmLightDebug: Int
        @JvmName("warmLightDebugValue") get() = getWarmLightDebug()
        @JvmName("warmLightDebugValue") set(value) = setWarmLightDebug(value)

    var coldLightDebug: Int
        @JvmName("coldLightDebugValue") get() = getColdLightDebug()
        @JvmName("coldLightDebugValue") set(value) = setColdLightDebug(value)

    var contrastLevel: Int
        @JvmName("contrastLevelValue") get() = getContrastLevel()
        @JvmName("contrastLevelValue") set(value) = setContrastLevel(value)

    /**
     * No range check happens here: any value goes straight to setBrightLevel.
     */
    var brightLevel: Int
        @JvmName("brightLevelValue") get() = getBrightLevel()
        @JvmName("brightLevelValue") set(value) = setBrightLevel(value)

    /**
     * For an is-prefixed property, Kotlin names the accessors isBrightEnable and setBrightEnable,
     * which are again the interface's own names. That is why these are renamed too.
     */
    var isBrightEnable: Boolean
        @JvmName("isBrightEnableValue") get() = isBrightEnable()
        @JvmName("isBrightEnableValue") set(value) = setBrightEnable(value)

    var warmLightLevel: Int
        @JvmName("warmLightLevelValue") get() = getWarmLightLevel()
        @JvmName("warmLightLevelValue") set(value) = setWarmLightLevel(value)

    var isWarmLightEnable: Boolean
        @JvmName("isWarmLightEnableValue") get() = isWarmLightEnable()
        @JvmName("isWarmLightEnableValue") set(value) = setWarmLightEnable(value)

    var coldLightLevel: Int
        @JvmName("coldLightLevelValue") get() = getColdLightLevel()
        @JvmName("coldLightLevelValue") set(value) = setColdLightLevel(value)

    var isColdLightEnable: Boolean
        @JvmName("isColdLightEnableValue") get() = isColdLightEnable()
        @JvmName("isColdLightEnableValue") set(value) = setColdLightEnable(value)
}
