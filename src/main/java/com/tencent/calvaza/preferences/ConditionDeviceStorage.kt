/*
 * Holds persisted device-level flags, counters and timestamps, each a DeviceStorageData that
 * shares the prefix below. Reads and writes go through that class. It stores each value as JSON
 * under the prefix joined directly to the key. When nothing parses, it falls back to the default
 * given here.
 */
package com.tencent.calvaza.preferences

object ConditionDeviceStorage {

    /**
     * Joined with no separator, so resendOfflineTime is stored under conditionresendOfflineTime;
     * changing this string orphans every value already stored by this object.
     */
    private const val prefix = "condition"
    /**
     * A 0L default makes get() parse the stored JSON as a Long; an Int default such as 0 would
     * change the type read back.
     */
    val resendOfflineTime = DeviceStorageData(prefix, "resendOfflineTime", 0L)

    /**
     * 是否app是被crash杀死的
     */
    val appStopByCrash = DeviceStorageData(prefix, "appStopByCrash", false)

    /**
     * 上次检测脏书的时间
     */
    val checkCleanBooksTime = DeviceStorageData(prefix, "checkCleanBooksTime", 0L)

    /**
     * 是否应该调用pm clear清除缓存
     */
    val pmClearExecute = DeviceStorageData(prefix, "pmClearExecute", false)

    /**
     * 听书是否提醒过非Wifi网络
     */
    val showAudioNWHint = DeviceStorageData(prefix, "showAudioNWHint", true)

    /**
     * 听书弹窗是否已弹出过
     */
    val lectureAuthDialogAlerted = DeviceStorageData(prefix, "lectureAuthDialogAlerted", false)

    /**
     * An Int default, so stored values come back as Int rather than Long.
     */
    val notifySchemeHash = DeviceStorageData(prefix, "notifySchemeHash", 0)
    val initFailCount = DeviceStorageData(prefix, "initFailCount", 0)
    val lastRevertPatchKey = DeviceStorageData(prefix, "lastRevertPatchKey", "")
    val launchFlag = DeviceStorageData(prefix, "launchFlag", 0)
    val crashCount = DeviceStorageData(prefix, "crashCount", 0)
    val crashTime = DeviceStorageData(prefix, "crashTime", 0L)
    val lastCheckAppTime = DeviceStorageData(prefix, "lastCheckAppTime", 0L)

    val guestLastShowTime = DeviceStorageData(prefix, "guestLastShowTime", 0L)
    /**
     * 当前reactnative版本
     */
    val installedBundleVersion = DeviceStorageData(prefix, "installedBundleVersion", -1)
    /**
     * get() returns -1 here, as on installedBundleVersion, whenever the key holds nothing
     * parseable.
     */
    val userPrivacyVersion = DeviceStorageData(prefix, "userPrivacyVersion", -1)

    val creatingReactContext = DeviceStorageData(prefix, "creatingReactContext", false)
    /**
     * reactnative启动crash次数
     */
    val reactNativeCrashCount = DeviceStorageData(prefix, "reactNativeCrashCount", 0)
    val hasShowPushGuideInLoginPage = DeviceStorageData(prefix, "hasShowPushGuideInLoginPage", false)
    val tinkerFailVersion = DeviceStorageData(prefix, "tinkerFailVersion", 0)
    /**
     * 是否已经展示过渠道书籍
     */
    val showedChannelBook: DeviceStorageData<Boolean> = DeviceStorageData(prefix, "showedChannelBook", false)

    /**
     * set() JSON-encodes the string and calls update() on the storage object.
     */
    val realTimeReportOss = DeviceStorageData(prefix, "realTimeReportOss", "")

    /**
     * 小米手机是否显示过隐私政策对话框
     */
    val showPrivacyDialogInXM = DeviceStorageData(prefix, "showPrivacyDialogInXM", false)
    val showPrivacyUpdateTipDialog = DeviceStorageData(prefix, "showPrivacyUpdateTipDialog", false)
}
