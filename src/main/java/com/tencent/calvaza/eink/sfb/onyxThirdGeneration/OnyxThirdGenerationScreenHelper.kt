/*
 * Maps the app's screen controls onto the OnyxSdk singleton and EpdController: cold and warm front
 * light, global contrast, system refresh mode, and e-ink refreshes of one view or of the whole
 * display. The class keeps no state. Each getter reads from OnyxSdk.getInstance() at call time and
 * each setter writes straight through. Light levels are positions in the SDK's list of allowed
 * values, held to 0..10, not raw brightness values. Brightness and the debug light values are not
 * backed here and read as 0 or false.
 */
package com.tencent.calvaza.eink.sfb.onyxThirdGeneration

import android.graphics.Rect
import android.view.View
import com.onyx.android.sdk.api.device.epd.EpdController
import com.onyx.android.sdk.api.device.epd.UpdateMode
import com.onyx.android.sdk.api.device.epd.UpdateOption
import com.onyx.calvaza.api.OnyxSdk
import com.tencent.calvaza.eink.sfb.screen.ScreenHelper
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode

class OnyxThirdGenerationScreenHelper: ScreenHelper() {
    override fun init() {

    }

    override fun isColdLightEnable(): Boolean {
        return OnyxSdk.getInstance().isColdLightOn
    }

    override fun setColdLightEnable(enable: Boolean) {
        if (enable) {
            OnyxSdk.getInstance().openColdLight()
        } else {
            OnyxSdk.getInstance().closeColdLight()
        }
    }

    override fun getColdLightDebug(): Int {
        return 0
    }

    override fun setColdLightDebug(value: Int) {

    }

    override fun getColdLightLevel(): Int {
        val lightValues = OnyxSdk.getInstance().coldLightValues
        val currentValue = OnyxSdk.getInstance().currentColdLightValue
        // The level is the count of allowed values below the current one, which is the current
        // value's index when it appears in the list. For example, values [0, 5, 10, 20] with a
        // current value of 10 give 2. An empty list gives 0, and a current value above every entry
        // gives the list size.
        val cursor = lightValues.count { it < currentValue }
        // The cap keeps the reported level inside the 0..10 range that setColdLightLevel accepts.
        return cursor.coerceAtMost(10)
    }

    override fun setColdLightLevel(level: Int) {
        // Out-of-range levels are clamped to 0..10. An index past the end of the SDK list, such as
        // 10 with only 8 values, makes getOrNull return null, and the value 1 is sent instead.
        val index = level.coerceAtLeast(0).coerceAtMost(10)
        val value = OnyxSdk.getInstance().coldLightValues
        OnyxSdk.getInstance().setColdLightValue(value.getOrNull(index) ?: 1)
    }

    override fun isWarmLightEnable(): Boolean {
        return OnyxSdk.getInstance().isWarmLightOn
    }

    override fun setWarmLightEnable(enable: Boolean) {
        if (enable) {
            OnyxSdk.getInstance().openWarmLight()
        } else {
            OnyxSdk.getInstance().closeWarmLight()
        }
    }

    override fun getWarmLightDebug(): Int {
        return 0
    }

    override fun setWarmLightDebug(value: Int) {

    }

    override fun getWarmLightLevel(): Int {
        val lightValues = OnyxSdk.getInstance().warmLightValues
        val currentValue = OnyxSdk.getInstance().currentWarmLightValue
        // Uses the same counting and cap as getColdLightLevel, applied to the warm light list.
        val cursor = lightValues.count { it < currentValue }
        return cursor.coerceAtMost(10)
    }

    override fun setWarmLightLevel(level: Int) {
        // Uses the same clamp and the same fallback to 1 as setColdLightLevel.
        val index = level.coerceAtLeast(0).coerceAtMost(10)
        val value = OnyxSdk.getInstance().warmLightValues
        OnyxSdk.getInstance().setWarmLightValue(value.getOrNull(index) ?: 1)
    }

    override fun isBrightEnable(): Boolean {
        return false
    }

    override fun setBrightEnable(enable: Boolean) {

    }

    override fun getBrightLevel(): Int {
        return 0
    }

    override fun setBrightLevel(value: Int) {

    }

    override fun getContrastLevel(): Int {
        // Integer division by 9 inverts setContrastLevel's multiply. A level written there reads
        // back unchanged, while an SDK value that is not a multiple of 9, such as 40, reads as 4.
        return OnyxSdk.getInstance().currentGlobalContrast / 9
    }

    override fun setContrastLevel(level: Int) {
        OnyxSdk.getInstance().setGlobalContrast(level * 9)
    }

    override fun getScreenMode(): ScreenMode {
        val currentMode = OnyxSdk.getInstance().systemRefreshMode
        // Only UpdateOption.NORMAL maps to Normal. Any other SDK mode, not just FAST_QUALITY, is
        // reported as Fast.
        return when (currentMode) {
            UpdateOption.NORMAL -> ScreenMode.Normal
            else -> ScreenMode.Fast
        }
    }

    override fun setScreenMode(mode: ScreenMode) {
        when (mode) {
            ScreenMode.Normal -> {
                OnyxSdk.getInstance().systemRefreshMode = UpdateOption.NORMAL
            }
            ScreenMode.Fast -> {
                OnyxSdk.getInstance().systemRefreshMode = UpdateOption.FAST_QUALITY
            }
        }
    }

    override fun refreshView(view: View, rect: Rect?) {
        if (rect != null) {
            // Refreshes just the given rectangle's left, top, right and bottom region with GC4. A
            // null rect refreshes the whole view instead.
            EpdController.refreshScreenRegion(view, rect.left, rect.top, rect.right, rect.bottom, UpdateMode.GC4)
        } else {
            EpdController.refreshScreen(view, UpdateMode.GC4)
        }
    }

    override fun refreshScreen() {
        // Repaints the whole display with UpdateMode.GC, unlike refreshView, which uses GC4.
        EpdController.repaintEveryThing(UpdateMode.GC)
    }
}
