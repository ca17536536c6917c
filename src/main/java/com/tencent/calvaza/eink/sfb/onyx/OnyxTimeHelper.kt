package com.tencent.calvaza.eink.sfb.onyx

import com.onyx.calvaza.api.OnyxSdk
import com.tencent.calvaza.eink.sfb.time.TimeHelper

/**
 * Clock, time zone, automatic time and 24-hour mode of an Onyx reader, through the device SDK
 * (OnyxSdk) as the other Onyx helpers use it. Nothing is cached: every read asks the device.
 */
class OnyxTimeHelper : TimeHelper() {

    /** The SDK needs no set-up of its own for the clock. */
    override fun init() {
    }

    override fun changeSystemTime(time: Long) {
        OnyxSdk.getInstance().changeSystemTime(time)
    }

    override fun changeSystemTimeZone(id: String) {
        OnyxSdk.getInstance().changeSystemTimeZone(id)
    }

    override fun setAutoTimeEnabled(enable: Boolean) {
        OnyxSdk.getInstance().setAutoTimeEnabled(enable)
    }

    override fun isAutoTimeEnabled(): Boolean {
        return OnyxSdk.getInstance().isAutoTimeEnabled
    }

    override fun set24HourEnabled(enable: Boolean) {
        OnyxSdk.getInstance().set24HourEnabled(enable)
    }

    override fun is24HourEnabled(): Boolean {
        return OnyxSdk.getInstance().`is24HourEnabled`()
    }
}
