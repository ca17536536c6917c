/*
 * Keeps device-wide records such as first-launch state, last login, device identifiers and a few
 * display choices, each persisted as JSON through a DeviceStorageData under the device prefix.
 * Callers read with get(), which yields the default listed here when the key is empty or
 * unparsable. They write with set(), which stores the JSON and calls update().
 */
package com.tencent.calvaza.preferences

object DeviceInfoDeviceStorage {

    /**
     * Prepended to each key with no separator: device plus firstOpenTime gives
     * devicefirstOpenTime.
     */
    private const val prefix = "device"

    /**
     * 反馈上传log
     */
    val feedbackUpLog = DeviceStorageData(prefix, "feedbackUpLogId", 0L)

    /**
     * 设备第一次运行书架的时间
     */
    val firstOpenTime = DeviceStorageData(prefix, "firstOpenTime", 0L)

    /**
     * 设备是否是第一次启动
     */
    val firstInstall = DeviceStorageData(prefix, "firstInstall", true)

    /**
     * 是否引导我加书架过
     */
    val addShelfAlerted = DeviceStorageData(prefix, "addShelfAlerted", false)

    /**
     * 引导加书架的次数
     */
    val addShelfAlertedWithNumber = DeviceStorageData(prefix, "addShelfAlertedWithNumber", 0)

    /**
     * 是否验证过app签名
     */
    val appSignatureChecked = DeviceStorageData(prefix, "appSignatureChecked", true)

    /**
     * 最近一次登录的vid
     */
    val lastLoginVid = DeviceStorageData(prefix, "lastLoginVid", "")

    /**
     * 最后一次登录的用户名
     */
    val lastLoginName = DeviceStorageData(prefix, "lastLoginName", "")

    val lastReportTime = DeviceStorageData(prefix, "lastReportTime", 0L)

    val lastCheckDeviceId = DeviceStorageData(prefix, "lastCheckDeviceId", "")

    val lastSyncBookChapterTime = DeviceStorageData(prefix, "lastSyncBookChapterTime", 0L)

    /**
     * 应用安装包运行信息，包含名字，版本号
     */
    val appPkgRunInfo = DeviceStorageData(prefix, "appPkgRunInfo", "")

    val lastFrontTime = DeviceStorageData(prefix, "lastFrontTime", 0L)

    val showedPushGuide = DeviceStorageData(prefix, "showedPushGuide", false)

    /**
     * The stored key is notifyPushEnableT, not the property name. Only the key string locates
     * saved data, so renaming the property is harmless but editing the string loses existing
     * values.
     */
    val notifyPushEnable = DeviceStorageData(prefix, "notifyPushEnableT", true)

    /**
     * This key uses snake case (app_version_code), unlike its neighbours, so look it up by this
     * exact string.
     */
    val appVersionCode = DeviceStorageData(prefix, "app_version_code", 0)

    val noteSegmentTabIndex = DeviceStorageData(prefix, "noteSegmentTabIndex", 0)

    /**
     * get() returns -1 until a height has been set.
     */
    val storylineHeaderTagsHeight = DeviceStorageData(prefix, "storylineHeaderTagsHeight", -1)

    val oaid = DeviceStorageData(prefix, "oaid", "")

    val androidId = DeviceStorageData(prefix, "androidId", "")
    /**
     * 第三方渠道获取的ID
     */
    val virtualChannelId = DeviceStorageData(prefix, "virtualChannelId", -1)

    val newVirtualChannelId = DeviceStorageData(prefix, "newVirtualChannelId", "")


    val installTime = DeviceStorageData(prefix, "installTime", 0L)

    val fontSize = DeviceStorageData(prefix, "fontSize", 1)

    val guideWifi = DeviceStorageData(prefix, "guideWifi", false)

    //最近一次重置ssl的时间
    val lastResetSSLTime = DeviceStorageData(prefix, "lastResetSSLTime", 0L)

    //是否已经显示过权限框
    val showedPhonePermission = DeviceStorageData(prefix, "showedPhonePermission", false)

    val clearWebViewCache = DeviceStorageData(prefix, "clearWebViewCache", false)
    // 是否显示pdf字体的红点
    val showPdfFontRedPoint = DeviceStorageData(prefix, "showPdfFontRedPoint", true)
}
