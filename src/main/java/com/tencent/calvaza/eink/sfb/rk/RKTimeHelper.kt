/*
 * Forwards time, time-zone, 24-hour and auto-time settings straight to SysLibHelper, with no
 * validation or caching. init does nothing, so an instance is ready right after construction.
 */
package com.tencent.calvaza.eink.sfb.rk

import com.digital.syslib.SysLibHelper
import com.tencent.calvaza.eink.sfb.time.TimeHelper

class RKTimeHelper : TimeHelper() {

  override fun init() {
  }

  override fun changeSystemTime(time: Long) {
    SysLibHelper.changeSystemTime(time)
  }

  /**
   * The zone id is passed through unchecked.
   */
  override fun changeSystemTimeZone(id: String) {
    SysLibHelper.changeSystemTimeZone(id)
  }

  override fun is24HourEnabled(): Boolean = SysLibHelper.is24HourEnabled()

  override fun isAutoTimeEnabled(): Boolean = SysLibHelper.isAutoTimeEnabled()

  override fun set24HourEnabled(enable: Boolean) {
    SysLibHelper.set24HourEnabled(enable)
  }

  override fun setAutoTimeEnabled(enable: Boolean) {
    SysLibHelper.setAutoTimeEnabled(enable)
  }

}
