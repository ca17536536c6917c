/*
 * Groups device-level flags, counters and timestamps under one prefix, each backed by a
 * DeviceStorageData. An entry's storage key is the prefix joined directly to its own key, with no
 * separator. For example, resendOfflineTime uses the key "conditionresendOfflineTime" and reads as
 * 0L until something is stored. Each default value also fixes the entry's type: Long for times,
 * Int for counts, Boolean for one-shot flags and String for lastRevertPatchKey.
 */
package com.tencent.calvaza.prefs

object ConditionDeviceStorage {
    private const val prefix = "condition"
    val resendOfflineTime = DeviceStorageData(prefix, "resendOfflineTime", 0L)
    val appStopByCrash = DeviceStorageData(prefix, "appStopByCrash", false)
    val checkCleanBooksTime = DeviceStorageData(prefix, "checkCleanBooksTime", 0L)
    val tosTipsHasShown = DeviceStorageData(prefix, "tosTipsHasShown", false)
    val pmClearExecute = DeviceStorageData(prefix, "pmClearExecute", false)
    val showAudioNWHint = DeviceStorageData(prefix, "showAudioNWHint", true)
    val lectureAuthDialogAlerted = DeviceStorageData(prefix, "lectureAuthDialogAlerted", false)
    val notifySchemeHash = DeviceStorageData(prefix, "notifySchemeHash", 0)
    val initFailCount = DeviceStorageData(prefix, "initFailCount", 0)
    val lastRevertPatchKey = DeviceStorageData(prefix, "lastRevertPatchKey", "")
    val launchFlag = DeviceStorageData(prefix, "launchFlag", 0)
    val crashCount = DeviceStorageData(prefix, "crashCount", 0)
    val crashTime = DeviceStorageData(prefix, "crashTime", 0L)
    val lastCheckAppTime = DeviceStorageData(prefix, "lastCheckAppTime", 0L)
    val guestLastShowTime = DeviceStorageData(prefix, "guestLastShowTime", 0L)
    /**
     * Defaults to -1 rather than 0, so a read before any set returns -1.
     */
    val installedBundleVersion = DeviceStorageData(prefix, "installedBundleVersion", -1)
    val creatingReactContext = DeviceStorageData(prefix, "creatingReactContext", false)
    val reactNativeCrashCount = DeviceStorageData(prefix, "reactNativeCrashCount", 0)
    val hasShowPushGuideInLoginPage = DeviceStorageData(prefix, "hasShowPushGuideInLoginPage", false)
    val reportRefreshRate = DeviceStorageData(prefix, "reportRefreshRate", false)
}
