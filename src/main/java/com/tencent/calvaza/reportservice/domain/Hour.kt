/*
 * Holds per-hour reading and listening totals tagged with a time zone; generateCurrentTimeZone
 * formats the device offset as a sign plus hours:minutes.
 */
package com.tencent.calvaza.reportservice.domain

import java.util.TimeZone

class Hour {
  var startOfHour: Long = 0L
  var readingTime: Long = 0L
  var ttsTime: Long = 0L
  var timeZone = ""

  companion object {
    /**
     *  获取当前用户手机所处的时区，返回值：+08:00 之类的
     */
    fun generateCurrentTimeZone(): String {
      val zone = TimeZone.getDefault()
      val rawOffset = zone.rawOffset
      // The raw offset excludes daylight saving. For example, -19800000 ms gives 5 hours and 330 %
      // 60 = 30 minutes, so "-05:30".
      return String.format("%s%02d:%02d",
              if (rawOffset >= 0) "+" else "-",
              Math.abs(rawOffset) / (60 * 60 * 1000),
              (Math.abs(rawOffset) / (60 * 1000)) % 60)
    }
  }
}
