/*
 * Declares the operations for controlling system time: time zone, clock value, automatic time and
 * 24-hour format.
 */
package com.tencent.calvaza.eink.sfbd.time

interface BaseTimeHelper {
    fun init()
    fun changeSystemTimeZone(id: String): Unit
    fun changeSystemTime(time: Long): Unit
    fun setAutoTimeEnabled(enable: Boolean): Unit
    fun isAutoTimeEnabled(): Boolean
    fun is24HourEnabled(): Boolean
    fun set24HourEnabled(enable: Boolean)
}
