/*
 * Carries device identifiers and a phone state number for one log item, and append adds them as
 * comma-separated values after the base class output.
 */
package com.tencent.calvaza.osslog.define

import com.tencent.calvaza.osslog.base.OssBaseItem

/**
 * 手机信息
 */
class OSSLOG_AdReport : OssBaseItem(OSSLOGID) {
    var imei: String = ""
    var oaid: String = ""
    var deviceId: String = ""
    var mac: String = ""
    var androidId: String = ""
    var channelId: String = ""
    var phoneState: Int = 0

    /**
     * Fields are written in a fixed order that readers of the line depend on, and an unset string
     * still leaves an empty slot between its commas.
     */
    override fun append(sb: StringBuilder): StringBuilder {
        return super.append(sb).append(",")
                .append(imei).append(",")
                .append(oaid).append(",")
                .append(deviceId).append(",")
                .append(mac).append(",")
                .append(androidId).append(",")
                .append(channelId).append(",")
                .append(phoneState)
    }

    companion object {
        val OSSLOGID = 80001113
    }
}
