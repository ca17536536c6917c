/*
 * Holds the texts and numbers for a membership banner. calculateShowTime turns a vid timestamp
 * into showTime and showStrongTime, in seconds. Set timeout and strongTime before calling it,
 * because both results depend on them.
 */
package com.tencent.calvaza.membership.model

import com.tencent.calvaza.review.model.RnInfo
import java.util.Calendar

class BannerInfo {
    var timeout:Int = 0
    var showTime:Int = 0
    var title:String? = null
    var subtitle:String? = null
    var btnTitle:String? = null
    var smallTitle:String? = null
    var smallSubTitle:String? = null
    var smallBtnTitle:String? = null
    var logo:String? = null
    var gift:Int = 0
    var membershipUsedDays:Int = 0
    var membershipSavedMoney:Int = 0
    var strongTime = 5 //强提醒持续时间
    var showStrongTime = 0 //实际需要展示强提示的时间
    var rnInfo: RnInfo? = null

    /**
     * 计算显示的消失时间，如果在指定时间范围内则保持整个显示时间
     */
    fun calculateShowTime(vid:Long) {
        // vid is read as epoch milliseconds. A vid of 0 gives the full timeout, and a future vid
        // gives the seconds still left. A past vid before today's midnight gives the full timeout,
        // while a past vid from earlier today gives 0.
        var showTimeTmp = if (vid == 0L){
            timeout
        }else{
            when {
                vid > System.currentTimeMillis() -> {
                    // 大于当前时间，显示当前时间和vid之差
                    ((vid - System.currentTimeMillis()) / 1000).toInt()
                }
                else -> {
                    val calendar = Calendar.getInstance()
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DATE),
                            0,0,0)
                    if (vid < calendar.time.time){
                        timeout
                    }else{
                        0
                    }
                }
            }
        }
        // Capped, so a vid 50s ahead with timeout 30 still gives 30.
        if (showTimeTmp > timeout ){
            showTimeTmp = timeout
        }
        // Strong time shrinks by however much showTime falls short of timeout. With strongTime 5
        // and timeout 30, showTime 27 gives 5 - 3 = 2, and showTime 20 gives -5, clamped to 0.
        val showStrongTimeTmp = strongTime - (timeout - showTimeTmp)
        showStrongTime = if (showStrongTimeTmp >= 0 ) {
            showStrongTimeTmp
        }else {
            0
        }
        showTime = showTimeTmp
    }

    override fun toString(): String {
        return "BannerInfo:{" +
                "title:${title}" +
                " subtitle:${subtitle}" +
                " btnTitle:${btnTitle}" +
                " smallTitle:${smallTitle}" +
                " smallSubTitle:${smallSubTitle}" +
                " smallBtnTitle:${smallBtnTitle}" +
                " logo:${logo}" +
                " timeout:${timeout}" +
                " rnInfo:${rnInfo}" +
                "}"
    }
}
