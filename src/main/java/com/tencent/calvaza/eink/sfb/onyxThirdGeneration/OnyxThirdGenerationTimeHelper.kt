/*
 * Passes each time setting straight to the OnyxSdk singleton: setting the clock and time zone, and
 * reading or toggling automatic time and 24-hour format. No state is held here, so each getter
 * returns what the SDK reports at the moment it is called. init does nothing.
 */
package com.tencent.calvaza.eink.sfb.onyxThirdGeneration

import com.onyx.calvaza.api.OnyxSdk
import com.tencent.calvaza.eink.sfb.time.TimeHelper

class OnyxThirdGenerationTimeHelper : TimeHelper() {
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
        // The backticks call the SDK member by its exact name as a method.
        return OnyxSdk.getInstance().`is24HourEnabled`()
    }
}
