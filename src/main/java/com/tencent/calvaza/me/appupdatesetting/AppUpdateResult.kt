/*
 * Holds one update notice parsed by fastjson: the @set:JSONField annotations map the JSON keys
 * version, URL, title, description, versionCode and noticeType onto differently named properties.
 * The remaining fields keep their defaults unless set directly. setCustomInfo fills the nested
 * extra info from its own JSON string, and toString prints the fields for logging.
 */
package com.tencent.calvaza.me.appupdatesetting

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.annotation.JSONField
import com.tencent.calvaza.localconfig.AppConfig

class AppUpdateResult {
    @set:JSONField(name = "version")
    var updateVersionName: String? = null
    @set:JSONField(name = "URL")
    var updateUrl: String? = null
    @set:JSONField(name = "title")
    var noticeTitle: String? = null
    @set:JSONField(name = "description")
    var noticeWord: String? = null
    var noticeInterval = 86400
    @set:JSONField(name = "versionCode")
    var updateVersionCode = AppConfig.getAppVersionCode()
    @set:JSONField(name = "noticeType")
    var updateNoticeType = -1
    var productId = 105        // 产品id
    var updateCustomInfo = AppUpdateExtraInfo()

    var osVerStart = 0
    var osVerEnd = 0

    /**
     * Null or blank input keeps the existing updateCustomInfo, so a missing value still leaves an
     * empty AppUpdateExtraInfo rather than null.
     */
    fun setCustomInfo(customInfo: String?) {
        if (customInfo.isNullOrBlank()) {
            return
        }
        updateCustomInfo = JSON.parseObject(customInfo, AppUpdateExtraInfo::class.java)
    }

    override fun toString(): String {
        return "url:${this.updateUrl}" +
                " noticeTitle:${this.noticeTitle}" +
                " noticeWord:${this.noticeWord}" +
                " noticeInterval:${this.noticeInterval}" +
                " updateVersionCode:${this.updateVersionCode}" +
                " updateNoticeType:${this.updateNoticeType}" +
                " productId:${this.productId}" +
                " updateCustomInfo:${this.updateCustomInfo}"
    }
}
