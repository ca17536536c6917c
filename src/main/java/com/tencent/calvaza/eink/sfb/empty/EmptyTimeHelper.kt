/*
 * Stubs every TimeHelper operation. Time, zone and format changes are ignored, and both automatic
 * time and 24-hour format read as disabled regardless of earlier setter calls.
 */
package com.tencent.calvaza.eink.sfb.empty

import com.tencent.calvaza.eink.sfb.time.TimeHelper

/**
 * 时间相关接口
 */
class EmptyTimeHelper : TimeHelper() {
    override fun init() {

    }

    override fun changeSystemTime(time: Long) {

    }

    override fun isAutoTimeEnabled(): Boolean {
        return false
    }

    override fun setAutoTimeEnabled(enable: Boolean) {

    }

    override fun changeSystemTimeZone(id: String) {

    }

    override fun is24HourEnabled(): Boolean {
        return false
    }

    override fun set24HourEnabled(enable: Boolean) {

    }

}
