/*
 * Translates the app's 0 to 10 light-level scale into raw cold and warm light values through two
 * lookup tables, and forwards contrast, refresh and screen-mode calls to SysLibHelper. The level
 * getters map the current raw value back to its table index, so a raw value missing from a table
 * reads as level 0. The enable toggles keep the last index in instance fields, so turning a light
 * off and on again restores its level only through the same instance.
 */
package com.tencent.calvaza.eink.sfb.rk

import android.graphics.Rect
import android.util.Log
import android.view.View
import com.digital.syslib.SysLibHelper
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.eink.sfb.screen.ScreenHelper
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode

class RKScreenHelper : ScreenHelper() {
  companion object {
    private const val TAG = "RKScreenHelper"
    private var factor = 1.0f
    /**
     * The index is the level and the element is the raw cold value. factor is read once, when the
     * companion initializes, so changing it later does not rescale either list.
     */
    private val colds = listOf(
      0f * factor,
      75f * factor,
      95f * factor,
      115f * factor,
      135f * factor,
      155f * factor,
      175f * factor,
      195f * factor,
      215f * factor,
      235f * factor,
      255f * factor,
    )
    private val warms = listOf(
      0f * factor,
      50f * factor,
      63f * factor,
      76f * factor,
      90f * factor,
      103f * factor,
      116f * factor,
      130f * factor,
      143f * factor,
      156f * factor,
      170f * factor,
    )
  }

  override fun init() {
  }

  override fun refreshView(view: View, rect: Rect?) {
  }

  override fun refreshScreen() {
    SysLibHelper.refreshScreen()
  }

  override fun getBrightLevel(): Int = getColdLightLevel()

  override fun getColdLightDebug(): Int = SysLibHelper.coldLightLevel

  override fun getColdLightLevel(): Int {
    // Needs an exact match: raw 115 gives index 3, while raw 120 finds nothing, and the resulting
    // -1 is coerced to 0.
    return colds.indexOfFirst {
      it.toInt() == SysLibHelper.coldLightLevel
    }.coerceAtLeast(0).coerceAtMost(colds.size - 1)
  }

  override fun getContrastLevel(): Int = SysLibHelper.contrastLevel

  /**
   * Only "7" reads as Normal. Any other string, including the "15" that setScreenMode writes,
   * reads as Fast.
   */
  override fun getScreenMode(): ScreenMode = when (SysLibHelper.screenMode) {
    "7" -> ScreenMode.Normal
    else -> ScreenMode.Fast
  }

  override fun getWarmLightDebug(): Int = SysLibHelper.warmLightLevel

  override fun getWarmLightLevel(): Int {
    return warms.indexOfFirst {
      it.toInt() == SysLibHelper.warmLightLevel
    }.coerceAtLeast(0).coerceAtMost(warms.size - 1)
  }

  override fun isBrightEnable(): Boolean = isColdLightEnable()

  override fun isColdLightEnable(): Boolean = getColdLightLevel() > 0

  override fun isWarmLightEnable(): Boolean = getWarmLightLevel() > 0

  override fun setBrightEnable(enable: Boolean) {
    setColdLightEnable(enable)
  }

  override fun setBrightLevel(value: Int) {
    // Both channels get the same index, so level 5 sets warm to 103 and cold to 155.
    setWarmLightLevel(value)
    setColdLightLevel(value)
  }

  override fun setColdLightDebug(value: Int) {
    SysLibHelper.coldLightLevel = value
  }

  private var oldColdLevel = 0

  override fun setColdLightEnable(enable: Boolean) {
    if (enable) {
      // If nothing has been saved yet, oldColdLevel is 0 and is raised to index 1, which is raw
      // 75.
      if (getColdLightLevel() <= 0) setColdLightLevel(oldColdLevel.coerceAtLeast(1))
    } else {
      if (getColdLightLevel() != 0) {
        // Saves the table index rather than the raw value, so enabling can pass it straight to
        // setColdLightLevel.
        oldColdLevel = getColdLightLevel()
        SysLibHelper.coldLightLevel = 0
      }
    }
  }

  override fun setColdLightLevel(level: Int) {
    // level must be in 0..10, or colds[level] throws.
    SysLibHelper.coldLightLevel = colds[level].toInt()
  }

  override fun setContrastLevel(level: Int) {
    ELog.log(Log.INFO, TAG, "setContrastLevel: $level")
    SysLibHelper.contrastLevel = level
  }

  override fun setScreenMode(mode: ScreenMode) {
    if (mode == ScreenMode.Normal) {
      SysLibHelper.screenMode = "7"
    } else {
      SysLibHelper.screenMode = "15"
    }
  }

  override fun setWarmLightDebug(value: Int) {
    SysLibHelper.warmLightLevel = value
  }

  private var oldWarmLevel = 0

  override fun setWarmLightEnable(enable: Boolean) {
    if (enable) {
      // Mirrors the cold path, except the fallback index 1 here is raw 50.
      if (getWarmLightLevel() <= 0) setWarmLightLevel(oldWarmLevel.coerceAtLeast(1))
    } else {
      if (getWarmLightLevel() != 0) {
        oldWarmLevel = getWarmLightLevel()
        SysLibHelper.warmLightLevel = 0
      }
    }
  }

  override fun setWarmLightLevel(level: Int) {
    // level must be in 0..10, or warms[level] throws.
    SysLibHelper.warmLightLevel = warms[level].toInt()
  }

}
