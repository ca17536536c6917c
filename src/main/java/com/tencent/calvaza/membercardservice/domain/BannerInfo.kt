/*
 * Holds the text, logo and timing values for a membership banner, and works out from an expiry
 * timestamp how many seconds the banner shows in total and in its strong phase. Call
 * calculateShowTime before reading showTime or showStrongTime, because both stay 0 until it runs.
 */
package com.tencent.calvaza.membercardservice.domain

import java.util.Calendar

class BannerInfo {

    var title: String? = null
    var subtitle: String? = null
    var btnTitle: String? = null

    var smallTitle: String? = null
    var smallSubTitle: String? = null
    var smallBtnTitle: String? = null

    var logo: String? = null
    /**
     * 总显示时长
     */
    var timeout: Int = 0
    var showTime: Int = 0

    var strongTime: Int = 5
    var showStrongTime: Int = 0

    var membershipUsedDays: Int = 0
    var membershipSavedMoney: Int = 0
    var gift: Int = 0

    /**
     * expireTime is in epoch milliseconds. An expireTime of 0 gives the full timeout, and a future
     * expiry gives the whole seconds left. A past expiry gives timeout if it fell before local
     * midnight today, and 0 if it fell earlier today.
     */
    fun calculateShowTime(expireTime: Long) {
        var timeForShowBanner = if (expireTime == 0L) {
            timeout
        } else if (expireTime > System.currentTimeMillis()){
            ((expireTime - System.currentTimeMillis()) / 1000).toInt()
        } else {
            val todayStart = Calendar.getInstance()
            todayStart[Calendar.HOUR_OF_DAY] = 0
            todayStart[Calendar.MINUTE] = 0
            todayStart[Calendar.SECOND] = 0
            if (expireTime < todayStart.time.time) timeout else 0
        }
        timeForShowBanner = timeForShowBanner.coerceAtMost(timeout)
        // Subtracts the seconds cut from a full timeout. With timeout 10 and strongTime 5, a
        // result of 8 leaves 5 - 2 = 3 strong seconds, and a result of 3 leaves 0.
        showStrongTime = (strongTime - (timeout - timeForShowBanner)).coerceAtLeast(0)
        showTime = timeForShowBanner
    }


    override fun toString(): String {
        return StringBuilder("BannerInfo:{")
                .append("title:").append(title)
                .append(" subtitle:").append(subtitle)
                .append(" btnTitle:").append(btnTitle)
                .append(" smallTitle:").append(smallTitle)
                .append(" smallSubTitle:").append(smallSubTitle)
                .append(" smallBtnTitle:").append(smallBtnTitle)
                .append(" logo:").append(logo)
                .append(" timeout:").append(timeout)
                .append("}")
                .toString()
    }
}
