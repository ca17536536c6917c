/*
 * Maps the app's screen settings onto the Onyx SDK and EPD controller for an e-ink device.
 * Front-light levels are shown as an index from 0 to 10 into the SDK's list of raw light values,
 * worked out by counting values below the current one when read and by indexing the list when
 * written. Contrast is scaled by 9 each way, refresh goes through EpdController update modes, and
 * the combined brightness calls are built from the separate cold and warm light calls.
 */
package com.tencent.calvaza.eink.sfb.onyx

import android.graphics.Rect
import android.view.View
import com.onyx.android.sdk.api.device.epd.EpdController
import com.onyx.android.sdk.api.device.epd.UpdateMode
import com.onyx.android.sdk.api.device.epd.UpdateOption
import com.onyx.calvaza.api.OnyxSdk
import com.tencent.calvaza.eink.sfb.screen.ScreenHelper
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode

class OnyxScreenHelper : ScreenHelper() {
    override fun getBrightLevel(): Int {
        return getWarmLightLevel()
    }

    override fun getColdLightDebug(): Int {
        return 0
    }

    override fun getColdLightLevel(): Int {
        val values = OnyxSdk.getInstance().getColdLightValues()
        val currentColdLightValue = OnyxSdk.getInstance().getCurrentColdLightValue()
        // Counts the raw values below the current one and caps the result at 10. Example: values
        // [10, 20, 30, 40] with current 25 gives level 2.
        val index = values.count { it < currentColdLightValue }
        return index.coerceAtMost(10)
    }

    override fun getContrastLevel(): Int {
        // Integer division by 9 reverses setContrastLevel: a global contrast of 45 reads as level
        // 5, and 50 also reads as 5.
        return OnyxSdk.getInstance().getCurrentGlobalContrast() / 9
    }

    override fun getScreenMode(): ScreenMode {
        val updateOption = OnyxSdk.getInstance().getSystemRefreshMode()
        // Only NORMAL reads as Normal; any other system refresh option, not just FAST_QUALITY,
        // reads as Fast.
        return if (updateOption == UpdateOption.NORMAL) {
            ScreenMode.Normal
        } else {
            ScreenMode.Fast
        }
    }

    override fun getWarmLightDebug(): Int {
        return 0
    }

    override fun getWarmLightLevel(): Int {
        val values = OnyxSdk.getInstance().getWarmLightValues()
        val currentWarmLightValue = OnyxSdk.getInstance().getCurrentWarmLightValue()
        val index = values.count { it < currentWarmLightValue }
        return index.coerceAtMost(10)
    }

    override fun init() {

    }

    override fun isBrightEnable(): Boolean {
        return isColdLightEnable()
    }

    override fun isColdLightEnable(): Boolean {
        return OnyxSdk.getInstance().isColdLightOn()
    }

    override fun isWarmLightEnable(): Boolean {
        return OnyxSdk.getInstance().isWarmLightOn()
    }

    override fun refreshScreen() {
        EpdController.repaintEveryThing(UpdateMode.GC)
    }

    override fun refreshView(view: View, rect: Rect?) {
        // GC4 is used for both cases: a given rect refreshes just that region of the view, a null
        // rect refreshes the whole view.
        val mode = UpdateMode.GC4
        rect?.let {
            EpdController.refreshScreenRegion(view, it.left, it.top, it.right, it.bottom, mode)
        } ?: EpdController.refreshScreen(view, mode)
    }

    override fun setBrightEnable(enable: Boolean) {
        setColdLightEnable(enable)
        setWarmLightEnable(enable)
    }

    override fun setBrightLevel(value: Int) {
        setWarmLightLevel(value)
        setColdLightLevel(value)
    }

    override fun setColdLightDebug(value: Int) {
    }

    override fun setColdLightEnable(enable: Boolean) {
        if (enable) {
            OnyxSdk.getInstance().openColdLight()
        } else {
            OnyxSdk.getInstance().closeColdLight()
        }
    }

    override fun setColdLightLevel(level: Int) {
        // The level is clamped to 0..10 and used as an index into the raw values. If the list is
        // shorter than the index, the raw value 1 is written instead: with five values, level 7
        // writes 1.
        val value = level.coerceAtLeast(0).coerceAtMost(10)
        val colorLightValues = OnyxSdk.getInstance().getColdLightValues()
        OnyxSdk.getInstance().setColdLightValue(colorLightValues.getOrNull(value) ?: 1)
    }

    override fun setContrastLevel(level: Int) {
        // Level 5 becomes a global contrast of 45.
        OnyxSdk.getInstance().setGlobalContrast(level * 9)
    }

    override fun setScreenMode(mode: ScreenMode) {
        when (mode) {
            ScreenMode.Normal -> {
                OnyxSdk.getInstance().setSystemRefreshMode(UpdateOption.NORMAL)
            }
            ScreenMode.Fast -> {
                OnyxSdk.getInstance().setSystemRefreshMode(UpdateOption.FAST_QUALITY)
            }
        }
    }

    override fun setWarmLightDebug(value: Int) {
    }

    override fun setWarmLightEnable(enable: Boolean) {
        if (enable) {
            OnyxSdk.getInstance().openWarmLight()
        } else {
            OnyxSdk.getInstance().closeWarmLight()
        }
    }

    override fun setWarmLightLevel(level: Int) {
        // Same rule as the cold light: clamp to 0..10, index the raw list, and fall back to raw
        // value 1 when the index is past its end.
        val value = level.coerceAtLeast(0).coerceAtMost(10)
        val warmLightValues = OnyxSdk.getInstance().getWarmLightValues()
        OnyxSdk.getInstance().setWarmLightValue(warmLightValues.getOrNull(value) ?: 1)
    }
}
