package com.tencent.calvaza.modulecontext

import com.tencent.calvaza.util.Toasts

object ModuleContext {

    private lateinit var _app: AppDelegate
    private lateinit var _config: AppBuildConfig

    @Volatile
    var KICKING: Boolean = false

    /**
     * 刘海屏开关
     */
    var HAS_NOTCH: Boolean = false

    var SHELF_FETCH_TIME: Long = 0
    var SHELF_BOOK_INVENTORY_FETCH_TIME: Long = 0
    var SHELF_BOOK_INVENTORY_UPDATE_TIME: Long = 0
    var SHELF_UPDATE_TIME: Long = 0
    var ARCHIVE_SHELF_FETCH_TIME: Long = 0

    // Set when unfollowing changes the timeline data; stamped when the timeline has been re-synced.
    var TIME_LINE_DATA_SET_CHANGE_UN_FOLLOW_USER: Boolean = false
    var TIME_LINE_MODIFIED_TIME: Long = 0
    // Set when the user writes a review (local add or outer-book send), so the timeline knows it changed.
    var TIME_LINE_REVIEW_WRITTEN: Boolean = false

    val app: AppDelegate get() = _app
    @JvmName("appOf") fun getApp() = app
    val config: AppBuildConfig get() = _config
    @JvmName("configOf") fun getConfig() = config

    /**
     * Computed once, on first read, so init must run before then.
     */
    val appType by lazy {
        when (app.context.packageName) {
            "com.tencent.calvaza.eink" -> AppType.EINK
            "com.tencent.calvaza.eink.launcher" -> AppType.EINK_LAUNCHER
            else -> AppType.APP
        }
    }
    /**
     * True for both the EINK and EINK_LAUNCHER package variants.
     */
    val isEink by lazy { appType != AppType.APP }
    val isEinkLauncher by lazy { appType == AppType.EINK_LAUNCHER }
    @JvmName("einkLauncher") fun isEinkLauncher() = isEinkLauncher

    enum class AppType {
        APP, EINK, EINK_LAUNCHER
    }

    /**
     * Tells the user that listening to an uploaded book is for paying members only (the TTS
     * catalogue and player check the membership before playing an uploaded book).
     */
    fun showNeedMemberTips() {
        Toasts.s("导入书籍的听书仅对付费会员开放")
    }

    /**
     * Reading app or config before this call throws UninitializedPropertyAccessException.
     */
    fun init(app: AppDelegate, config: AppBuildConfig) {
        _app = app
        _config = config
    }
}
