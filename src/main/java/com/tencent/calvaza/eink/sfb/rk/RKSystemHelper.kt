/*
 * Adapts the SystemHelper contract to SysLibHelper, mostly by forwarding each call unchanged.
 * init, the pad case, the network-off timeout and local log saving do nothing here, and the pad
 * case always reads as disabled.
 */
package com.tencent.calvaza.eink.sfb.rk

import android.content.Intent
import com.digital.syslib.SysLibHelper
import com.tencent.calvaza.eink.sfb.system.SystemHelper
import com.tencent.calvaza.eink.sfbd.system.SystemInfo
import com.tencent.calvaza.eink.sfbd.system.SystemUpdateListener

class RKSystemHelper : SystemHelper() {
  companion object {
    private const val TAG = "RKSystemHelper"
  }

  override fun init() {
  }

  override fun doFactoryReset(): Boolean = SysLibHelper.doFactoryReset()

  override fun sendFeedback(desc: String) {
    SysLibHelper.sendFeedback(desc)
  }

  /**
   * Only the path reaches SysLibHelper; the listener is not passed on, so it receives nothing from
   * this helper.
   */
  override fun buildSystemUpdateIntent(
    path: String?,
    listener: SystemUpdateListener?
  ): Intent? = SysLibHelper.buildSystemUpdateIntent(path)

  /**
   * The four values are passed by position: system info, serial, vcom, waveform. They must follow
   * SystemInfo's parameter order.
   */
  override fun getCurrentSystemInfo(): SystemInfo = SystemInfo(
    SysLibHelper.currentSystemInfo,
    SysLibHelper.sn,
    SysLibHelper.vcom,
    SysLibHelper.waveform,
  )

  /**
   * A fixed nickname that does not depend on any value read from the device.
   */
  override fun getCurrentSystemNickName(): String = "RK"

  override fun getCurrentSystemVersion(): Int = SysLibHelper.currentSystemVersion

  override fun isADBEnable(): Boolean = SysLibHelper.isADBEnable

  override fun isSafeToFactoryReset(): Boolean = SysLibHelper.isSafeToFactoryReset()

  override fun setADBEnable(enable: Boolean) {
    SysLibHelper.isADBEnable = enable
  }

  /**
   * Integer division drops the remainder, so 90500 becomes 90.
   */
  override fun getBatteryTimeRemaining(): Int = SysLibHelper.getBatteryTimeRemaining() / 1000

  override fun getSystemMacAddress(): String = SysLibHelper.getSystemMacAddress()

  override fun onDreamingStarted() {
    SysLibHelper.onDreamingStarted()
  }

  override fun setPadCaseEnable(enable: Boolean) {
  }

  override fun setPowerOffTimeout(time: Long) {
    SysLibHelper.setPowerOffTimeout(time)
  }

  override fun setNetworkOffTimeout(time: Long) {
  }

  override fun setScreenOffTimeout(time: Long) {
    SysLibHelper.setScreenOffTimeout(time)
  }

  override fun setSwipeFromLeftEnable(enable: Boolean) {
    SysLibHelper.setSwipeFromLeftEnable(enable)
  }

  override fun enableSaveLogToLocal(enable: Boolean) {
  }

  override fun isPadCaseEnable(): Boolean = false
}
